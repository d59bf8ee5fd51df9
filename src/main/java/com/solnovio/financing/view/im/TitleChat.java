/*
 * Chat screen title bar. It inflates title_chat into itself and exposes the title, subtitle, back
 * button and info button as public fields for the screen to fill and wire.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;

public class TitleChat extends FrameLayout {

	public TitleChat(Context context) {
		super(context);
		init();
	}

	public TitleChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleChat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	
	public TextView lbTitle;
	public TextView lbSubTitle;
	public View btnBack;
	public View btnTaInfo;
	
	/**
	 * Every constructor calls this. Calling it again would inflate and attach a second copy of the
	 * layout.
	 */
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.title_chat, this);
		lbTitle = (TextView) findViewById(R.id.lbTitle);
		lbSubTitle = (TextView) findViewById(R.id.lbSubTitle);
		btnBack = findViewById(R.id.btn_ll_back);
		btnTaInfo = findViewById(R.id.btn_ta_info);
	}
	
}
