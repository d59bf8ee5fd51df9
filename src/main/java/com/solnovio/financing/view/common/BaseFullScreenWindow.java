/*
 * Builds a popup that fills the activity's decor view minus the status bar, with a shared title
 * bar and close button around a body that a subclass supplies. The constructor inflates this
 * frame, sizes the popup once from the decor view and makes the close button dismiss it. show then
 * rebuilds the body through buildContentView on every call and places the popup just below the
 * status bar. setTitle, setTitleVisibility and setBtnCloseVisibility change the frame views that
 * the constructor looked up.
 */
package com.solnovio.financing.view.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ActivityUtils;

public abstract class BaseFullScreenWindow extends PopupWindow{
	private ViewGroup mView;
	private TextView lbTitle;
	private View vTitleSeperator;
	private View btnClose;

	private Context context;

	public Context getContext() {
		return context;
	}

	
	@SuppressWarnings("deprecation")
	public BaseFullScreenWindow(Context context) {
		super(context);
		this.context = context;
		mView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.base_full_screen_window, null);
		lbTitle = (TextView) mView.findViewById(R.id.lbTitle);
		vTitleSeperator = mView.findViewById(R.id.vTitleSeperator);
		

		this.setContentView(mView);

		/* 设置弹出窗体的背景 */
		this.setBackgroundDrawable(new ColorDrawable(0));

		/* 设置弹出窗体的动画效果 */
		this.setAnimationStyle(R.style.PopupAnimation);
		
		// The top of the visible display frame is taken as the status bar height; if the decor
		// view has not been laid out yet, its width and height read as 0.
		Rect rect = new Rect();
		// The cast needs the inflater context to be an Activity itself, unlike the ActivityUtils
		// lookup below.
		Activity activity = (Activity)mView.getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;

		Activity act = ActivityUtils.scanForActivity(mView.getContext());
		int w = act.getWindow().getDecorView().getWidth();
		int h = act.getWindow().getDecorView().getHeight();
		this.setWidth(w);
		// For example, a decor height of 1920 with a status bar of 72 gives a popup 1848 tall,
		// which fits exactly once it is shown at y = 72.
		this.setHeight(h - statusBarHeight);

		this.setFocusable(true);
		
		//关闭按钮
		btnClose = mView.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFullScreenWindow.this.dismiss();				
			}
		});

	}

	/**
	 * Called on every show; its result replaces whatever the content panel held.
	 */
	protected abstract View buildContentView();

	public void show(View parent) {

		FrameLayout contentView = (FrameLayout) mView.findViewById(R.id.panelContent);
		// Clearing first keeps one body only; without it, repeated show calls would stack bodies.
		contentView.removeAllViews();
		View v = buildContentView();
		contentView.addView(v);

		Rect rect = new Rect();
		Activity activity = (Activity)this.getContentView().getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		// NO_GRAVITY with y equal to the status bar height puts the top edge right under the
		// status bar.
		this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, statusBarHeight);
	}
	
	public void setTitle(String title){
		lbTitle.setText(title);
	}
	
	/**
	 * One visibility constant is applied to both the title and its separator, so they hide
	 * together.
	 */
	public void setTitleVisibility(int v){
		lbTitle.setVisibility(v);
		vTitleSeperator.setVisibility(v);
	}
	
	public void setBtnCloseVisibility(int v){
		btnClose.setVisibility(v);
	}
}
