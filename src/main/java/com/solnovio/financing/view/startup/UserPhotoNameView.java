/*
 * Shows a rounded avatar and a name for a Role, a FundRecord or a User, and opens the matching
 * detail screen on tap. Each setter both fills the views and stores its object. The click handler
 * checks role, then fundRecord, then user, passing the id along with the object. A null user or a
 * fund record without a user shows the default head through the empty-URI image and clears the
 * name.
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
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/*
 * 身份圆头像、名字
 */
public class UserPhotoNameView extends FrameLayout {

	private ImageView imgPhoto;
	private TextView lbName;
	private Role role;
	private User user;
	private FundRecord fundRecord;

	public UserPhotoNameView(Context context) {
		super(context);
		init();
	}

	public UserPhotoNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserPhotoNameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.user_photo_name, this);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		lbName = (TextView) findViewById(R.id.lbName);

		ViewUtils.onTouchStyleHelper(this);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A role with a non-null member wins over a fund record, which wins over a plain
				// user; a role whose member is null falls through to the other two.
				if (role != null && role.member != null) {
					if (role.member instanceof Startup) {
						Startup startup = (Startup) role.member;
						StartupDetailActivity.showStartup(getContext(), startup.id, startup);
					} else if (role.member instanceof User) {
						User user = (User) role.member;
						InvestorDetailActivity.showUser(getContext(), user.id, user);
					}
				} else if (fundRecord != null && fundRecord.user != null) {
					InvestorDetailActivity.showUser(getContext(), fundRecord.user.id, fundRecord.user);
				} else if (user != null) {
					InvestorDetailActivity.showUser(getContext(), user.id, user);
				}
			}
		});
	}

	/**
	 * Expects a non-null role; a member of any other type leaves the avatar and name as they were.
	 */
	public void setRole(Role role) {
		this.role = role;
		if (role.member instanceof Startup) {
			Startup startup = (Startup) role.member;
			ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), imgPhoto, displayImageOptions);
			lbName.setText(startup.name);
		} else if (role.member instanceof User) {
			User user = (User) role.member;
			ImageLoader.getInstance().displayImage(MediaUtils.logos(user.photo), imgPhoto, displayImageOptions);
			lbName.setText(user.name);
		}
	}

	public void setFundRecord(FundRecord fundRecord) {
		this.fundRecord = fundRecord;
		if (fundRecord.user != null) {
			User user = fundRecord.user;
			ImageLoader.getInstance().displayImage(MediaUtils.logos(user.photo), imgPhoto, displayImageOptions);
			lbName.setText(user.name);
		} else {
			// A null URI makes the loader show the empty-URI image from displayImageOptions, the
			// default head.
			ImageLoader.getInstance().displayImage(null, imgPhoto, displayImageOptions);
			lbName.setText("");
		}
	}

	public void setUser(User user) {
		// The stored user is replaced only when the argument is non-null; a null argument only
		// resets the display.
		if (user != null) {
			this.user = user;
			ImageLoader.getInstance().displayImage(MediaUtils.logos(user.photo), imgPhoto, displayImageOptions);
			lbName.setText(user.name);
		} else {
			// 无用户时显示默认头像
			ImageLoader.getInstance().displayImage(null, imgPhoto, displayImageOptions);
			lbName.setText("");
		}

	}

	/**
	 * 设置为 更多样式(中间显示...)
	 */
	public void showAsMoreStyle() {
		// head
		imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_more));
		// Unlike the title variant, no flag is set here, so a tap still opens whatever was last
		// stored.
		lbName.setText("");
	}

	/**
	 * Shared by every setter: default head images while loading, for an empty URI and on failure,
	 * caching in memory and on disk, and corners rounded with a 20 dp radius.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_head_loading).showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(ViewUtils.dp2px(20))).build();
}
