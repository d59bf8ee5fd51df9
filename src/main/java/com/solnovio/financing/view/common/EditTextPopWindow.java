/*
 * Bottom-anchored input popup around a caller-supplied content view that is expected to hold
 * btnClose, outSideView, btnSend, lbName, txtNote and lbTitle. The close button and the
 * outSideView area both dismiss it. Sending is left to the caller through setSendClickListener and
 * getEditText. show anchors the popup at the bottom with a resize soft-input mode, and dismiss
 * also hides the keyboard.
 */
package com.solnovio.financing.view.common;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtils;

public class EditTextPopWindow extends PopupWindow {

	private View mView;
	private View outSideView;
	private TextView btnClose,lbName,btnSend,lbTitle;

	private EditText txtNote;

	public EditTextPopWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView,width,height,focusable);

		mView = contentView;

		/* 设置弹出窗体的背景 */
		this.setBackgroundDrawable(new ColorDrawable(0));

		/* 设置弹出窗体的动画效果 */
		this.setAnimationStyle(R.style.PopupAnimation);

		// Focus is forced on whatever the focusable argument was, so the EditText can take
		// keyboard input.
		this.setFocusable(true);
		
		//关闭按钮
		btnClose = (TextView)mView.findViewById(R.id.btnClose);
		// A btnClose or outSideView missing from the layout fails here with a
		// NullPointerException.
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EditTextPopWindow.this.dismiss();
			}
		}); 
		
		//空白区域关闭
		outSideView= mView.findViewById(R.id.outSideView);
		outSideView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditTextPopWindow.this.dismiss();
			}
		});	 
		
		//发送
		btnSend= (TextView)mView.findViewById(R.id.btnSend);
		
		//名字
		lbName=(TextView)mView.findViewById(R.id.lbName);
		
		txtNote=(EditText)mView.findViewById(R.id.txtNote);
		//标题
		lbTitle = (TextView)mView.findViewById(R.id.lbTitle);
		

		ViewUtils.onTouchStyleHelper(btnClose);
		ViewUtils.onTouchStyleHelper(btnSend);

		
		
	}
	/**
	 * Send has no default action; nothing happens on tap until this is called.
	 */
	public void setSendClickListener(View.OnClickListener onClick){
		btnSend.setOnClickListener(onClick);
	}
	public void setStartupName(String name) {
		
		lbName.setText(name);
		
	}
	public EditText getEditText() {
		return txtNote;
	}
	public TextView getClose(){
		return btnClose;
	}
	public void setLbName(String name) {
		
		lbName.setText(name);
		
	}
	public void setLbTitle(String title) {
		
		lbTitle.setText(title);
		
	}
	

	public void setEditTextHint(String hint) {

		txtNote.setHint(hint);
	}


	public void show(View parent) {
		this.setOutsideTouchable(true);
		/**
		 * 软键盘出现与消失自动改变this的位置
		 */
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}
	public void setBtnSendText(String title){
		btnSend.setText(title);
	}

	@Override
	public void dismiss() {	
		// The keyboard is hidden through the content view's context after the window has closed.
		super.dismiss();
		
		//关闭输入窗口
		ViewUtils.hideKeyboard(this.getContentView().getContext());
	}
}
