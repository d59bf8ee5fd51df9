/*
 * Shows an organization's introduction text in a collapsible text view, and hides the whole panel
 * when there is none. setStartup trims the Startup's product text and picks between the two
 * states.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.incubator.ExpandableTextView;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.view.startup.IStartupDetailItem;

public class InvestorOrgsIntro extends FrameLayout implements IStartupDetailItem {
	private ExpandableTextView lbIntro;
	private Startup startup;
	private View panelIntro;
	
	public InvestorOrgsIntro(Context context) {
		super(context);
		init();
	}

	public InvestorOrgsIntro(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvestorOrgsIntro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.investor_orgs_detail_intro, this);
		lbIntro = (ExpandableTextView)findViewById(R.id.lbIntro);
		panelIntro = findViewById(R.id.panelIntro);
	}
	
	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public void setStartup(Startup startup) {
		this.startup = startup;
		// A null product is treated like blank text, so the panel hides for null, empty or
		// whitespace-only values.
		String webUrl = startup.product == null ? "" : startup.product.trim();
		if (TextUtils.isEmpty(webUrl)) {
			panelIntro.setVisibility(View.GONE);
		} else {
			panelIntro.setVisibility(View.VISIBLE);
			// A fresh collapse map at position 0 means the collapse state is not kept across
			// setStartup calls.
			SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();
			lbIntro.setText(webUrl, mCollapsedStatus, 0);
		}
	}
}
