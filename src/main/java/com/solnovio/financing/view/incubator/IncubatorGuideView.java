/*
 * Inflates the incubator guide layout into a frame, and removes this frame from its parent when
 * the confirm view is tapped.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnovio.financing.R;

public class IncubatorGuideView extends FrameLayout {

	private View contentView;

	public IncubatorGuideView(Context context) {
		super(context, null);
		init();
	}

	private void init() {
		contentView = View.inflate(getContext(),R.layout.guide_incubator,null);

		contentView.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parent is looked up on each tap, so a tap after removal does nothing.
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null){
					parent.removeView(IncubatorGuideView.this);
				}
			}
		});
		this.addView(contentView);
	}
}
