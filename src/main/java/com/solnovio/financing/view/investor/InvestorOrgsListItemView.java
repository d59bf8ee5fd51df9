/*
 * Renders one organization row in the list, with a round logo, name, member count and case
 * summary, and opens the detail screen when tapped. setStartup fills the widgets from a Startup
 * and keeps it for the click handler, so a row can be reused for another item by calling
 * setStartup again. The click handler also resets a configuration flag before opening the detail
 * screen.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorOrgsDetailActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.EnumsUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InvestorOrgsListItemView extends FrameLayout {

	private ImageView imgLogo;

	private TextView lbName, lbIsApply;
	private TextView lbCaseCount;
	private TextView lbMemberCount;
	/**
	 * Each row builds its own options. The logo load waits 200 ms, one placeholder covers loading,
	 * an empty URI and failure, and images are cached in memory and on disk.
	 */
	DisplayImageOptions logoDisplayOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_head_loading)
			.showImageForEmptyUri(R.drawable.icon_default_head_loading)
			.showImageOnFail(R.drawable.icon_default_head_loading)
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer(1, Color.parseColor("#d0d0d0"))).delayBeforeLoading(200).build();
	/**
	 * Last logo value loaded, so a reused row showing the same logo skips the reload.
	 */
	private String mLogoUrl;
	private View panelContent;
	public Startup startup;
	public BaseAdapter adapter;

	public InvestorOrgsListItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public InvestorOrgsListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvestorOrgsListItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.investororgs_list_item_view, this);

		panelContent = findViewById(R.id.panelContent);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);

		lbName = (TextView) findViewById(R.id.lbName);
		lbMemberCount = (TextView) findViewById(R.id.lbMemberCount);
		lbCaseCount = (TextView) findViewById(R.id.lbCaseCount);
		lbIsApply = (TextView) findViewById(R.id.lbIsApply);

		findViewById(R.id.panelContentItem).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When "new_hideStartup" is true, the handler stores this organization's id under
				// "temp_hasViewStartup" and sets the flag to false before opening the detail
				// screen. It relies on setStartup having run first.
				Startup stt = startup;
				if (stt != null && ConfigUtil.getBooleanConfig("new_hideStartup", false)) {
					ConfigUtil.setConfig("temp_hasViewStartup", stt.id, false);
					ConfigUtil.setConfig("new_hideStartup", false, true);
				}
				InvestorOrgsDetailActivity.showInvestorOrgs(getContext(), stt.id, stt);
			}
		});
		setFocusable(true);
		setClickable(true);
	}

	public void setStartup(Startup startup) {
		this.startup = startup;
		String logoUrl = startup.logo;
		if (mLogoUrl == null || !mLogoUrl.equals(logoUrl)) {
			mLogoUrl = logoUrl;
			ImageLoader.getInstance().displayImage(MediaUtils.logom(logoUrl),
					imgLogo, logoDisplayOption);
		}

		lbName.setText(startup.name);
		
		// A zero count shows fixed placeholder text in italic, and any other count shows the
		// number followed by a suffix in normal style. Both branches set visibility and typeface,
		// so a reused row never keeps the previous item's style.
		if(startup.memberCount==0){
			lbMemberCount.setVisibility(View.VISIBLE);
			lbMemberCount.setText("暂无成员入驻");
			lbMemberCount.setTypeface(Typeface.MONOSPACE,Typeface.ITALIC);
		}else{
			lbMemberCount.setVisibility(View.VISIBLE);
			lbMemberCount.setText(startup.memberCount+"名成员入驻");
			lbMemberCount.setTypeface(Typeface.MONOSPACE,Typeface.NORMAL);
		}
		
		// A zero portfolio count shows placeholder text in italic; otherwise the Startup's
		// portfolioSummary text is shown as given.
		if(startup.portfolioCount==0){
			lbCaseCount.setVisibility(View.VISIBLE);
			lbCaseCount.setText("暂无投资案例");
			lbCaseCount.setTypeface(Typeface.MONOSPACE,Typeface.ITALIC);
		}else{
			lbCaseCount.setVisibility(View.VISIBLE);
			lbCaseCount.setText(startup.portfolioSummary);
			lbCaseCount.setTypeface(Typeface.MONOSPACE,Typeface.NORMAL);
		}
		
		

		// Joins the residence name, the fund stage label and the stage description with a grey
		// HTML separator. The separator is added only when text is already present. For example, a
		// null residence with both stages set gives "label<sep>desc" with no leading separator.
		StringBuilder sbTags = new StringBuilder();
		if (startup.residence != null) {
			sbTags.append(startup.residence.name);
		}

		if (startup.fundStage!=null) {
			if (sbTags.length() > 0) {
				sbTags.append("<font color=\"#c0c0c0\"> / </font>");
			}
			// A null mapping for the fund stage appends an empty string.
			sbTags.append("" + (EnumsUtils.getValueFromFundStage(startup.fundStage)==null ? "" : EnumsUtils.getValueFromFundStage(startup.fundStage) ));
		}

		if (startup.stage != null) {
			if (sbTags.length() > 0) {
				sbTags.append("<font color=\"#c0c0c0\"> / </font>");
			}
			sbTags.append(startup.stage.desc);
		}

	}

}
