/*
 * Inflates the incubator apply panel into itself. setStartup stores the startup and attaches a
 * click listener to panelApply that only writes an error-level log entry; getViewType returns 1.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.view.startup.IStartupDetailItem;

public class IncubatorApply extends FrameLayout implements IStartupDetailItem{

	public IncubatorApply(Context context) {
		super(context);
		init();
	}

	public IncubatorApply(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IncubatorApply(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	private TextView apply;
	private Startup startup;
	private LinearLayout panelApply;
	private void init() {
		// The layout is inflated into this view, so the findViewById calls below search its
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.incubator_detail_apply, this);
		apply = (TextView) findViewById(R.id.incubator_apply);
		panelApply = (LinearLayout) findViewById(R.id.panelApply);
		
	}

	@Override
	public void setStartup(Startup startup) {
		this.startup = startup;
		// Each setStartup call installs a new listener, replacing the one set by the previous
		// call.
		panelApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("\u7533\u8bf7\u5165\u9a7b", "\u7533\u8bf7\u5165\u9a7b");
			}
		});
	}

	@Override
	public int getViewType() {
		return 1;
	}
}
