/*
 * Full-screen image pager. showMedias turns a list of media into photo URLs, serializes them as
 * JSON into the intent and starts this activity with a fade. onCreate parses that JSON back and
 * finishes at once when it is missing or empty. The adapter inflates one zoomable photo page per
 * URL, loads it through Universal Image Loader and hides the spinner when loading ends. A counter
 * shows the one-based position over the total, and tapping a photo or its spinner closes the
 * viewer with a fade.
 */
package com.solnovio.financing.controller.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.vender.senabphotoview.PhotoView;
import com.solnovio.financing.vender.senabphotoview.PhotoViewAttacher;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView lbCurImage;
    private TextView lbTotalImages;
    private int initIndex = 0;
    private List<String>  imageUrls = null;

    public final static String INTENT_IMAGES_URLS = "images";
    public final static String INTENT_INIT_INDEX = "initIndex";
    
    /**
     * Opens the viewer at the first photo.
     */
    public static void showMedias(Context ctx, List<Media> medias) {
    	showMedias(ctx, medias, 0);
    }
    
    public static void showMedias(Context ctx, List<Media> medias, int initIndex) {
        if (medias == null || medias.size() == 0 ) return;
        
        List<String> imageUrls = new ArrayList<String>();
        for (Media media : medias) {
            // Only Photo-type media are kept, each link passed through MediaUtils.picb; if none
            // remain, nothing is opened.
            if (media.type == Const.MediaType.Photo) {
                imageUrls.add(MediaUtils.picb(media.link));
            }
        }
        
        if (imageUrls.size() == 0) return;
        
        // The context is resolved to an Activity because overridePendingTransition exists only on
        // Activity.
        Activity activity = ActivityUtils.scanForActivity(ctx);
        Intent intent = new Intent(ctx, ImageViewPagerActivity.class);
        intent.putExtra(ImageViewPagerActivity.INTENT_IMAGES_URLS, GSONUtil.getGsonInstence().toJson(imageUrls));
        // The extra is written only when positive; onCreate reads it with default 0, so leaving it
        // out means the first page.
        if (initIndex > 0) {
        	intent.putExtra(ImageViewPagerActivity.INTENT_INIT_INDEX, initIndex);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final String strImageUrls = getIntent().getStringExtra(INTENT_IMAGES_URLS);
        if (strImageUrls == null || strImageUrls.length() == 0 ) {
            finish();
            return;
        }
        
        imageUrls = GSONUtil.getGsonInstence().fromJson(strImageUrls, new TypeToken<List<String>>() {}.getType());
        
        if (imageUrls == null || imageUrls.size() == 0) {
            finish();
            return;
        }
        
        initIndex = getIntent().getIntExtra(INTENT_INIT_INDEX, 0);

        setContentView(R.layout.image_view_pager_activity);

        mViewPager = (ViewPager)findViewById(R.id.vpImages);
        lbCurImage = (TextView)findViewById(R.id.lbCurImage);
        lbTotalImages = (TextView)findViewById(R.id.lbTotalImages);
        
        // For five images the total label reads "/5"; the current label is set by the page
        // listener, so the third page shows "3".
        lbTotalImages.setText("/" + imageUrls.size());
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				lbCurImage.setText(String.valueOf(index + 1));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
        // The listener is attached before this jump, so jumping to index 2 fires onPageSelected
        // and sets the counter to 3; ViewPager clamps an index past the end to the last page.
        if (initIndex > 0) {
            mViewPager.setCurrentItem(initIndex, false);
        }
        
    }

    /**
     * Overridden so every close, including the early finishes in onCreate and taps on a page,
     * fades out instead of using the default transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
    
    class SamplePagerAdapter extends PagerAdapter {
    	/**
    	 * Transparent drawables stand in while loading, for an empty URI and on failure, and
    	 * loaded images are cached in memory and on disk so revisited pages can be served from
    	 * cache.
    	 */
    	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(new ColorDrawable(0)) // resource or drawable
        .showImageForEmptyUri(new ColorDrawable(0)) // resource or drawable
        .showImageOnFail(new ColorDrawable(0)) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

        @Override
        public int getCount() {
            // Returns 0 if the list was never set; onCreate sets it before the adapter is
            // attached.
            return imageUrls == null ? 0 : imageUrls.size();
        }
        
        @Override
        public View instantiateItem(ViewGroup container, int position) {
             
            // A fresh page view is inflated for each position with a null parent, so its size
            // comes from the addView call below; ViewPager keeps only nearby pages and discards
            // the rest through destroyItem.
            ViewGroup itemView = (ViewGroup)LayoutInflater.from(ImageViewPagerActivity.this).inflate(R.layout.single_image_show_activity, null);
            final PhotoView photoView = (PhotoView)itemView.findViewById(R.id.imgImage);
            final ProgressBar pgsLoading = (ProgressBar)itemView.findViewById(R.id.pgsLoading);
            
            final String imageUrl = imageUrls.get(position);
            
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
            
            pgsLoading.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					finish();
				}
			});
            
            photoView.setClickable(true);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
            
            ImageLoader.getInstance().displayImage(imageUrl, photoView, imageOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load shows the placeholder image from resources and hides the
					// spinner; a cancelled load leaves the spinner as is.
					photoView.setImageResource(R.drawable.img_nopic);
					pgsLoading.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					pgsLoading.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
  
            // Add the item view to the ViewPager and return it
            container.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // The page view itself is the key object returned here, which is why isViewFromObject
            // compares by identity and destroyItem removes the object as a view.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }
    
}
