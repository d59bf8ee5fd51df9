/*
 * A card for the user's own startup. init inflates and binds the layout and wires up the click
 * handlers. setStartup fills in the logo, name, description and three counters. onClick opens the
 * screen for the tapped area, using the startup last passed to setStartup, so setStartup must run
 * before any click. For each counter, the last shown total is kept in UserConfigUtil under a key
 * for each startup id. When the count has grown since then, the stored value is shown next to a
 * "+n" increase.
 */
package com.solnovio.financing.view.me;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.me.MyFollowersActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
import com.solnovio.financing.controller.startup.StartupTalksActivity;
import com.solnovio.financing.controller.startup.StartupViewersActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyStartupInfoView extends FrameLayout implements View.OnClickListener{
	@Bind(R.id.startupPhoto) ImageView startupPhoto;
	@Bind(R.id.startupName) TextView startupName;
	@Bind(R.id.startupDesc) TextView startupDesc;
	
	@Bind(R.id.yuetanNum) TextView yuetanNum;
	@Bind(R.id.yuetanAddNum) TextView yuetanAddNum;
	@Bind(R.id.btnTalk) RelativeLayout btnTalk;
	
	@Bind(R.id.fensiNum) TextView fensiNum;
	@Bind(R.id.fensiAddNum) TextView fensiAddNum;	
	@Bind(R.id.btnFollowed) RelativeLayout btnFollowed;
	
	@Bind(R.id.liulanNum) TextView liulanNum;
	@Bind(R.id.liulanAddNum) TextView liulanAddNum;	
	@Bind(R.id.btnView) RelativeLayout btnView;
	
	@Bind(R.id.panelMyStartup) RelativeLayout panelMyStartup;
	
	/**
	 * Key prefixes; setStartup appends "_" and the startup id, so id 42 gives static_talk_num_42
	 * and each startup keeps its own baseline.
	 */
	public static final String STATISTIC_TALK = "static_talk_num";
	public static final String STATISTIC_FOLLOWED = "static_follow_num";
	public static final String STATISTIC_VIEW = "static_view_num";

	
	private String my_statistic_talk, my_statistic_followed, my_statistic_view;
	
	private Startup myStartup;
	
	private View contentView;

	DisplayImageOptions displayPhotoOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.icon_default_head_loading)
	.showImageForEmptyUri(R.drawable.icon_default_head_loading)
	.showImageOnFail(R.drawable.icon_default_head_loading)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.displayer(new CircleBitmapDisplayer(ViewUtils.dp2px(1), Color.parseColor("#e4e4e4")))
	.build();
	
	public MyStartupInfoView(Context context) {
		super(context, null);
		init();
	}
	
	public void setStartup(Startup s) {
		myStartup = s;
		
		my_statistic_talk = STATISTIC_TALK + "_" + myStartup.id;
		my_statistic_followed = STATISTIC_FOLLOWED + "_" + myStartup.id;
		my_statistic_view = STATISTIC_VIEW + "_" + myStartup.id;
		
		ImageLoader.getInstance().displayImage(MediaUtils.logos(myStartup.logo), startupPhoto, displayPhotoOptions);
		startupName.setText(myStartup.name == null ? "" : myStartup.name);
		startupDesc.setText(myStartup.concept == null ? "" : myStartup.concept);
		
		
		// -1 marks a counter that has never been stored for this startup.
		int lastTalkNum = UserConfigUtil.getIntConfig(my_statistic_talk, -1);
		int lastFollowedNum = UserConfigUtil.getIntConfig(my_statistic_followed, -1);
		int lastViewNum = UserConfigUtil.getIntConfig(my_statistic_view, -1);
		
		if (myStartup.statistic != null) {
			int talkNum = 0, followedNum = 0, viewNum = 0;
			// Null counts are treated as zero.
			talkNum = myStartup.statistic.intro == null ? 0:myStartup.statistic.intro;
			followedNum = myStartup.statistic.follower == null ? 0:myStartup.statistic.follower;
			viewNum = myStartup.statistic.view == null ? 0:myStartup.statistic.view;
			// Only the stored talk count is tested; when it is absent, all three counters show
			// their totals with no increase.
			if (lastTalkNum == -1) {
				yuetanNum.setText(String.valueOf(talkNum));
				fensiNum.setText(String.valueOf(followedNum));
				liulanNum.setText(String.valueOf(viewNum));
				yuetanAddNum.setText("");
				fensiAddNum.setText("");
				liulanAddNum.setText("");
			}
			else {
				// A grown count shows the old total next to the gain: stored 10 and now 13 shows
				// 10 and +3. An equal or smaller count shows only the current total.
				if (lastTalkNum < talkNum) {
					yuetanNum.setText(String.valueOf(lastTalkNum));
					yuetanAddNum.setText("+" + (talkNum - lastTalkNum));
				}
				else {
					yuetanNum.setText(String.valueOf(talkNum));
					yuetanAddNum.setText("");
				}
				
				if (lastFollowedNum < followedNum) {
					fensiNum.setText(String.valueOf(lastFollowedNum));
					fensiAddNum.setText("+" + (followedNum - lastFollowedNum));
				}
				else {
					fensiNum.setText(String.valueOf(followedNum));
					fensiAddNum.setText("");
				}
				
				if (lastViewNum < viewNum) {
					liulanNum.setText(String.valueOf(lastViewNum));
					liulanAddNum.setText("+" + (viewNum - lastViewNum));
				}
				else {
					liulanNum.setText(String.valueOf(viewNum));
					liulanAddNum.setText("");
				}			
			}
			
			
			
			// Storing the current counts makes them the next baseline, so calling setStartup again
			// with the same numbers shows no increase. When statistic is null nothing is stored,
			// and the counter labels keep their earlier text.
			UserConfigUtil.setConfig(my_statistic_view, viewNum, true);
			UserConfigUtil.setConfig(my_statistic_followed, followedNum, true);
			UserConfigUtil.setConfig(my_statistic_talk, talkNum, true);
		}					
	}
	
	private void init() {
		// Inflated without a parent so ButterKnife can bind the fields from it before it is added
		// as this view's only child; the listener calls below need those fields to be set.
		contentView = View.inflate(getContext(), R.layout.startup_info_view, null);
		ButterKnife.bind(this, contentView);
		addView(contentView);
		
		panelMyStartup.setOnClickListener(this);
		
		btnFollowed.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		btnView.setOnClickListener(this);
		
		ViewUtils.onTouchStyleHelper(btnView);
		ViewUtils.onTouchStyleHelper(btnFollowed);
		ViewUtils.onTouchStyleHelper(btnTalk);
	}

	@Override
	public void onClick(View v) {
		// Each id opens its own screen and passes either the startup or its id; any other id is
		// ignored.
		switch(v.getId()) {
		case R.id.panelMyStartup: MyStartupEditDetail.startMyStartupEditDetailActivity(getContext(), myStartup);
			break;
		case R.id.btnTalk:
			StartupTalksActivity.showStartupTalks(getContext(), myStartup);
			break;
		case R.id.btnFollowed:
			MyFollowersActivity.showFollowers(getContext(), Const.EntityType.Startup, myStartup.id);
			break;
		case R.id.btnView:
			StartupViewersActivity.showStartupViews(getContext(), myStartup);
			break;
		}
		
	}
	
}
