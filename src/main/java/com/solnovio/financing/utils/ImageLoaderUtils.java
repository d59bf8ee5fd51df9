package com.solnovio.financing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solnovio.financing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderUtils {
    /**
     * Each stays null until its getter first runs and is then reused for the life of the process.
     */
    private static DisplayImageOptions headerImageOptions;
    private static DisplayImageOptions commonImageOptions;
    private static DisplayImageOptions commonLocalImageOptions;

    /**
     * Same settings as getUserPhotoCircleOptions, but built once and reused: a loading
     * placeholder, a default head for empty or failed URIs, memory and disk caching, and a round
     * displayer with argument 0.
     */
    public static DisplayImageOptions getHeaderImageOptions() {
        if (headerImageOptions == null) {
            headerImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_default_head_loading)
                    .showImageForEmptyUri(R.drawable.icon_default_head)
                    .showImageOnFail(R.drawable.icon_default_head)
                    .cacheInMemory(true).
                            cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer(0)).build();
        }
        return headerImageOptions;
    }


    public static DisplayImageOptions getHeaderResourceDrawableOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .displayer(new CircleBitmapDisplayer(0)).build();
        return rtn;
    }

    /**
     * Shared preset for ordinary pictures: img_nopic covers loading, empty URI and failure, with
     * the loader's default displayer.
     */
    public static DisplayImageOptions getCommonImageOptions() {
        if (commonImageOptions == null) {
            commonImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_nopic)
                    .showImageForEmptyUri(R.drawable.img_nopic)
                    .showImageOnFail(R.drawable.img_nopic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();
        }
        return commonImageOptions;
    }

    /**
     * Resource-drawable twin of getCommonImageOptions, differing only in disk caching being off.
     */
    public static DisplayImageOptions getCommonResDrawableOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_nopic)
                .showImageForEmptyUri(R.drawable.img_nopic)
                .showImageOnFail(R.drawable.img_nopic)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        return rtn;
    }

    /**
     * For local files: no loading or empty-URI placeholder and memory cache only, so a loaded file
     * is not copied into the disk cache; img_nopic shows only on failure.
     */
    public static DisplayImageOptions getCommonLocalImageOptions() {
        if (commonLocalImageOptions == null) {
            commonLocalImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.img_nopic)
                    .cacheInMemory(true).
                             build();
        }
        return commonLocalImageOptions;
    }

    /**
     * Shows previewBitmap while the full image loads, wrapped in a BitmapDrawable with the
     * context's resources so it draws at screen density; a null preview falls back to img_nopic.
     * The caller decides whether the loaded result goes to disk.
     */
    public static DisplayImageOptions getReceivedImageOptions(Context ctx, Bitmap previewBitmap, boolean cacheOnDisk) {
        Drawable drawable = null;
        if (previewBitmap == null) {
            drawable = ctx.getResources().getDrawable(R.drawable.img_nopic);
        } else {
            drawable = new BitmapDrawable(ctx.getResources(),
                    previewBitmap);
        }
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(R.drawable.img_nopic)
                .showImageOnFail(R.drawable.img_nopic)
                .cacheInMemory(true).
                        cacheOnDisk(cacheOnDisk)
                .build();
        return rtn;
    }

    public static DisplayImageOptions getUserPhotoCircleOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(0))
                .build();
        return rtn;
    }

    /**
     * Differs from getUserPhotoCircleOptions only in the CircleBitmapDisplayer argument,
     * ViewUtils.dp2px(2) rather than 0.
     */
    public static DisplayImageOptions getUserPhotoCircleBorderOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(ViewUtils.dp2px(2)))
                .build();
        return rtn;
    }

    /**
     * Uses the loading drawable for all three placeholder states, unlike the avatar presets, with
     * displayer argument ViewUtils.dp2px(1); getStartupLogoCircleOptions is the same with 0.
     */
    public static DisplayImageOptions getStartupLogoCircleBorderOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head_loading)
                .showImageOnFail(R.drawable.icon_default_head_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(ViewUtils.dp2px(1)))
                .build();
        return rtn;
    }

    public static DisplayImageOptions getStartupLogoCircleOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head_loading)
                .showImageOnFail(R.drawable.icon_default_head_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(0))
                .build();
        return rtn;
    }

    /**
     * Fades loaded images in over 300 milliseconds instead of showing them at once.
     */
    public static DisplayImageOptions getCoverOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_nopic)
                .showImageForEmptyUri(R.drawable.img_nopic)
                .showImageOnFail(R.drawable.img_nopic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        return rtn;
    }

    public static DisplayImageOptions getDefaultOptions() {
        DisplayImageOptions rtn = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_nopic)
                .showImageForEmptyUri(R.drawable.img_nopic)
                .showImageOnFail(R.drawable.img_nopic)
                        .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return rtn;
    }

    public static String getFilePath(String path) {
        if (path.startsWith("file://")) {
            return path;
        }
        return "file://" + path;
    }

    public static String getResDrawablePath(long resourceId) {
        return "drawable://" + resourceId;
    }

    /**
     * Returns false for null, so callers can pass unchecked paths.
     */
    public static boolean isResourceDrawable(String path) {
        if (path != null && path.startsWith("drawable://")) {
            return true;
        } else {
            return false;
        }
    }
}
