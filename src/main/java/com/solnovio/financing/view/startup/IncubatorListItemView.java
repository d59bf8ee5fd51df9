/*
 * Renders one incubator row for a list. init inflates the layout once and caches its child views,
 * and setStartup fills them from a Startup on every bind. The startup field that setStartup stores
 * is read by the content click handler at tap time, so tapping the row opens the detail screen for
 * whichever startup was bound most recently.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.incubator.IncubatorDetailActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IncubatorListItemView extends FrameLayout {
    private View panelContent;

    private ImageView imgLogo;

    private TextView lbName;

    private TextView lbIntro;

    private TextView lbAddrs;

    private TextView lbIsApply;

    private View panelAddrsContainer;

    public Startup startup;

    private View vFlagInvest;

    private View vFlagFree;

    public BaseAdapter adapter;

    private View vLoc;

    /**
     * Logo URL last passed to the image loader. setStartup uses it to skip a reload when a row is
     * rebound to the same logo.
     */
    private String mLogoUrl;

    public IncubatorListItemView(Context context) {
        super(context);
        init();
    }


    public IncubatorListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public IncubatorListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Inflating with this as the parent attaches the layout's views directly under this
        // FrameLayout, so the findViewById calls below search that tree.
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_list_item_view, this);

        panelContent = findViewById(R.id.panelContent);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        lbName = (TextView) findViewById(R.id.lbName);

        lbIntro = (TextView) findViewById(R.id.lbIntro);

        // The address label is the view with the lbTags id.
        lbAddrs = (TextView) findViewById(R.id.lbTags);

        lbIsApply = (TextView) findViewById(R.id.lbIsApply);

        vFlagFree = findViewById(R.id.vFlagFree);

        vFlagInvest = findViewById(R.id.vFlagInvest);

        vLoc = findViewById(R.id.img_loc);

        panelAddrsContainer = findViewById(R.id.panelAddrsContainer);

        // The listener reads the startup field when the tap happens, not when the listener is
        // created, so later binds are picked up without re-registering.
        findViewById(R.id.panelContentItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IncubatorDetailActivity.showIncubator(getContext(), startup);
            }
        });

        setFocusable(true);
        setClickable(true);
    }

    public void setStartup(BaseAdapter adapter, Startup startup) {
        this.adapter = adapter;
        this.startup = startup;

        String logoUrl = startup.logo;
        // The null check comes first, so the first bind always loads. A null logo never equals a
        // stored URL, so a startup with no logo reloads on each bind.
        if (mLogoUrl == null || !mLogoUrl.equals(logoUrl)) {
            mLogoUrl = logoUrl;
            // logo
            ImageLoader.getInstance().displayImage(MediaUtils.logom(logoUrl), imgLogo, logoDisplayOption);
        }

        // name
        lbName.setText(startup.name);
        //intro
        lbIntro.setText(startup.concept == null ? "" : startup.concept);

        //flag
        if (startup.camp != null) {
            // Each branch sets both flags, so a rebind never keeps a flag left over from an
            // earlier startup. A count of 0 or below hides its flag.
            vFlagFree.setVisibility(startup.camp.free > 0 ? VISIBLE : GONE);
            vFlagInvest.setVisibility(startup.camp.invest > 0 ? VISIBLE : GONE);
        } else {
            vFlagInvest.setVisibility(GONE);
            vFlagFree.setVisibility(GONE);
        }

        //address info
        if (startup.addrs != null && startup.addrs.size() > 0) {
            panelAddrsContainer.setVisibility(View.VISIBLE);
            vLoc.setVisibility(View.VISIBLE);
            StringBuilder sbTags = new StringBuilder();
            // Joins residence names with " / " and skips addresses without a name. For example,
            // residences "A", null and "B" give "A / B". If every name is null, the text is empty
            // but the panel stays visible.
            for (Startup.Address add : startup.addrs) {
                if (null != add.residence && null != add.residence.name){
                    if (sbTags.length() > 0){
                        sbTags.append(" / ");
                    }
                    sbTags.append(add.residence.name);
                }
            }
            // The joined text goes through Html.fromHtml, so any markup inside residence names is
            // interpreted rather than shown literally.
            lbAddrs.setText(Html.fromHtml(sbTags.toString()));
        }else {
            panelAddrsContainer.setVisibility(View.GONE);
        }

        if (startup.camp != null) {
            if (startup.camp.applied) {
                lbIsApply.setVisibility(VISIBLE);
                lbIsApply.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            } else {
                lbIsApply.setVisibility(GONE);
            }
        } else {
            lbIsApply.setVisibility(GONE);
        }
    }

    /**
     * Re-runs the binding with the stored adapter and startup. It does nothing if nothing has been
     * bound yet.
     */
    private void resetData() {
        if (startup != null) {
            setStartup(adapter, startup);
        }
    }

    /**
     * Shows the same placeholder while loading, for an empty URI and on failure. It caches in
     * memory and on disk, draws the logo as a circle with a 1-wide grey border, and waits 200 ms
     * before loading.
     */
    DisplayImageOptions logoDisplayOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_head_loading).showImageForEmptyUri(R.drawable.icon_default_head_loading).showImageOnFail(R.drawable.icon_default_head_loading).cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer(1, Color.parseColor("#d0d0d0"))).delayBeforeLoading(200).build();
}
