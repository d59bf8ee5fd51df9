/*
 * Shows one image full screen with zoom. showImage resolves the calling activity and starts the
 * viewer with a fade. onCreate loads the URL through ImageLoader with memory and disk caching. The
 * spinner is hidden when loading ends either way, a failed load shows a placeholder picture, and a
 * tap on the image closes the viewer with the same fade.
 */
package com.solnovio.financing.controller.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.vender.senabphotoview.PhotoView;
import com.solnovio.financing.vender.senabphotoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Full-screen zoomable view of one image (extra imageUrl); a tap closes it.
 */
public class SingleImageShowActivity extends BaseActivity {

    public static void showImage(Context ctx, String url) {
        // The intent is started from the activity found for ctx so that its transition can be
        // overridden; ctx must lead to an activity.
        Activity activity = ActivityUtils.scanForActivity(ctx);
        Intent intent = new Intent(ctx, SingleImageShowActivity.class);
        intent.putExtra("imageUrl", url);
        // If a viewer is already in the task, the activities above it are closed instead of
        // another one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for a full-screen view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.single_image_show_activity);
        final PhotoView imgImage = (PhotoView) findViewById(R.id.imgImage);
        final ProgressBar pgsLoading = (ProgressBar) findViewById(R.id.pgsLoading);
        imgImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), imgImage, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Failed loads show the placeholder instead of an empty screen.
                        imgImage.setImageResource(R.drawable.img_nopic);
                        pgsLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pgsLoading.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void finish() {
        // Applies the fade on every close, whether by tap or by back.
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
