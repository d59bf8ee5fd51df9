/*
 * A header view for a startup's detail screen showing its logo, name, a one-line description, and
 * view, talk and follower counts. setStartup fills every field and must run before any click,
 * since the listeners read the stored startup. Tapping the logo shows it large. Tapping a counter
 * panel opens the matching list, or the login screen if the account is not authenticated. The logo
 * image is requested again only when its value changes between setStartup calls.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.me.MyFollowersActivity;
import com.solnovio.financing.controller.startup.StartupTalksActivity;
import com.solnovio.financing.controller.startup.StartupViewersActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.StartupStatistic;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.TagsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *
 * 创业者详情，头部
 *
 */

public class StartupDetailHeader extends FrameLayout implements IStartupDetailItem {

    private ImageView imgLogo;

    private TextView lbName;

    private TextView lbDesc;

    // 浏览
    private View panelViews;

    private TextView lbViewsCount;

    // 关注
    private View panelFollowers;

    private TextView lbFollowersCount;

    // 约谈
    private View panelTalks;

    private TextView lbTalksCount;

    /**
     * Assigned by setStartup and read by every click listener set up in init.
     */
    private Startup startup;

    public StartupDetailHeader(Context context) {
        super(context);
        init();
    }

    public StartupDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartupDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startup_detail_header, this);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        lbName = (TextView) findViewById(R.id.lbName);
        lbDesc = (TextView) findViewById(R.id.lbDesc);

        panelViews = findViewById(R.id.panelViews);
        panelTalks = findViewById(R.id.panelTalks);
        panelFollowers = findViewById(R.id.panelFollowers);

        lbViewsCount = ((TextView) findViewById(R.id.lbViewsCount));
        lbTalksCount = ((TextView) findViewById(R.id.lbTalksCount));
        lbFollowersCount = ((TextView) findViewById(R.id.lbFollowersCount));

        // 显示logo
        imgLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enlarged image uses the picb form of the logo, while setStartup displays the
                // logos form.
                SingleImageShowActivity.showImage(getContext(), MediaUtils.picb(startup.logo));
            }
        });

        // 关注
        panelFollowers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each counter panel applies the same gate: unauthenticated users go to login, the
                // rest to the list for this startup.
                if (!AccountService.getInstance().isAuthed()) {
                    LoginFragment.startLogin(getContext());
                } else {
                    MyFollowersActivity.showFollowers(getContext(), Const.EntityType.Startup, startup.id);
                }

            }
        });

        // 约谈
        panelTalks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountService.getInstance().isAuthed()) {
                    LoginFragment.startLogin(getContext());
                } else {
                    StartupTalksActivity.showStartupTalks(getContext(), startup);
                }

            }
        });

        // 浏览
        panelViews.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountService.getInstance().isAuthed()) {
                    LoginFragment.startLogin(getContext());
                } else {
                    StartupViewersActivity.showStartupViews(getContext(), startup);
                }
            }
        });

    }

    /**
     * Holds the last logo value handed to the image loader; null at first, so the first setStartup
     * always loads. A startup with a null logo leaves it null, so the image is requested on every
     * call.
     */
    private String mLogo = null;

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;

        if (mLogo == null || !mLogo.equals(startup.logo)) {
            mLogo = startup.logo;
            ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), imgLogo, ImageLoaderUtils.getStartupLogoCircleBorderOptions());
        }

        lbName.setText(startup.name);

        // The description joins residence name, stage description and each market tag name, each
        // followed by a space, skipping null parts. E.g. residence "Beijing", stage "A" and tags
        // "AI" and "Health" give "Beijing A AI Health " with a trailing space.
        String desc = "";

        if (startup.residence != null) {
            desc += startup.residence.name + " ";
        }
        if (startup.stage != null) {
            desc += startup.stage.desc + " ";
        }

        // Only tags of the market type are kept; a null or empty result adds nothing.
        List<Tag> marketTags = TagsUtils.filterTagBytType(startup.tags, Const.TagType.Market);
        if (marketTags != null && marketTags.size() > 0) {
            for (Tag tag : marketTags) {
                desc += tag.name + " ";
            }
        }

        lbDesc.setText(desc);

        StartupStatistic sta = startup.statistic;

        // Each count shows 0 when the statistic object or that boxed count is null; the talks
        // count comes from the intro field.
        lbViewsCount.setText(String.valueOf((sta != null

                && sta.view != null) ? sta.view : 0));
        lbTalksCount.setText(String.valueOf((sta != null
                && sta.intro != null) ? sta.intro : 0));
        lbFollowersCount.setText(String.valueOf((sta != null
                && sta.follower != null) ? sta.follower : 0));

    }
}
