/*
 * Shows the company card for a user's current role: the startup's logo, name and concept. The
 * whole view is hidden when the current role has no startup. setUser fills the card and stores the
 * user. Tapping the logo runs a login check and then opens that startup's detail screen from the
 * same current role. setUser must run before the logo can be tapped, since the click handler reads
 * the stored user.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InvestorCompanyView extends FrameLayout implements IUserDetailItem {

    public InvestorCompanyView(Context context) {
        super(context);
        init();
    }

    public InvestorCompanyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorCompanyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Circular logo with a 1-pixel light-grey border. One placeholder covers loading, empty and
     * failed loads, and images are cached in memory and on disk.
     */
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().
            showImageOnLoading(R.drawable.icon_default_head_loading)
            .showImageForEmptyUri(R.drawable.icon_default_head_loading)
            .showImageOnFail(R.drawable.icon_default_head_loading)
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#dbdbdb")))
            .build();

    private ImageView imgLogo;
    private TextView lbName;
    private TextView lbDesc;

    private User user;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.investor_company_view, this);
        imgLogo = (ImageView)findViewById(R.id.imgLogo);
        lbName = (TextView)findViewById(R.id.lbName);
        lbDesc = (TextView)findViewById(R.id.lbDesc);

        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!AuthHelper.checkLogin(getContext())) {
                    return;
                }

                // The role is read again at tap time, so it reflects the user last passed to
                // setUser. The startup object is passed along with its id.
                Role curRole = user.getCurrentRole();
                if (curRole != null && curRole.startup != null) {
                    StartupDetailActivity.showStartup(getContext(), curRole.startup.id, curRole.startup);
                }
            }
        });
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
        Role curRole = user.getCurrentRole();
        if (curRole != null && curRole.startup != null) {
            // Visibility is set in both branches, so a view reused for another user shows or hides
            // correctly.
            setVisibility(VISIBLE);
            Startup s = curRole.startup;
            // The logo value goes through MediaUtils.logos before loading. A null concept shows as
            // empty text, while the name is set as it is.
            ImageLoader.getInstance().displayImage(MediaUtils.logos(s.logo), imgLogo, displayImageOptions);
            lbName.setText(s.name);
            lbDesc.setText(s.concept == null ? "" : s.concept);
        }else{
            // Hidden until a later setUser call brings a user whose current role has a startup.
            setVisibility(GONE);
        }
    }
}
