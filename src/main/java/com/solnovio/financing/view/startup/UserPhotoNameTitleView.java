/*
 * Shows a circular avatar, a name and a title line for a Role or a User, and opens the matching
 * detail screen when tapped. Every constructor runs init, which inflates the layout and wires the
 * click handler. setRole or setUser then fill the views and store the object the click handler
 * reads. After showAsMoreStyle the view shows a more icon and taps do nothing.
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
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 名片圆头像、职务
 */
public class UserPhotoNameTitleView extends FrameLayout {

	public ImageView imgPhoto;
	public TextView lbName;
	public TextView lbTitle;
	private Role role;
	private User user;
	/**
	 * Set only by showAsMoreStyle and never cleared in this class; while true the click handler
	 * returns at once.
	 */
	private boolean isShowAsMoreStype = false;

	public UserPhotoNameTitleView(Context context) {
		super(context);
		init();
	}

	public UserPhotoNameTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserPhotoNameTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.user_photo_name_title, this);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		lbName = (TextView) findViewById(R.id.lbName);
		lbTitle = (TextView) findViewById(R.id.lbTitle);

		ViewUtils.onTouchStyleHelper(this);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowAsMoreStype) {
					return;
				}
				// A stored role takes precedence over a stored user; a role whose member is
				// neither a User nor a Startup opens nothing.
				if (role != null) {
					if (role.member instanceof User) {
						InvestorDetailActivity.showUser(getContext(), (User) role.member);
					} else if (role.member instanceof Startup) {
						StartupDetailActivity.showStartup(getContext(), (Startup) role.member);
					}
				} else if (user != null) {
					InvestorDetailActivity.showUser(getContext(), user);
				}
			}
		});
	}

	/**
	 * Expects a non-null role; the title is set for any member type, with a null title shown as
	 * empty text.
	 */
	public void setRole(Role role) {
		this.role = role;
		// head
		if (role.member instanceof Startup) {
			Startup startup = (Startup) role.member;
			ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), imgPhoto,
					getStartupDetailActionBgOptions());
			lbName.setText(startup.name);
		} else if (role.member instanceof User) {
			User user = (User) role.member;
			ImageLoader.getInstance().displayImage(MediaUtils.logos(user.photo), imgPhoto,
					getStartupDetailActionBgOptions());
			lbName.setText(user.name);
		}

		lbTitle.setText(role.title == null ? "" : role.title);
	}

	/**
	 * Expects a non-null user; unlike setRole it leaves lbTitle as it was.
	 */
	public void setUser(User user) {
		this.user = user;
		ImageLoader.getInstance().displayImage(MediaUtils.logos(user.photo), imgPhoto,
				getStartupDetailActionBgOptions());
		lbName.setText(user.name);

	}

	/**
	 * 设置为 更多样式(中间显示...)
	 */
	public void showAsMoreStyle() {
		this.isShowAsMoreStype = true;
		// head
		imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_more));
		lbName.setText("");
		lbTitle.setText("");
	}

	/**
	 * Builds new options on every call: default head images while loading, for an empty URI and on
	 * failure, memory and disk caching, and a circle displayer given 0 dp.
	 */
	public DisplayImageOptions getStartupDetailActionBgOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_head_loading)
				.showImageForEmptyUri(R.drawable.icon_default_head).showImageOnFail(R.drawable.icon_default_head)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer(ViewUtils.dp2px(0))).build();
	}
}
