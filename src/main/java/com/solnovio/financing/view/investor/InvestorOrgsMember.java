/*
 * Shows one member of an investor organization as a row with a round photo, name, title and a tag
 * line. setMember fills the row from a Role, and only a role that wraps a User changes the row. A
 * tap on the photo, the name or the whole row opens that user's detail screen, or starts login
 * first if the account is not signed in.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.model.User;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InvestorOrgsMember extends FrameLayout {

    private ImageView imgPhoto;
    private TextView lbName;
    private View vBottomSeperator;
    private TextView lbCompany;
    private TextView lbTags;
    private View vIconTags;
    private View panelTags;

    private Role member;

    public InvestorOrgsMember(Context context) {
        super(context);
        init();
    }

    public InvestorOrgsMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorOrgsMember(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Login is checked before anything else, and the detail screen opens only when the role wraps
     * a User.
     */
    View.OnClickListener onClickMember = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AccountService.getInstance().isAuthed()) {
                LoginFragment.startLogin(getContext());
                return;
            }
            if (member != null && member.member != null && member.member instanceof User) {
                User user = (User) member.member;
                InvestorDetailActivity.showUser(getContext(), user.id, user);
            }
        }
    };

    /**
     * A placeholder shows while the photo loads, the default head for an empty URL or a failed
     * load, results are cached in memory and on disk, and the photo is drawn as a circle with a
     * 1-wide border.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_head_loading)
            .showImageForEmptyUri(R.drawable.icon_default_head)
            .showImageOnFail(R.drawable.icon_default_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#ffdddddd"))).build();


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.investor_orgs_member, this);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        lbName = (TextView) findViewById(R.id.lbName);
        vBottomSeperator = findViewById(R.id.vBottomSeperator);
        lbCompany = (TextView) findViewById(R.id.lbCompany);
        lbTags = (TextView) findViewById(R.id.lbTags);
        vIconTags = findViewById(R.id.vIconTags);
        panelTags = findViewById(R.id.panelTags);

        // Photo and name share one listener; the row itself gets its own listener with the same
        // logic.
        imgPhoto.setOnClickListener(onClickMember);
        lbName.setOnClickListener(onClickMember);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountService.getInstance().isAuthed()) {
                    LoginFragment.startLogin(getContext());
                    return;
                }
                if (member != null && member.member != null && member.member instanceof User) {
                    User user = (User) member.member;
                    InvestorDetailActivity.showUser(getContext(), user.id, user);
                }
            }
        });
    }

    /**
     * member must not be null, since member.member is read at once; when it is not a User the
     * row's views keep their current content.
     */
    public void setMember(Role member) {
        this.member = member;
        if (member.member instanceof User) {
            User user = (User) member.member;
            ImageLoader.getInstance().displayImage(user.photo, imgPhoto, displayImageOptions);
            lbName.setText(user.name);
            String desc = member.desc;
            if (desc == null || desc.length() == 0) {
                desc = user.description;
            }
            // The role's title goes in the company label.
            lbCompany.setText(member.title);

            // Tag names are joined with a gray " / " in HTML, e.g. tags A and B give A<font
            // color="#c0c0c0"> / </font>B, which Html.fromHtml renders below.
            StringBuilder sbTags = new StringBuilder();
            if (user.tags != null) {
                for (Tag tag : user.tags) {
                    if (sbTags.length() > 0) {
                        sbTags.append("<font color=\"#c0c0c0\"> / </font>");
                    }
                    sbTags.append(tag.name);
                }
            }
            // With no user tags, or only empty names, the label, icon and whole tag panel are
            // hidden.
            if (sbTags.length() == 0) {
                lbTags.setVisibility(GONE);
                vIconTags.setVisibility(GONE);
                panelTags.setVisibility(GONE);
            } else {
                panelTags.setVisibility(VISIBLE);
                lbTags.setVisibility(VISIBLE);
                vIconTags.setVisibility(VISIBLE);
                lbTags.setText(Html.fromHtml(sbTags.toString()));
            }
        }
    }

    /**
     * Called for the last row so no separator shows below it.
     */
    public void hideBottomSeperator() {
        vBottomSeperator.setVisibility(View.GONE);
    }

}
