/*
 * A bottom pop-up that shares either a Startup or a ShareInfo. The static helpers build a window,
 * set one of the two and show it over a parent view. buildContentView inflates the layout and
 * wires every button, and each button dismisses the window after acting. The share buttons check
 * startup first, so it wins if both are set. setStartup and setShareInfo write to views assigned
 * in buildContentView, so that method must have run before they are called.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.me.MyFollowingsForTalkActivity;
import com.solnovio.financing.model.ShareInfo;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.WeChatService;

public class ShareBottomPopWindow extends BaseSlideFromBottomPopWindow {

	public static void shareStartup(Context ctx, Startup startup, View parentView) {
		ShareBottomPopWindow popWindow = new ShareBottomPopWindow(ctx);
		popWindow.setStartup(startup);
		popWindow.show(parentView);
	}

	public static void share(Context ctx, ShareInfo shareInfo, View parentView) {
		ShareBottomPopWindow popWindow = new ShareBottomPopWindow(ctx);
		popWindow.setShareInfo(shareInfo);
		popWindow.show(parentView);
	}

	/**
	 * Filled by buildContentView; the setters below read these fields, so they are null until it
	 * has run.
	 */
	private ViewGroup contentView;
	private TextView lbTitle;
	private View btnShareWeiXin;
	private View btnSharePYQ;
	private View btnShareFollowing;
	private View btnCancel;
	private Startup startup;
	private ShareInfo shareInfo;

	public ShareBottomPopWindow(Context ctx) {
		super(ctx);
	}

	@Override
	protected ViewGroup buildContentView() {
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.share_bottom_pop_window, null);
		lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);

		btnShareWeiXin = contentView.findViewById(R.id.btnShareWeiXin);
		btnSharePYQ = contentView.findViewById(R.id.btnSharePYQ);
		btnShareFollowing = contentView.findViewById(R.id.btnShareFollowing);
		btnCancel = contentView.findViewById(R.id.btnCancel);

		// The first share button passes 0 to WeChatService, and the second passes 1.
		btnShareWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (startup != null) {
					WeChatService.getInstance().shareStartup(getContext(), startup, 0);
				} else if (shareInfo != null) {
					WeChatService.getInstance().shareWebPage(getContext(), 0, shareInfo.url, shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImg, null);
				}
				dismiss();
			}
		});

		btnSharePYQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (startup != null) {
					WeChatService.getInstance().shareStartup(getContext(), startup, 1);
				} else if (shareInfo != null) {
					// Unlike the first button, this uses shareTI as the title and passes no
					// description.
					WeChatService.getInstance().shareWebPage(getContext(), 1, shareInfo.url, shareInfo.shareTI, null, shareInfo.shareImg, null);
				}
				dismiss();
			}
		});

		btnShareFollowing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MyFollowingsForTalkActivity without passing the startup or the share info.
				Intent intent = new Intent(getContext(), MyFollowingsForTalkActivity.class);
				getContext().startActivity(intent);
				dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return contentView;
	}

	public void setStartup(Startup startup) {
		lbTitle.setText("分享这个项目");
		this.startup = startup;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		lbTitle.setText("分享");
		// Hides the followings option for ShareInfo shares; setStartup leaves it as it is.
		btnShareFollowing.setVisibility(View.GONE);
		this.shareInfo = shareInfo;
	}
}
