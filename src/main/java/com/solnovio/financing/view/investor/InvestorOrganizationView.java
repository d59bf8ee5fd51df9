/*
 * Hosts a two-page ViewPager of investor organization fragments with a tab indicator, and builds
 * all of it when the view is constructed. init inflates the layout into this view. It then
 * attaches a FragmentPagerAdapter that uses the enclosing activity's support FragmentManager, and
 * binds the indicator to the pager. The adapter keeps its two fragments in this view's fields, and
 * the second fragment's button turns the indicator back to the first page.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.utils.ActivityUtils;

public class InvestorOrganizationView extends FrameLayout {
	private ViewGroup contentView;
	private ViewPager viewPagerOrganization;
	private PageIndicatorInvestorTab pageIndicatorOrganization;
	private MyAdapter mAdapterOrganization;

	/**
	 * Created lazily by the adapter and reused on later getItem calls, so each page position maps
	 * to one fragment instance per view.
	 */
	InvestorOrgsListFragment listFragment;
	InvestorOrgsRecommendFragment recommendFragment;

	public InvestorOrganizationView(Context context) {
		super(context);
		init();
	}

	public InvestorOrganizationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvestorOrganizationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.tab_investor_organization, this);
		viewPagerOrganization = (ViewPager) contentView
				.findViewById(R.id.viewPagerOrganization);
		pageIndicatorOrganization = (PageIndicatorInvestorTab) contentView
				.findViewById(R.id.pageIndicatorOrganization);
		// The view's context must lead to a BaseActivity, because the result is cast and used at
		// once; any other context fails here.
		BaseActivity activity = (BaseActivity) ActivityUtils
				.scanForActivity(getContext());
		mAdapterOrganization = new MyAdapter(activity.getSupportFragmentManager());
		// The adapter is attached before the indicator is bound, so the indicator receives a pager
		// that already has its pages.
		viewPagerOrganization.setAdapter(mAdapterOrganization);
		pageIndicatorOrganization.setViewPager(viewPagerOrganization);
	}
	
	public class MyAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		public MyAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int i) {
			// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
			// the position. Position 0 yields the list fragment with filter "/vcfirms", and every
			// other position yields the second fragment with "/vcfirms/matched".
			Fragment fragment = null;
			if (i == 0) {
				if (listFragment == null) {
					listFragment = new InvestorOrgsListFragment();
				}
				Bundle args = new Bundle();
				args.putBoolean(InvestorOrgsListFragment.ARG_IS_ENABLE_HIDDEN,
						false);
				args.putString(InvestorOrgsListFragment.ARG_STRING_FILTER,"/vcfirms");
				listFragment.setArguments(args);
				fragment = listFragment;
			} else {
				if (recommendFragment == null) {
					recommendFragment = new InvestorOrgsRecommendFragment();
				}
				Bundle args = new Bundle();
				// These literal keys are the same strings as
				// InvestorOrgsListFragment.ARG_IS_ENABLE_HIDDEN and ARG_STRING_FILTER.
				args.putBoolean(
						"isEnableHidden",
						false);
				args.putString(
						"strFilter",
						"/vcfirms/matched");
				recommendFragment.setArguments(args);
				recommendFragment
						.setOnClickBtnShowAllInvestor(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Moving the indicator to item 0 brings the pager back to the
								// first fragment.
								pageIndicatorOrganization.setCurrentItem(0);
							}
						});
				fragment = recommendFragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two branches of getItem and getPageTitle.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0)
				return "全部";
			else
				return "推荐";
		}

	}

}
