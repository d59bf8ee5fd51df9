/*
 * A grid cell for one Startup, with a rounded logo, a name, flags for free and invest camp offers,
 * and a check box. setStartup binds the data and switches the cell between a selectable check box
 * and an applied marker. Tapping the content opens the incubator detail screen. Tapping the check
 * panel toggles setChecked, which redraws the box and notifies the listener unless the startup's
 * camp is marked applied.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.incubator.IncubatorDetailActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class IncubatorGridItemView extends FrameLayout {
	
	private ImageView imgLogo;
	
	private TextView lbName;
	
	private View vFlagInvest;
	
	private View vFlagFree;
	
	private View checkBox;
	
	private View panelCheck;
	
	private View layout;
	
	private View btnApplied;
	
	public Startup startup;
	
	private boolean isChecked;
	
	private String mLogoUrl;
	
	/**
	 * One placeholder image covers loading, empty URLs and failures. Images are cached in memory
	 * and on disk and drawn with 5dp rounded corners.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder() .showImageOnLoading(R.drawable.img_nopic)
	.showImageForEmptyUri(R.drawable.img_nopic)
	.showImageOnFail(R.drawable.img_nopic)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.displayer(new RoundedBitmapDisplayer(ViewUtils.dp2px(5)))
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	
	private OnCheckedChangedListener onCheckedChangedListener;
	
	public IncubatorGridItemView(Context context) {
		super(context);
		init();
	}
	
	public IncubatorGridItemView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}
 	
	public IncubatorGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    init();
	}
	
	private void init() {
	    LayoutInflater.from(getContext()).inflate(R.layout.gridview_item, this);
	    
	    layout = findViewById(R.id.layout);
	    int width = ViewUtils.getScreenWidth();
	    // The width left over after three 100dp cells is split into eighths, one eighth on each
	    // side. Example: 1080px screen at 3x density gives 1080 − 900 = 180, and 180 / 8 = 22px
	    // per side.
	    int margin = width - ViewUtil.dip2px(getContext(), 100) * 3;
	    ViewUtil.setMargin(layout, margin / 8, 0, margin / 8, ViewUtil.dip2px(getContext(), 8));
	    imgLogo = (ImageView) findViewById(R.id.imgLogo);
	    lbName = (TextView) findViewById(R.id.lbName);
	    vFlagFree = findViewById(R.id.vFlagFree);
	    vFlagInvest = findViewById(R.id.vFlagInvest);
	    checkBox = findViewById(R.id.checkbox);
	    panelCheck = findViewById(R.id.panelCheckbox);
	    btnApplied = findViewById(R.id.btnApplied);
	    
	    isChecked = false;
	    
	    findViewById(R.id.panelContentItem).setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Passes whatever startup is held, which is null if the cell is tapped before
			// setStartup.
			IncubatorDetailActivity.showIncubator(getContext(), startup);
		    }
            });
	    
	    panelCheck.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    // The toggle goes through setChecked so the listener is notified.
		    setChecked(!isChecked);
		}
	    });
	    
	    setFocusable(true);
	    setClickable(true);
	    
	}
	
	public void setStartup(Startup startup) {
		this.startup = startup;
		String logoUrl = startup.logo;
		// The logo is reloaded only when its URL changes, so rebinding the same startup keeps the
		// image already shown.
		if (mLogoUrl == null || !mLogoUrl.equals(logoUrl)) {
			mLogoUrl = logoUrl;
			ImageLoader.getInstance().displayImage(MediaUtils.logom(logoUrl), imgLogo, displayImageOptions);
		}
		lbName.setText(startup.name);
		if (startup.camp != null) {
		    // Each flag shows only for a positive count and is GONE otherwise, so it leaves no
		    // gap.
		    vFlagFree.setVisibility(startup.camp.free > 0 ? View.VISIBLE : View.GONE);
		    vFlagInvest.setVisibility(startup.camp.invest > 0 ? View.VISIBLE : View.GONE);
		} else {
		    vFlagInvest.setVisibility(View.GONE);
		    vFlagFree.setVisibility(View.GONE);
		}
		if (startup.camp != null) {
			// An applied startup shows the applied marker instead of the check box and disables
			// the panel, so taps cannot toggle it. isChecked is not reset here and carries over
			// from any earlier binding.
			if (startup.camp.applied ) {
				checkBox.setVisibility(View.GONE);
				btnApplied.setVisibility(View.VISIBLE);
				panelCheck.setEnabled(false);
			} else {
				panelCheck.setEnabled(true);
				checkBox.setVisibility(View.VISIBLE);
				btnApplied.setVisibility(View.GONE);
			}
		} else {
		    panelCheck.setEnabled(true);
			checkBox.setVisibility(View.VISIBLE);
			btnApplied.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Re-runs setStartup with the startup already held, and does nothing when none is bound.
	 */
	private void resetData() {
		if (startup != null) {
			setStartup(startup);
		}
	}
	
	public void setChecked(boolean isChecked) {
		// The flag is stored even for an applied startup, but then the drawable is not changed and
		// the listener is not called.
		this.isChecked = isChecked;
		// A missing startup or camp counts as not applied, so the check box still toggles.
		if (startup == null || startup.camp == null || !startup.camp.applied ) {
			if( isChecked ){
				checkBox.setBackgroundResource(R.drawable.icon_checked);
			}else{
				checkBox.setBackgroundResource(R.drawable.icon_uncheck);
			}
			
			if (this.onCheckedChangedListener != null) {
				onCheckedChangedListener.onChanged(this, isChecked);
			}
		}
	}
	
	public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
		this.onCheckedChangedListener = onCheckedChangedListener;
	}
	
	public static interface OnCheckedChangedListener {
		public void onChanged(IncubatorGridItemView checkbox, boolean isChecked);
	}

}
