/*
 * Shows an organization's logo, name and market tags at the top of a detail screen, filled through
 * the IStartupDetailItem setStartup call. init inflates the layout, hides the non-cooperation
 * panel by default and makes the logo open a full-size image. setNoCoopVisible lets the owner show
 * that panel later. setStartup stores the Startup that the logo tap reads, so it must run before a
 * tap can work.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.TagsUtils;
import com.solnovio.financing.view.startup.IStartupDetailItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InvestorOrgsDetailHeader extends FrameLayout implements
		IStartupDetailItem {
	private ImageView imgLogo;
	private TextView lbName, lbDesc;
	/**
	 * Last logo value loaded, used to skip reloading the same image on repeated setStartup calls.
	 */
	private String mLogo = null;
	private Startup startup;
	private View panelNotCoop;

	public InvestorOrgsDetailHeader(Context context) {
		super(context);
		init();
	}

	public InvestorOrgsDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvestorOrgsDetailHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.investor_orgs_detail_header, this);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		lbName = (TextView) findViewById(R.id.lbName);
		lbDesc = (TextView) findViewById(R.id.lbDesc);

		imgLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field assigned in setStartup, so this handler relies on setStartup
				// having run first.
				SingleImageShowActivity.showImage(getContext(),
						MediaUtils.picb(startup.logo));
			}

		});
		panelNotCoop = findViewById(R.id.panelNotCoop);
		panelNotCoop.setVisibility(View.GONE);
	}
	
	public void setNoCoopVisible(boolean flag) {
		if(flag){
			panelNotCoop.setVisibility(View.VISIBLE);
		}else{
			panelNotCoop.setVisibility(View.GONE);
		}
	}

	@Override
	public int getViewType() {
		// Reports view type 1, the same value InvestorOrgsIntro returns.
		return 1;
	}

	@Override
	public void setStartup(Startup startup) {
		this.startup = startup;
		// A null logo leaves mLogo null, so every call with such a Startup starts the load again.
		// A changed logo replaces the image, and an unchanged one is left alone.
		if (mLogo == null || !mLogo.equals(startup.logo)) {
			mLogo = startup.logo;
			DisplayImageOptions options = getStartupDetailActionBgOptions();
			ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo),
					imgLogo, options);
		}

		// A null name hides the label instead of showing empty text; any other name is shown
		// trimmed.
		if (startup.name != null) {
			lbName.setText(startup.name.trim());
			lbName.setVisibility(View.VISIBLE);
		} else {
			lbName.setVisibility(View.GONE);
		}

		String desc = "";

		// Market tags joined with "/"
		List<Tag> tags = TagsUtils.filterTagBytType(startup.tags, Const.TagType.Market);
		if (tags != null && tags.size() > 0) {
			for (Tag tag : tags) {
				desc += tag.name + "/";
			}
			// Drops the trailing slash, so tags "A" and "B" build "A/B/" and become "A/B". With no
			// market tags, desc stays empty and the label is cleared.
			desc = desc.substring(0, desc.length() - 1);
		}
		lbDesc.setText(desc);
	}
	
	/**
	 * Builds new options on every call. One placeholder drawable covers loading, an empty URI and
	 * failure, images are cached in memory and on disk, and they are drawn through
	 * CircleBitmapDisplayer.
	 */
	public DisplayImageOptions getStartupDetailActionBgOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_head_loading)
				.showImageForEmptyUri(R.drawable.icon_default_head_loading)
				.showImageOnFail(R.drawable.icon_default_head_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer(1, Color.parseColor("#ffdddddd")))
				.build();
	}
}
