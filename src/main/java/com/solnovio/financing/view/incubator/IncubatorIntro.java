/*
 * Fills the incubator detail section that shows the product text and product photos. setStartup
 * hides the text when it is blank and rebuilds the photo row from scratch on every call, adding
 * one square thumbnail per photo. Each thumbnail opens the photo viewer at its own index over the
 * full list.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.ImageViewPagerActivity;
import com.solnovio.financing.controller.incubator.ExpandableTextView;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.AutoLineView;
import com.solnovio.financing.view.startup.IStartupDetailItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Introduction section of the incubator detail screen: the product text (collapsible) and the
 * product photos as thumbnails that open the photo viewer.
 */
public class IncubatorIntro extends FrameLayout implements IStartupDetailItem {
    private ExpandableTextView lbIntro;
    private AutoLineView panelImages;

    public IncubatorIntro(Context context) {
        super(context);
        init();
    }

    public IncubatorIntro(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_detail_intro_view, this);
        lbIntro = (ExpandableTextView) findViewById(R.id.lbIntro);
        panelImages = (AutoLineView) findViewById(R.id.panelImages);
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setStartup(Startup startup) {
        // A null product counts as empty, and trimming means text made only of spaces hides the
        // label too.
        String intro = startup.product == null ? "" : startup.product.trim();
        if (TextUtils.isEmpty(intro)) {
            lbIntro.setVisibility(GONE);
        } else {
            lbIntro.setVisibility(VISIBLE);
            // Each call hands the text view a new, empty SparseBooleanArray and position 0.
            lbIntro.setText(intro, new SparseBooleanArray(), 0);
        }

        // Old thumbnails are removed before the empty check, so a startup without photos never
        // shows pictures left from an earlier one.
        panelImages.removeAllViews();
        final List<Media> photos = startup.getProductImage();
        if (photos == null || photos.size() == 0) {
            panelImages.setVisibility(GONE);
            return;
        }
        panelImages.setVisibility(VISIBLE);
        // Each cell is 78 dp square. With the 8 dp top and right padding below, the picture itself
        // gets 70 by 70 dp.
        int size = ViewUtils.dp2px(78);
        for (int i = 0; i < photos.size(); i++) {
            // A final copy of i lets each click listener open the viewer at the photo it was made
            // for.
            final int index = i;
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The padding is the gap to the next thumbnail.
            img.setPadding(0, ViewUtils.dp2px(8), ViewUtils.dp2px(8), 0);
            panelImages.addView(img, new ViewGroup.LayoutParams(size, size));
            ImageLoader.getInstance().displayImage(MediaUtils.picm(photos.get(i).link), img,
                    ImageLoaderUtils.getCommonImageOptions());
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full photo list goes to the viewer together with the index, so it can
                    // page through all of them from the tapped one.
                    ImageViewPagerActivity.showMedias(getContext(), photos, index);
                }
            });
        }
    }
}
