/*
 * Shows the header of an incubator detail screen as a custom FrameLayout that inflates its own
 * layout and fills it from a Startup. Each constructor calls init, which binds the child views,
 * hides the not-cooperating panel and wires a logo click that opens a full image. setStartup is
 * the data entry point: it stores the Startup for that click listener, reloads the logo only when
 * its key changes, and shows or hides the name, description, cost, capital, open-status and
 * location rows by null checks and flag values.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.startup.IStartupDetailItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class IncubatorDetailHeader  extends FrameLayout implements IStartupDetailItem {
	
	private ImageView imgLogo;
	
	private TextView lbName;    
	private TextView lbDesc;
	
	private LinearLayout panelCost;
	private TextView lbCost;
	private LinearLayout panelCapital;
	private TextView lbCapital;
	private LinearLayout panelOpen;
	private TextView lbOpen;
	private LinearLayout panelLocations;
	private TextView lbLocatDesc;
	
	private View panelNotCoop;
	
	/**
	 * Key of the logo last passed to the image loader; starting at null makes the first setStartup
	 * call always load.
	 */
	private String mLogo = null;
	
	/**
	 * Kept so the logo click listener can read the current logo key.
	 */
	private Startup startup;
	
	
	public IncubatorDetailHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public IncubatorDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public IncubatorDetailHeader(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Field initializers run before each constructor body, so these options exist by the time
	 * setStartup uses them; one placeholder covers loading, empty URI and failure, and corners are
	 * rounded by 5dp converted to pixels.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_nopic)
		.showImageForEmptyUri(R.drawable.img_nopic)
		.showImageOnFail(R.drawable.img_nopic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(ViewUtils.dp2px(5)))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.incubator_detail_header, this);
		imgLogo = (ImageView)findViewById(R.id.imgLogo);
		lbName = (TextView)findViewById(R.id.lbName);
		
		lbDesc = (TextView)findViewById(R.id.lbDesc);
		
		imgLogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the image path built by MediaUtils.picb, while the header itself shows the
				// path from MediaUtils.logos.
				SingleImageShowActivity.showImage(getContext(), MediaUtils.picb(startup.logo));
				
			}
		});
		
		panelCost = (LinearLayout)findViewById(R.id.panelCost);
		lbCost = (TextView)findViewById(R.id.lbCost);
		panelCapital = (LinearLayout)findViewById(R.id.panelCapital);
		lbCapital = (TextView)findViewById(R.id.lbCapital);
		panelOpen = (LinearLayout)findViewById(R.id.panelOpen);
		lbOpen = (TextView)findViewById(R.id.lbOpen);
		panelLocations = (LinearLayout)findViewById(R.id.panelLocation);
		lbLocatDesc = (TextView)findViewById(R.id.lbLocatDesc);
		
		panelNotCoop = findViewById(R.id.panelNotCoop);
		// Hidden by default until a caller passes true to setNoCoopVisible.
		panelNotCoop.setVisibility(GONE);
	}
	
	public void setNoCoopVisible(boolean bVisible){
		if(bVisible){
			panelNotCoop.setVisibility(VISIBLE);
		}
		else{
			panelNotCoop.setVisibility(GONE);
		}
	}
	@Override
	public int getViewType() {
		return 1;
	}
	
	@Override
	public void setStartup(Startup startup) {
		this.startup = startup;
		// If the new logo is null while mLogo is not, equals returns false, so the loader is
		// called and mLogo becomes null; the next call then loads again.
		if (mLogo == null || ! mLogo.equals(startup.logo)) {
			mLogo = startup.logo;
			ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), imgLogo, displayImageOptions);
		}
		
		// A null field hides its label; a non-null one is shown trimmed.
		if (startup.name != null) {
			lbName.setVisibility(View.VISIBLE);
			lbName.setText(startup.name.trim());
		}
		else{
			lbName.setVisibility(View.GONE);
		}
		
		if (startup.concept != null) {
			lbDesc.setVisibility(View.VISIBLE);
			lbDesc.setText(startup.concept.trim());
		}
		else{
			lbDesc.setVisibility(View.GONE);
		}
		
		// A missing camp hides the cost, capital and open panels together; the location panel is
		// handled separately below.
		if (startup.camp != null) {
			
			panelCost.setVisibility(View.VISIBLE);
			panelCapital.setVisibility(View.VISIBLE);
			panelOpen.setVisibility(View.VISIBLE);
			// A free flag of 1 wins over any cost text; otherwise an empty or null cost falls back
			// to a fixed label, and both paid cases use #ff8a65.
			if(startup.camp.free==1){
				lbCost.setText("免费");
				lbCost.setTextColor(Color.parseColor("#5fa1df"));
			}
			else{
				if(startup.camp.cost==null || startup.camp.cost.equals("")){
					lbCost.setText("收费");
				}
				else{
					lbCost.setText(startup.camp.cost);
				}
				lbCost.setTextColor(Color.parseColor("#ff8a65"));
			}
			// Capital text appears only when invest is 1 and capital is non-empty; every other
			// case shows the same fallback label in #61657f.
			if(startup.camp.invest==1){
				if(startup.camp.capital==null || startup.camp.capital.equals("")){
					lbCapital.setText("暂不提供投资");
					lbCapital.setTextColor(Color.parseColor("#61657f"));
				}
				else{
					lbCapital.setText(startup.camp.capital);
					lbCapital.setTextColor(Color.parseColor("#ff8a65"));
				}
			}
			else{
				lbCapital.setText("暂不提供投资");
				lbCapital.setTextColor(Color.parseColor("#61657f"));
			}
			
			if(startup.camp.open==1){
				lbOpen.setText("项目招募中");
				lbOpen.setTextColor(Color.parseColor("#44b549"));
			}
			else{
				lbOpen.setText("暂停招募");
				lbOpen.setTextColor(Color.parseColor("#ff8a65"));
			}
		}
		else{
			panelCost.setVisibility(View.GONE);
			panelCapital.setVisibility(View.GONE);
			panelOpen.setVisibility(View.GONE);
		}
		
		// Joins entries as residence name, two spaces, then detail (empty when null), with a
		// newline between entries and none after the last; for example, names A and B with details
		// "x" and null give "A  x\nB  ".
		String desc = "";
		if(startup.addrs!=null && startup.addrs.size()!=0){
			panelLocations.setVisibility(View.VISIBLE);
			
			for(int i=0;i<startup.addrs.size();i++){
				String detail = startup.addrs.get(i).detail == null ? "" : startup.addrs.get(i).detail;
				if(startup.addrs.size()==1){
					desc = desc + startup.addrs.get(i).residence.name+"  "+detail;
				}
				else{
					if(i==startup.addrs.size()-1){
						desc = desc + startup.addrs.get(i).residence.name+"  "+detail;
					}
					else{
						desc = desc + startup.addrs.get(i).residence.name+"  "+detail+"\n";
					}
				}
			}
			lbLocatDesc.setText(desc);
		}
		else{
			// The location text is not cleared here, so it keeps its last value while the panel
			// stays hidden.
			panelLocations.setVisibility(View.GONE);
		}
		
	}

}
