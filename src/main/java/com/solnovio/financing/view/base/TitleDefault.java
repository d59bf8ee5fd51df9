/*
 * Title bar that inflates R.layout.title into itself and wires its back button, title text and a
 * right-side button that shows either a text label or an icon. The back button finishes the
 * hosting Activity unless setOnBackListener replaces its listener.
 */
package com.solnovio.financing.view.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtils;

public class TitleDefault extends FrameLayout {
	private View mContentView;
	private View btnBack;
	private View.OnClickListener onBackListener;
	private View panelRightButton;
	private View vRightIcon;

	public TextView lbRightButton;

	public TitleDefault(Context context) {
		super(context);
		initChildrenView();
	}

	public TitleDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildrenView();
	}

	public TitleDefault(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChildrenView();
	}

	/**
	 * Inflating with this as root attaches the layout and returns this view, so later lookups
	 * search the bar's own children.
	 */
	public View initChildrenView() {
		mContentView = (LayoutInflater.from(getContext()).inflate(
				R.layout.title, this));

		btnBack = mContentView.findViewById(R.id.btn_back);
		panelRightButton = mContentView.findViewById(R.id.panelRightButton);
		lbRightButton = (TextView) mContentView
				.findViewById(R.id.lbRightButton);
		vRightIcon = mContentView.findViewById(R.id.vRightIcon);

		// Default back action; the context must be an Activity for this cast.
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});

		ViewUtils.onTouchStyleHelper(vRightIcon);
		ViewUtils.onTouchStyleHelper(btnBack);
		ViewUtils.onTouchStyleHelper(panelRightButton);
		return mContentView;
	}

	public void setTitle(String title) {
		if (mContentView != null) {
			TextView txtTitle = (TextView) mContentView
					.findViewById(R.id.txt_title);
			txtTitle.setText(title);
		}
	}

	public String getTitle() {
		if (mContentView != null) {
			TextView txtTitle = (TextView) mContentView
					.findViewById(R.id.txt_title);
			return txtTitle.getText().toString();
		}
		return "";
	}

	/**
	 * INVISIBLE still reserves the button's space in the layout.
	 */
	public void setBackInvisible() {
		this.btnBack.setVisibility(View.INVISIBLE);
	}

	public void setOnBackListener(View.OnClickListener onBackListener) {
		this.btnBack.setOnClickListener(onBackListener);
	}

	/**
	 * Hides the icon first. Non-empty text shows the panel with that label and listener, while
	 * null or empty text hides the panel and clears its listener.
	 */
	public void setRightButton(String text, View.OnClickListener onClickListener) {
		vRightIcon.setVisibility(View.INVISIBLE);
		if (text != null && text.length() != 0) {
			panelRightButton.setVisibility(View.VISIBLE);
			lbRightButton.setText(text == null ? "" : text);
			panelRightButton.setOnClickListener(onClickListener);
		} else {
			panelRightButton.setVisibility(View.INVISIBLE);
			panelRightButton.setOnClickListener(null);
		}
	}

	/**
	 * Clears the label. A positive resource id shows the panel and icon with the listener on both,
	 * while zero or a negative id hides the panel and clears its listener.
	 */
	public void setRightButton(int iconRes,
			View.OnClickListener onClickListener) {
		lbRightButton.setText("");
		if (iconRes > 0) {
			panelRightButton.setVisibility(View.VISIBLE);
			vRightIcon.setVisibility(View.VISIBLE);
			vRightIcon.setBackgroundResource(iconRes);
			panelRightButton.setOnClickListener(onClickListener);
			vRightIcon.setOnClickListener(onClickListener);
		} else {
			panelRightButton.setVisibility(View.INVISIBLE);
			panelRightButton.setOnClickListener(null);
		}
	}

	/**
	 * Changes only the label, leaving visibility and listeners as they are.
	 */
	public void setRightButtonText(String text) {
		lbRightButton.setText(text);
	}
}
