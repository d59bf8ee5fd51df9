/*
 * Hosts a BaseSlideFromBottomWindow panel inside a popup sized to the activity below the status
 * bar. The subclass body from buildContentView is placed into the panel's content container once,
 * inside this constructor. A tap on the panel view or on its btnClose view calls dismiss. dismiss
 * asks the panel to hide its content and passes a callback, so PopupWindow's own dismissal runs
 * only when the panel invokes that callback.
 */
package com.solnovio.financing.view.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ActivityUtils;

/**
 * 从底下flip上来的窗口
 */
public abstract class BaseSlideFromBottomPopWindow extends PopupWindow {

	public BaseSlideFromBottomWindow panelWindow;
	public ViewGroup panelContentContainer;
	/**
	 * The subclass body, or null when buildContentView returns null.
	 */
	public View panelContent;

	private Context context;

	public Context getContext() {
		return context;
	}

	@SuppressWarnings("deprecation")
	public BaseSlideFromBottomPopWindow(Context context) {
		super(context);
		this.context = context;
		panelWindow = new BaseSlideFromBottomWindow(context);
		this.setContentView(panelWindow);

		/* 设置弹出窗体的背景 */
		this.setBackgroundDrawable(new ColorDrawable(0));

		/* 设置弹出窗体的动画效果 */
		this.setAnimationStyle(R.style.PopupAnimation);
		
		Rect rect = new Rect();
		Activity activity = (Activity)panelWindow.getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;

		Activity act = ActivityUtils.scanForActivity(context);
		int w = act.getWindow().getDecorView().getWidth();
		int h = act.getWindow().getDecorView().getHeight();
		this.setWidth(w);
		this.setHeight(h - statusBarHeight);

		this.setFocusable(true);
		this.setOutsideTouchable(true);

		panelContentContainer = (FrameLayout)panelWindow.findViewById(R.id.panelContentContainer);
		// This runs inside the superclass constructor, before the subclass's field initializers
		// and constructor body, so buildContentView may use getContext() but not fields the
		// subclass sets itself.
		panelContent = buildContentView();
		// A null body leaves the container as it was inflated.
		if(panelContent != null){
			panelContentContainer.removeAllViews();
			panelContentContainer.addView(panelContent);					
		}
		
		// Tapping the panel view itself closes the popup.
		panelWindow.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseSlideFromBottomPopWindow.this.dismiss();
			}
		});
		
		if(panelWindow instanceof ViewGroup){
			View vClose = panelWindow.findViewById(R.id.btnClose);
			if(vClose!=null){
				vClose.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BaseSlideFromBottomPopWindow.this.dismiss();
					}
				});				
			}
		}
	}

	protected abstract View buildContentView();

	public void show(View parent) {
		ActivityUtils.scanForActivity(context);
		
		//去掉状态栏高度
		Rect rect = new Rect();
		Activity activity = (Activity)this.getContentView().getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;

		this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, statusBarHeight);
	}

	/**
	 * btnClose, the panel tap and subclasses that call dismiss all go through the panel's
	 * hideContent.
	 */
	@Override
	public void dismiss() {		
		Runnable callback=new Runnable() {
			public void run() {
				BaseSlideFromBottomPopWindow.super.dismiss();
			}};
		panelWindow.hideContent(callback);
	}

}
