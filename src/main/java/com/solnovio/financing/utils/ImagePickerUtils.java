/*
 * Opens the system content picker for images from whatever Activity a Context wraps, then turns
 * the returned Uri into a readable file path. Resolution tries a file Uri's own path first, then
 * the MediaStore DATA column if it names a readable file, and finally copies the content into a
 * new file in FileStoreService's cache directory.
 */
package com.solnovio.financing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solnovio.financing.service.FileStoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选择图片
 */
public class ImagePickerUtils {

    public static void startPickImage(Context ctx, int requestCode) {
        // Uses no chooser title and single selection.
        startPickImage(ctx, requestCode, null, false);
    }

    /**
     * 打开相册选图，结果回到ctx所在Activity的onActivityResult。multiple为true时可多选（结果在ClipData中）
     */
    public static void startPickImage(Context ctx, int requestCode, String title, boolean multiple) {
        Activity activity = ActivityUtils.scanForActivity(ctx);
        // Without an Activity there is nothing to receive onActivityResult, so the request is
        // silently dropped.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        // With a title, the picker intent is wrapped in a chooser; requestCode comes back to the
        // Activity either way.
        activity.startActivityForResult(title == null ? intent : Intent.createChooser(intent, title), requestCode);
    }

    /**
     * 得到选中图片的文件路径。content Uri没有对应文件时，把内容复制到缓存目录的文件中并返回其路径；失败时返回null
     */
    public static String getFilePathFromUri(Context ctx, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // DATA may be null or name a file the app can't read, and both cases fall through to
            // copying.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                    && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The timestamp keeps earlier picks from being overwritten; the name always ends in .jpg
        // whatever the real format is.
        File file = new File(FileStoreService.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = ctx.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // try-with-resources closes both streams before the path is returned, or when an
            // exception turns the result into null.
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ImagePickerUtils() {
    }
}
