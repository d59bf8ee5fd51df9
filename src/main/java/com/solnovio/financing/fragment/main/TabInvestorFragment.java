/*
 * Keeps one inflated investor tab view for the fragment's whole life and hands it back on each
 * onCreateView, so the tab's state survives view recreation. On the first call it wires the
 * title-bar search and back buttons and adds the investor list to the content panel. While
 * RelationService reports that contacts are not uploaded, a broadcast receiver refreshes the list
 * shortly after each matching broadcast. onCreateView registers that receiver and onDestroyView
 * unregisters it, so the two must stay paired.
 */
package com.solnovio.financing.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorSearchActivity;
import com.solnovio.financing.service.RelationService;
import com.solnovio.financing.view.investor.InvestorListTab;
import com.solnovio.financing.view.investor.InvestorOrganizationView;

public class TabInvestorFragment extends Fragment {

	/**
	 * Stays set after the first inflate; later onCreateView calls return this same view instead of
	 * inflating again.
	 */
	private View contentView;
	private FrameLayout panelContent;
	private InvestorListTab investorListTab;
	private InvestorOrganizationView investorOrganizationView;
	private View btnTitleSearch;
	private View panelTitleBack;
	private BroadcastReceiver updateReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (contentView != null) {
			// A reused view must be detached from its old container before it is returned, because
			// a View that already has a parent cannot be added to another one.
			ViewGroup mParent = (ViewGroup)contentView.getParent();
			if (mParent != null)
				mParent.removeView(contentView);
			
			// The receiver is unregistered in onDestroyView, so it is registered again here
			if (!RelationService.getInstance().isUploadContacts()) {
				this.registUpdateReceiver();
			}
			
		} else {
			// Inflated with a null root, so the root's own layout attributes are not resolved
			// against any container.
			contentView = inflater.inflate(R.layout.tab_investor_fragment, null);
			
			panelContent = (FrameLayout)contentView.findViewById(R.id.panelContent);
			btnTitleSearch = contentView.findViewById(R.id.btnTitleSearch);
			panelTitleBack = contentView.findViewById(R.id.panelTitleBack);
			
			btnTitleSearch.setOnClickListener(onClickBtnTitleSearch);
			panelTitleBack.setOnClickListener(onClickPanelTitleBack);
			
			this.showInvestors();
			
			// Refresh the investor list once contacts have been uploaded
			if (!RelationService.getInstance().isUploadContacts()) {
				this.registUpdateReceiver();
			}
		}

		return contentView;
	}
	
	View.OnClickListener onClickBtnTitleSearch = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), InvestorSearchActivity.class);
			startActivity(intent);
		}
	};
    
    View.OnClickListener onClickPanelTitleBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
    
	/**
	 * Creates the organization view on first use and shows it in place of the investor list.
	 */
	private void showOrgs() {
		if (investorOrganizationView == null) {
			investorOrganizationView = new InvestorOrganizationView(getActivity());
			panelContent.addView(investorOrganizationView);
			
			// getLayoutParams is non-null here only because addView has just assigned default
			// params to the child.
			investorOrganizationView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			investorOrganizationView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		} 
		if (investorListTab != null) {
			investorListTab.setVisibility(View.GONE);
		}
		investorOrganizationView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds the list tab once; later calls find it set and do nothing. No layout params are set, so
	 * it keeps the panel's defaults.
	 */
	private void showInvestors() {
		if (investorListTab == null) {
			investorListTab = new InvestorListTab(getActivity());
			panelContent.addView(investorListTab);
		}
	}
	
	Handler handler = new Handler();
	/**
	 * The receiver object is reused if it already exists, and it is recreated only after
	 * onDestroyView clears it. Registration is skipped when the fragment has no activity.
	 */
	private void registUpdateReceiver() {
		if (updateReceiver == null) {
			updateReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The refresh runs 200 ms after the broadcast, and only if the list tab has
					// been created.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (investorListTab != null) {
								investorListTab.refresh();
							}							
						}
					}, 200);
					
				}
			};
		}
		if (this.getActivity() != null)
			this.getActivity().registerReceiver(updateReceiver, new IntentFilter("com.solnovio.financing.broadcast.HideUploadRelationGuide"));
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The field is cleared only after a successful unregister, so the next
		// registUpdateReceiver builds a new receiver. If there is no activity, the old reference
		// is kept.
		if (updateReceiver != null) {
			if (this.getActivity() != null) {
				this.getActivity().unregisterReceiver(updateReceiver);
				updateReceiver = null;
			}
		}
	}
}
