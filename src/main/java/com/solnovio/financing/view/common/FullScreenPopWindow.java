/*
 * Wraps any caller view in a popup sized to the activity's decor view minus the status bar and
 * shown just under it. If the view contains a btnClose, that view dismisses the popup; otherwise
 * the caller must call dismiss.
 */
package com.solnovio.financing.view.common;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ActivityUtils;

/**
 * 全屏的穿窗口
 * １．有一个关闭按钮
 * 2.全屏
 *
 */
public class FullScreenPopWindow extends PopupWindow {


	@SuppressWarnings("deprecation")
	public FullScreenPopWindow(View contentView) {
		super(contentView);
		
		/* 设置弹出窗体的背景 */
		this.setBackgroundDrawable(new ColorDrawable(0));

		/* 设置弹出窗体的动画效果 */
		this.setAnimationStyle(R.style.PopupAnimation);

		Rect rect = new Rect();
		// Requires the content view's context to be an Activity itself.
		Activity activity = (Activity)contentView.getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		Activity act = ActivityUtils.scanForActivity(contentView.getContext());
		int w = act.getWindow().getDecorView().getWidth();
		int h = act.getWindow().getDecorView().getHeight();
		this.setWidth(w);
		// The size is fixed here; show only recomputes the y offset.
		this.setHeight(h - statusBarHeight);
		
		this.setFocusable(true);
		
		if(contentView instanceof ViewGroup){
			View vClose = contentView.findViewById(R.id.btnClose);
			// The null check makes the close button optional in the supplied layout.
			if(vClose!=null){
				vClose.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FullScreenPopWindow.this.dismiss();
					}
				});				
			}
		}
	}

	public void show(View parent) {
		Rect rect = new Rect();
		Activity activity = (Activity)this.getContentView().getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, statusBarHeight);
	}
}
