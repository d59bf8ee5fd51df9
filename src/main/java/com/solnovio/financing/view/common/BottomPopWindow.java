/*
 * Action-sheet popup with an optional title and description, up to four option rows and a cancel
 * button, all inflated by buildContentView. Because the parent constructor calls buildContentView,
 * every view field is set before any setter can run. Each setPanelBtnN sets one row's text, colour
 * (default #444455), visibility and click listener, and a null text hides that row. Divider line1
 * lies between rows 1 and 2, while line2 and line3 follow rows 3 and 4 on their own. The cancel
 * button dismisses unless setBtnCancel gives it another listener.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.R;

public class BottomPopWindow extends BaseSlideFromBottomPopWindow  {

	private ViewGroup contentView;
	private TextView lbTitle, lbDesc, txt1, txt2, txt3, txt4, btnCancel;
	private View panelBtn1, panelBtn2, panelBtn3, panelBtn4;
	private View line3, line1, line2;

	public BottomPopWindow(Context context) {
		super(context);
	}

	@Override
	protected ViewGroup buildContentView() {

		contentView = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.bottom_pop_window, null);
		
		
		lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
		lbDesc = (TextView) contentView.findViewById(R.id.lbDesc);
		
		panelBtn1 = contentView.findViewById(R.id.panelBtn1);
		panelBtn2 = contentView.findViewById(R.id.panelBtn2);
		panelBtn3 = contentView.findViewById(R.id.panelBtn3);
		panelBtn4 = contentView.findViewById(R.id.panelBtn4);

		txt1 = (TextView) contentView.findViewById(R.id.txt1);
		txt2 = (TextView) contentView.findViewById(R.id.txt2);
		txt3 = (TextView) contentView.findViewById(R.id.txt3);
		txt4 = (TextView) contentView.findViewById(R.id.txt4);

		btnCancel = (TextView) contentView.findViewById(R.id.btnCancel);
		
		line1 = contentView.findViewById(R.id.line1);
		line2 = contentView.findViewById(R.id.line2);
		line3 = contentView.findViewById(R.id.line3);
		
		// This is the default cancel action; setBtnCancel can replace it.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BottomPopWindow.this.dismiss();

			}
		});

		return contentView;
	}


	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse. Example:
	 * setPanelBtn1("Share", l, null) shows the row in #444455 and turns on line1 only if row 2 is
	 * already visible.
	 */
	public void setPanelBtn1(String text, View.OnClickListener onClickListener,String color) {


		txt1.setText(text);
		if(color==null){
			txt1.setTextColor(Color.parseColor("#444455"));
		}else{
			txt1.setTextColor(Color.parseColor(color));
		}


		if (text == null) {
			panelBtn1.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		} else {
			panelBtn1.setVisibility(View.VISIBLE);
			// The divider is switched on by whichever of rows 1 and 2 is set second: row 1 set
			// alone leaves line1 unchanged, and a later setPanelBtn2 sees row 1 visible and shows
			// it. Clearing either row hides line1.
			if (panelBtn2.getVisibility() == View.VISIBLE) {
				line1.setVisibility(View.VISIBLE);
			}
		}
		// The listener is attached even when the row is hidden.
		panelBtn1.setOnClickListener(onClickListener);
	}

	public void setPanelBtn2(String text, View.OnClickListener onClickListener,String color) {

		txt2.setText(text);
		if(color==null){
			txt2.setTextColor(Color.parseColor("#444455"));
		}else{
			txt2.setTextColor(Color.parseColor(color));
		}
		if (text == null) {
			panelBtn2.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		} else {
			panelBtn2.setVisibility(View.VISIBLE);
			if (panelBtn1.getVisibility() == View.VISIBLE) {
				line1.setVisibility(View.VISIBLE);
			}
		}
		panelBtn2.setOnClickListener(onClickListener);
	}

	public void setPanelBtn3(String text, View.OnClickListener onClickListener,String color) {

		txt3.setText(text);
		if(color==null){
			txt3.setTextColor(Color.parseColor("#444455"));
		}else{
			txt3.setTextColor(Color.parseColor(color));
		}
		if (text == null) {
			panelBtn3.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else {
			panelBtn3.setVisibility(View.VISIBLE);
			// line2 follows row 3 alone, whatever rows 1 and 2 show.
			line2.setVisibility(View.VISIBLE);
		}
		panelBtn3.setOnClickListener(onClickListener);
	}

	public void setPanelBtn4(String text, View.OnClickListener onClickListener,String color) {

		txt4.setText(text);
		if(color==null){
			txt4.setTextColor(Color.parseColor("#444455"));
		}else{
			txt4.setTextColor(Color.parseColor(color));
		}
		if (text == null) {
			panelBtn4.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		} else {
			panelBtn4.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
		}
		panelBtn4.setOnClickListener(onClickListener);
	}
	
	public void setBtnCancel(String text, View.OnClickListener onClickListener){
		btnCancel.setText(text);
		// A null listener puts back the default dismiss action.
		if(onClickListener==null){
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BottomPopWindow.this.dismiss();
				}
			});
		}else{
			btnCancel.setOnClickListener(onClickListener);
		}
		
	}
	public void setLbTitle(boolean Visible,String text){
		// The text is set even when the title is hidden.
		lbTitle.setText(text);
		if(Visible==true){
			lbTitle.setVisibility(View.VISIBLE);
		
		}else{
			lbTitle.setVisibility(View.GONE);
		}
		
	}
	public void setLbDesc(boolean Visible,String text){
		lbDesc.setText(text);
		if(Visible==true){
			lbDesc.setVisibility(View.VISIBLE);
		
		}else{
			lbDesc.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Goes through the animated dismiss of the parent class.
	 */
	public void setDismiss(){
		this.dismiss();
	}

}
