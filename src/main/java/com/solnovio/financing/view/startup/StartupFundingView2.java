/*
 * Shows a startup's fundraising progress, or a notice that funding details are restricted to a
 * higher access level. setStartup is the entry point. When the startup is funding and carries a
 * raising, it draws that raising right away through showRaising. It then asks the server once for
 * the full raising through loadRaisingDetail and redraws when the reply arrives. The raising field
 * is shared by the drawing code and by the click that opens the full list of fund records.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.startup.StartupFundRecordsListActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.Raising;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetFundRecordReq;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.google.gson.JsonElement;

import java.text.DecimalFormat;

public class StartupFundingView2 extends FrameLayout implements IStartupDetailItem {
	private Startup startup;
	private Raising raising;
	private TextView lbMinAmount;
	private TextView lbAmount;
	private TextView lbRaised;
	private TextView lbProgress;
	private TextView lbInvestorsTitle;
	private TextView lbAllFundRecords;
	private ProgressBar pgsRaised;
	private View panelInvestors;
	private LinearLayout panelInvestorContainer;
	/**
	 * Set by loadRaisingDetail before its request is sent. Once it is true, setStartup only stores
	 * the startup and leaves the panels alone. So each view instance sends at most one detail
	 * request.
	 */
	private boolean hasLoadRaisingDetail = false;
	private TextView lbFundError;
	private View panelFundError;
	private View panelFundInfo;
	public StartupFundingView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public StartupFundingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StartupFundingView2(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.startup_detail_funding_2, this);
		lbMinAmount = (TextView) findViewById(R.id.lbMinAmount);
		lbAmount = (TextView) findViewById(R.id.lbAmount);
		lbRaised = (TextView) findViewById(R.id.lbRaised);
		lbProgress = (TextView) findViewById(R.id.lbProgress);
		lbInvestorsTitle = (TextView) findViewById(R.id.lbInvestorsTitle);
		lbAllFundRecords = (TextView) findViewById(R.id.lbAllFundRecords);
		pgsRaised = (ProgressBar) findViewById(R.id.pgsRaised);
		panelInvestors = findViewById(R.id.panelInvestors);
		panelInvestorContainer = (LinearLayout) findViewById(R.id.panelInvestorsContainer);
		lbFundError = (TextView) findViewById(R.id.lbFundError);
		panelFundError = findViewById(R.id.panelFundError);
		panelFundInfo = findViewById(R.id.panelFundInfo);
		lbAllFundRecords.setVisibility(GONE);
		panelFundError.setVisibility(GONE);
		panelFundInfo.setVisibility(GONE);
		// Reads startup.pfund. This panel is only made visible inside setStartup, after the
		// startup field has been assigned.
		panelFundError.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogConfirm.showStartInvestorAudit(getContext(), startup.pfund);
			}
		});
		
		lbAllFundRecords.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current raising as JSON. After a successful detail load, this is the
				// server's version rather than the one embedded in the startup.
				Intent intent = new Intent(getContext(), StartupFundRecordsListActivity.class);
				intent.putExtra("raising", GSONUtil.getGsonInstence().toJson(raising));
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public void setStartup(Startup startup) {
		this.startup = startup;
		if (!hasLoadRaisingDetail) {
			// Only a startup in the Funding state can show either panel; in any other state both
			// are hidden.
			if (startup.fundState == Const.FundState.Funding) {
				int myLevel = AccountService.getInstance().getMyLevel();
				// An embedded raising is drawn at once and then refreshed from the server. Without
				// one, the access notice appears only when the user's level is below pfund.
				// Otherwise both panels keep their current visibility, which is hidden after init.
				if (startup.raising != null) {
					panelFundError.setVisibility(GONE);
					panelFundInfo.setVisibility(VISIBLE);
					raising = startup.raising;
					showRaising();
					loadRaisingDetail(startup.id, raising.raisingId);
				} else if (myLevel < startup.pfund) {
					panelFundError.setVisibility(VISIBLE);
					panelFundInfo.setVisibility(GONE);
					// Only pfund values 2 and 1 set a notice text; any other value leaves
					// lbFundError's text as it was.
					if (startup.pfund == 2) {
						lbFundError.setText("投资机构可见");
					} else if (startup.pfund == 1){
						lbFundError.setText("投资人可见");
					}
				}
			} else {
				panelFundError.setVisibility(GONE);
				panelFundInfo.setVisibility(GONE);
			}
		}
	}

	private void showRaising() {
		// Can be called twice per view: once with the embedded raising and once with the server
		// reply.
		if (raising == null) {
			Log.e("StartupFundingView", "the startup's raising is null");
			return;
		}
		// Example: an amount of 2000000 gives 2000000 × 0.025 / 10000 = 5, shown as "5万". The
		// "#.#" pattern keeps at most one decimal, so 12.34 shows as "12.3万".
		double minAmount = raising.amount * 0.025 / 10000;
		lbMinAmount.setText(new DecimalFormat("#.#万").format(minAmount));
		lbAmount.setText(new DecimalFormat("#.#万").format(raising.amount / 10000));
		lbRaised.setText(new DecimalFormat("#.#万").format(raising.raised / 10000));
		// Example: 500000 raised of 2000000 gives 0.25, shown as "25%", and a progress value of
		// 25. The bar is hidden when the truncated percentage is 0, for instance at a ratio of
		// 0.004.
		lbProgress.setText(new DecimalFormat("#.#%").format((float)raising.raised / raising.amount));
		int progress = (int)((float)raising.raised / raising.amount * 100);
		if (progress > 0) {
			pgsRaised.setVisibility(VISIBLE);
			pgsRaised.setProgress(progress);
		} else {
			pgsRaised.setVisibility(GONE);
		}
		if (raising.investors == 0) {
			panelInvestors.setVisibility(GONE);
			lbAllFundRecords.setVisibility(GONE);
		} else {
			panelInvestors.setVisibility(VISIBLE);
			lbInvestorsTitle.setText("本轮投资人(" + raising.investors + "人)");
			// Clearing first stops the second showRaising call from stacking a duplicate row. Only
			// the first record is shown, and the link to the full list appears only when more than
			// one record exists.
			panelInvestorContainer.removeAllViews();
			if (raising.records != null && raising.records.size() > 0) {
				FundRecord record = raising.records.get(0);
				StartupFundRecordView item = new StartupFundRecordView(getContext());
				panelInvestorContainer.addView(item);
				item.setFundRecord(record);
				item.showAsSingle();
				if (raising.records.size() > 1) {
					lbAllFundRecords.setVisibility(VISIBLE);
				} else {
					lbAllFundRecords.setVisibility(GONE);
				}
			}
		}
	}

	private void loadRaisingDetail(long startupId, String raisingId) {
		if (hasLoadRaisingDetail)
			return;
		// The flag is set before the request rather than on success, so a failed request is never
		// repeated by this view.
		hasLoadRaisingDetail = true;
		GetFundRecordReq req = new GetFundRecordReq();
		req.startupId = startupId;
		req.raisingId = raisingId;
		NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(getContext()) {

			@Override
			public boolean onSuccessJson(JsonElement response) {
				Raising raising = GSONUtil.getGsonInstence().fromJson(response, Raising.class);
				// A null parse result leaves the previously drawn raising on screen.
				if (raising != null) {
					StartupFundingView2.this.raising = raising;
					showRaising();
				}
				return false;
			}
			
		});
	}

}
