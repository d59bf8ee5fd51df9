/*
 * Fills the top of a user's profile: photo, name, a combined company, title and residence line, an
 * intro, and a ranking mark shown only for a positive level. setUser must run before the photo is
 * tapped, because the click handler opens the stored user's photo full screen. The displayed photo
 * is loaded through MediaUtils.logos, while the tap opens the MediaUtils.picb form.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InvestorDetailHeader extends FrameLayout implements IUserDetailItem {

    public InvestorDetailHeader(Context context) {
        super(context);
        init();
    }

    public InvestorDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private ImageView imgPhoto;
    private TextView lbName;
    private TextView lbCompanyName;
    private TextView lbDesc;
    private ImageView imgMark;
    private TextView lbMark;
    private User user;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.investor_detail_header, this);

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        lbName = (TextView) findViewById(R.id.lbName);
        lbCompanyName = (TextView) findViewById(R.id.lbCompanyName);
        lbDesc = (TextView) findViewById(R.id.lbDesc);
        imgMark = (ImageView) findViewById(R.id.invesrtor_mark);
        lbMark = (TextView) findViewById(R.id.txt_mark);
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleImageShowActivity.showImage(getContext(), MediaUtils.picb(user.photo));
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

        // Uses the shared circular-border user-photo options from ImageLoaderUtils.
        ImageLoader.getInstance().displayImage(MediaUtils.logos(user.photo), imgPhoto, ImageLoaderUtils.getUserPhotoCircleBorderOptions());
        lbName.setText(user.name);

        Role curRole = user.getCurrentRole();
        // Pieces are joined with two spaces. For example, startup Acme, title Partner and
        // residence Shanghai give "Acme  Partner  Shanghai". With no role startup but a residence,
        // the line starts with the two spaces. A null startup name or title becomes an empty
        // piece.
        StringBuilder info = new StringBuilder("");
        if (curRole != null && curRole.startup != null) {
            info.append(curRole.startup.name == null ? "" : curRole.startup.name);
            info.append("  ");
            info.append(curRole.title == null ? "" : curRole.title);
        }
        if (user.residence != null) {
            info.append("  " + user.residence.name);
        }
        lbCompanyName.setText(info.toString());
        //投资人榜单
        if (user.level > 0) {
            imgMark.setVisibility(VISIBLE);
            lbMark.setVisibility(VISIBLE);
        } else {
            imgMark.setVisibility(GONE);
            lbMark.setVisibility(GONE);
        }

        // A null intro clears the text rather than leaving the previous user's intro in place.
        lbDesc.setText(user.intro == null ? "" : user.intro);
    }
}
