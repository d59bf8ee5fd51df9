/*
 * Shows a startup's logo, drawn round, together with its name, as a tile that opens the startup's
 * detail screen when a logged-in user taps it. The tile is fed either a Role through setRole or a
 * Startup through setStartup, and each setter stores its own field. On a tap the role's startup is
 * used before the plain startup. showAsMoreStyle turns the tile into a "more" icon with no name.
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
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示项目的图片和名字
 */
public class StartupPhotoNameView extends FrameLayout {

    private ImageView imgPhoto;
    private TextView lbName;

    private Role role;
    private Startup startup;

    public StartupPhotoNameView(Context context) {
        super(context);
        init();
    }

    public StartupPhotoNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartupPhotoNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.startup_photo_name, this);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        lbName = (TextView) findViewById(R.id.lbName);

        ViewUtils.onTouchStyleHelper(this);

        // The login check comes first, and nothing opens when it fails. A tile that has neither a
        // role nor a startup does nothing when tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AuthHelper.checkLogin(getContext())) {
                    if (role != null && role.startup != null) {
                        StartupDetailActivity.showStartup(getContext(), role.startup.id, role.startup);
                    } else if (startup != null) {
                        StartupDetailActivity.showStartup(getContext(), startup.id, startup);
                    }
                }
            }
        });
    }

    public void setRole(Role role) {
        this.role = role;
        // Expects role and role.startup to be non-null. The role stays stored, so a later
        // setStartup does not change what a tap opens.
        Startup startup = role.startup;
        ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), imgPhoto, getStartupDetailActionBgOptions());
        lbName.setText(startup.name);
    }

    public void setStartup(Startup startup) {
        this.startup = startup;
        ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), imgPhoto, getStartupDetailActionBgOptions());
        lbName.setText(startup.name);
    }

    /**
     * Clears only the picture and the name. Any stored role or startup is kept, so a tap still
     * opens that startup.
     */
    public void showAsMoreStyle() {
        imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_more));
        lbName.setText("");
    }

    /**
     * Builds a new options object on every call. The circular displayer draws each loaded logo as
     * a round image.
     */
    public DisplayImageOptions getStartupDetailActionBgOptions () {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)        //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_default_head_loading)    //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_default_head_loading)        //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                    //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                       //设置下载的图片是否缓存在SD卡中
                .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#ffdddddd")))
                .build();
        return options;
    }
}
