/*
 * Shows one startup as a round logo with its name below it. A tap opens that startup's detail
 * screen, or the login screen when the account is not authenticated. Content comes from setRole,
 * which uses the role's startup, or from setStartup, and on click the role's startup takes
 * priority when both are set. The width-only constructor skips init, so setScale both sizes the
 * view and inflates its layout.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StartupImageView extends FrameLayout {
	private ImageView imgPhoto;
	private TextView lbName;

	private Role role;
	private Startup startup;

	/**
	 * Width used for this view's layout params; it stays 0 until setScale sets it, and height is
	 * stored but never applied.
	 */
	private int width;
	private int height;

	public StartupImageView(Context context) {
		super(context);
		init();
	}

	public StartupImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StartupImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Does not call init directly: setScale finds imgPhoto null and inflates the layout using the
	 * given width.
	 */
	public StartupImageView(Context context, int width) {
		super(context);
		this.setScale(width, 0);
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.startup_image_view, this);
		// Reads the current width field, so views built by the three standard constructors get
		// width 0 here until setScale replaces the params.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		lbName = (TextView) findViewById(R.id.lbName);

		ViewUtils.onTouchStyleHelper(this);
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The login check comes first, so unauthenticated taps never reach the detail
				// screen.
				if(!AccountService.getInstance().isAuthed()){
					LoginFragment.startLogin(getContext());
				}else if (role != null && role.startup != null) {
				    StartupDetailActivity.showStartup(getContext(),  role.startup.id, role.startup);
				} else if (startup != null) {
                    StartupDetailActivity.showStartup(getContext(), startup.id, startup);
                }
			}
		});

	}

	/**
	 * Runs init with the new size if the layout is not inflated yet, otherwise updates the layout params.
	 */
	public void setScale(int width, int height) {
		this.width = width;
		this.height = height;
		if (imgPhoto == null) {
			init();
		} else {
			this.setLayoutParams(new ViewGroup.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setRole(Role role) {
		this.role = role;
		// Requires a role with a non-null startup; the startup field is left as it was, so a
		// startup set earlier remains the click fallback.
		Startup startup = role.startup;
		ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo),imgPhoto, getStartupDetailActionBgOptions());
		lbName.setText(startup.name);
	}
	
	public void setStartup(Startup startup) {
        this.startup = startup;
        ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo),imgPhoto, getStartupDetailActionBgOptions());
        lbName.setText(startup.name);
    }
	
    public void showAsMoreStyle(){
        // Replaces the logo with the "more" icon and clears the name; role and startup are kept,
        // so a tap still opens whichever one was set.
        imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_more));
        lbName.setText("");
    }
	
	/**
	 * Builds new options on every call: one placeholder for loading, an empty URI and failure,
	 * memory and disk caching, and a CircleBitmapDisplayer given 1 and the colour #ffdddddd.
	 */
	public DisplayImageOptions getStartupDetailActionBgOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head_loading)
                .showImageOnFail(R.drawable.icon_default_head_loading)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#ffdddddd")))
                .build();
    }
}
