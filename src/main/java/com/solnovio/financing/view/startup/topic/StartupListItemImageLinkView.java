/*
 * Shows a banner image that opens a link. Each setter stores its model, clears the other model and
 * calls `showImage`, which records the image's width and height and loads it through
 * `ImageLoader`. `onMeasure` uses that ratio to derive the height from the width. The single click
 * listener reads whichever model is set when the tap happens.
 */
package com.solnovio.financing.view.startup.topic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.model.topic.Banner;
import com.solnovio.financing.model.topic.TopicImageLink;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner image (a Banner or a TopicImageLink) that opens its url in the in-app browser when
 * tapped. Unless its height is fixed, the view keeps the image's width:height ratio.
 */
public class StartupListItemImageLinkView extends FrameLayout {

    /**
     * At most one of the two models is set through the setters, because each setter nulls the
     * other.
     */
    public Banner bannerImageLink;
    public TopicImageLink topicImageLink;

    private ImageView imgView;
    private int ratioWidth;
    private int ratioHeight;

    public StartupListItemImageLinkView(Context context) {
        super(context);
        init();
    }

    public StartupListItemImageLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imgView = new ImageView(getContext());
        // `CENTER_CROP` fills the whole box. When the ratio is known the box matches the image;
        // otherwise the image is cropped to fit.
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A topic link wins over a banner and also passes its share info; a banner passes
                // none. If the chosen model's url is null or empty, the tap does nothing.
                if (topicImageLink != null && !TextUtils.isEmpty(topicImageLink.url)) {
                    WebViewActivity.showWebView(getContext(), topicImageLink.name, topicImageLink.url,
                            topicImageLink.getShareInfo());
                } else if (bannerImageLink != null && !TextUtils.isEmpty(bannerImageLink.url)) {
                    WebViewActivity.showWebView(getContext(), bannerImageLink.name, bannerImageLink.url, null);
                }
            }
        });
    }

    public void setBannerImageLink(Banner banner) {
        this.bannerImageLink = banner;
        // Clearing the other model stops a reused view from opening the previous item's link.
        this.topicImageLink = null;
        showImage(banner.image, banner.width, banner.height);
    }

    public void setTopicImageLink(TopicImageLink topicImageLink) {
        this.topicImageLink = topicImageLink;
        this.bannerImageLink = null;
        showImage(topicImageLink.image, topicImageLink.width, topicImageLink.height);
    }

    private void showImage(String image, int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // The image loads asynchronously. `requestLayout` makes the new ratio take effect at once,
        // without waiting for the image.
        ImageLoader.getInstance().displayImage(image, imgView, ImageLoaderUtils.getCoverOptions());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio applies only when both sides are positive, the parent has not fixed the
        // height, and the width is bounded. Otherwise the parent's specs pass through unchanged.
        if (ratioWidth > 0 && ratioHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer arithmetic: for a width of 1080 and a 750×300 image, the height is 1080 ×
            // 300 / 750 = 432. The height is made exact so the `MATCH_PARENT` image fills it.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * ratioHeight / ratioWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
