/*
 * Hosts a three-page ViewPager of investor lists with a tab indicator. MAdapter builds the pages:
 * position 0 is a hot list, 1 is a single shared match fragment, and 2 is a connection list or,
 * depending on login and contact upload, a placeholder fragment. refresh sets flag and notifies
 * the adapter and the indicator. From then on getItemPosition reports POSITION_NONE, so the pager
 * re-instantiates pages, and instantiateItem swaps page 2 for a fresh connection list.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.fragment.investor.InvestorListFragment;
import com.solnovio.financing.fragment.investor.InvestorMatchFragment;
import com.solnovio.financing.fragment.investor.InvestorRelationLoginFragment;
import com.solnovio.financing.fragment.investor.InvestorRelationNotActiveFragment;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.RelationService;
import com.solnovio.financing.utils.ActivityUtils;

public class InvestorListTab extends FrameLayout {
	public InvestorListTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InvestorListTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvestorListTab(Context context) {
		super(context);
		init();
	}

	private ViewPager viewPagerInvestors;
	private PageIndicatorInvestorTab pageIndicatorInvestor;
	InvestorMatchFragment investorMatchFragment;

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.investor_list_tab,
				this);

		viewPagerInvestors = (ViewPager) findViewById(R.id.viewPagerInvestors);
		pageIndicatorInvestor = (PageIndicatorInvestorTab) findViewById(R.id.pageIndicatorInvestors);

		// The context must resolve to a BaseActivity because the adapter needs its support
		// FragmentManager; any other host fails at this cast.
		BaseActivity activity = (BaseActivity) ActivityUtils
				.scanForActivity(getContext());
		mAdapter = new MAdapter(activity.getSupportFragmentManager());
		viewPagerInvestors.setAdapter(mAdapter);
		pageIndicatorInvestor.setViewPager(viewPagerInvestors);
	}
	 /**
	  * Nothing in this class sets it back to false, so after the first refresh every later data
	  * change recreates the pages.
	  */
	 boolean flag = false;
	public void refresh(){
		flag = true;
		mAdapter.notifyDataSetChanged();
		pageIndicatorInvestor.notifyDataSetChanged();
	}
	private MAdapter mAdapter;

	public class MAdapter extends FragmentPagerAdapter {

		FragmentManager 	fm;
		public MAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			String fragmentTag = fragment.getTag();
			// Once refreshed, the fragment returned for page 2 is removed, even a restored login
			// or not-active placeholder. A new connection list is then added under the same tag,
			// so FragmentPagerAdapter's later lookups by tag find the new one.
			if (flag && position == 2) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				fragment = new InvestorListFragment();
				Bundle arguments = new Bundle();
				arguments.putBoolean("strFilter", false);
				arguments.putString("strFilter", "/investors_list/All?connected=1");
				fragment.setArguments(arguments);

				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				// commitAllowingStateLoss lets this transaction run even after the activity has
				// saved its state.
				ft.commitAllowingStateLoss();
			}
			return fragment;

		}

		@Override
		public Fragment getItem(int position) {

			// Page 2 depends on account state. Not logged in gives the login prompt; logged in
			// without uploaded contacts gives the not-active prompt; otherwise it falls through to
			// the connection list.
			if(!AccountService.getInstance().isAuthed()){
				if(position == 2){
					return new InvestorRelationLoginFragment();
				}
			}else{
				if(!RelationService.getInstance().isUploadContacts() && position == 2){
					return new InvestorRelationNotActiveFragment();
				}
			}
			
			Fragment fragment;

			if (position == 1) {
				// Created once and reused, keeping its show-all callback, which moves the
				// indicator to page 0.
				if (investorMatchFragment == null) {
					investorMatchFragment = new InvestorMatchFragment();
					investorMatchFragment
							.setOnClickBtnShowAllInvestor(new OnClickListener() {
								@Override
								public void onClick(View v) {
									pageIndicatorInvestor.setCurrentItem(0);
								}
							});
				}

				fragment = investorMatchFragment;
			} else {
				fragment = new InvestorListFragment();
				Bundle arguments = new Bundle();
				arguments.putBoolean("strFilter", false);
				// Position 0 loads the Hot path and 2 the connected list. Position 1 is handled
				// above and getCount is 3, so the default branch is never reached.
				switch (position) {
				case 0:
					arguments.putString("strFilter", "/investors_list/Hot");
					break;
				case 2:
					arguments.putString("strFilter", "/investors_list/All?connected=1");
					break;
				default:
					break;
				}
				fragment.setArguments(arguments);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (position) {
			case 0:
				title = "全部";
				break;
			case 1:
				title = "推荐";
				break;
			case 2:
				title = "人脉";
				break;
			}
			return title;
		}

		@Override
		public int getItemPosition(Object object) {
			// Before any refresh the default behaviour keeps existing pages; afterwards every page
			// is treated as changed.
			return flag?POSITION_NONE:super.getItemPosition(object);
		}
	}
}
