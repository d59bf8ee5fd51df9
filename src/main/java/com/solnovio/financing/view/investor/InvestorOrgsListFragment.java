/*
 * Lists investor organizations page by page in a ListView and loads more as the user scrolls to
 * the end. loadAllOrgs starts a request for reqGetInvestorOrgs.page, and its handler appends the
 * parsed rows. The handler then calls the adapter's notifyDataSetChanged, which switches the
 * footer between loading and finished. The scroll listener requests the next page when the last
 * row is visible, and shows a position counter while the user drags. curPage and loadingPage
 * together act as the loading lock: equal values mean no request is outstanding.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.ReqGetInvestorOrgs;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.common.ListViewFooter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class InvestorOrgsListFragment extends Fragment {

	/**
	 * Fragment argument keys; InvestorOrganizationView puts its values under the same strings.
	 */
	public static final String ARG_IS_ENABLE_HIDDEN = "isEnableHidden";

	public static final String ARG_STRING_FILTER = "strFilter";

	private Handler mHandler;

	private Runnable runUpdateListIndicator;
	private ListView lsOrganizations;
	private ViewGroup contentView;
	private TextView lbListIndicator;
	private ListViewFooter footerLoadMore;
	private MAdapter mAdapter;

	/**
	 * Total row count from the server's "count" field, used to decide whether more pages remain.
	 */
	private int totalCount;
	private List<Startup> startups = new ArrayList<Startup>();
	private int pageSize = 20;
	/**
	 * Last page whose response was applied, while loadingPage holds the page requested most
	 * recently.
	 */
	private int curPage = 1;
	private int loadingPage = 1;
	private boolean isEnableHidden;
	private String strFilter;

	ReqGetInvestorOrgs reqGetInvestorOrgs;
	UiSafeHttpResponseHandler reqHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context ctx = getActivity();
		// getArguments must be non-null. A missing flag defaults to true and a missing filter
		// reads as null.
		strFilter = getArguments().getString(ARG_STRING_FILTER);
		isEnableHidden = getArguments().getBoolean(ARG_IS_ENABLE_HIDDEN, true);
		contentView = (ViewGroup) LayoutInflater.from(ctx).inflate(
				R.layout.organization_list_fragment, null);
		lsOrganizations = (ListView) contentView
				.findViewById(R.id.lsOrganizations);
		lbListIndicator = (TextView) contentView
				.findViewById(R.id.lbListIndicator);
		footerLoadMore = new ListViewFooter(ctx);
		

		FrameLayout footerParent = new FrameLayout(ctx);
		footerParent.addView(footerLoadMore);
		// The footer is added before setAdapter, which older ListView versions require.
		lsOrganizations.addFooterView(footerParent);
		mAdapter = new MAdapter();
		lsOrganizations.setAdapter(mAdapter);
		lsOrganizations.setOnScrollListener(onScrollListener);
		lbListIndicator.setVisibility(View.GONE);
		mHandler = new Handler();
		reqGetInvestorOrgs = new ReqGetInvestorOrgs();
		loadAllOrgs();
		return contentView;
	}

	private class MAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {

			// Example: pageSize 20, curPage 2 and totalCount 35 give 40 >= 35, so the footer shows
			// the final count. With curPage 1 the product is 20 < 35, so it shows the loading
			// state instead.
			if (curPage > 0 && pageSize * curPage >= totalCount) {
				footerLoadMore.showLoadedInfo("共" + startups.size() + "个机构");
			} else {
				if (curPage > 0 && pageSize <= 4) {
					loadAllOrgs();
				}
				footerLoadMore.showLoadingStatus();
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return startups.size();
		}

		@Override
		public Startup getItem(int position) {
			return startups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InvestorOrgsListItemView startupListItemView;
			if (convertView != null
					&& convertView instanceof InvestorOrgsListItemView) {
				startupListItemView = (InvestorOrgsListItemView) convertView;
			} else {
				startupListItemView = new InvestorOrgsListItemView(
						getActivity());
				convertView = startupListItemView;
			}
			Startup bean = getItem(position);
			startupListItemView.setStartup(bean);
			return convertView;
		}

	}

	private void loadAllOrgs() {
		// Only start a request when no other page is still loading
		if (curPage == loadingPage) {
			// Records the requested page as loading. Until a response or a failure brings curPage
			// level with it again, later calls do nothing.
			loadingPage = reqGetInvestorOrgs.page;

			if (reqHandler != null) {
				// Cancels the previous response handler so that an older request cannot apply its
				// rows after this one.
				reqHandler.cancelTask();
			}
			CacheJsonResponseHandler handler = new CacheJsonResponseHandler(
					getActivity(), reqGetInvestorOrgs.getCacheKey()) {

				@Override
				public boolean onSuccessJson(JsonElement res, boolean fromCache) {
					curPage = loadingPage;
					JsonObject response = res.getAsJsonObject();
					// Page 1 clears the rows first, so a repeated page-1 result replaces the list
					// instead of adding duplicates.
					if (loadingPage == 1) {
						startups.clear();
					}
					// Expects the response object to hold a numeric "count" and a "data" array of
					// Startup objects.
					totalCount = response.get("count").getAsInt();

					if (pageSize * curPage >= totalCount) {
					}

					List<Startup> datas = GSONUtil.getGsonInstence().fromJson(
							response.get("data"),
							new TypeToken<List<Startup>>() {
							}.getType());
					if (datas != null && datas.size() > 0) {
						startups.addAll(datas);
					}

					mAdapter.notifyDataSetChanged();

					return false;
				}

				@Override
				public boolean onFailure(int statusCode, String errorInfo) {
					// Rolling loadingPage back reopens the lock, so the next scroll to the end can
					// request the same page again.
					loadingPage = curPage;
					return super.onFailure(statusCode, errorInfo);

				}

			};
			// Only the first page is cached.
			handler.enableCache = (reqGetInvestorOrgs.page == 1);

			reqHandler = handler;
			NetworkManager.startQuery(reqGetInvestorOrgs, handler);
		}
	}

	private void reloadIncubators() {
		// Zeroing both counters keeps them equal, so the lock in loadAllOrgs stays open.
		totalCount = curPage = loadingPage = 0;
		reqGetInvestorOrgs.page = 1;
		if (startups.size() > 0) {
			startups.clear();
			mAdapter.notifyDataSetChanged();
			// When rows existed, the list is emptied and redrawn, and the reset runs again after
			// 100 ms. That second pass finds no rows and starts the page 1 request.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					reloadIncubators();
				}
			}, 100);
		} else {
			loadAllOrgs();
		}

	}

	private void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Example: with 40 rows, pageSize 20, curPage and loadingPage both 2 and
				// totalCount 55, last visible position 39 gives 40 >= 40. Since 20*2 = 40 < 55,
				// page 3 is requested.
				if (lsOrganizations.getLastVisiblePosition() + 1 >= mAdapter
						.getCount()
						&& curPage == loadingPage
						&& pageSize * loadingPage < totalCount) {
					reqGetInvestorOrgs.page = curPage + 1;
					loadAllOrgs();
				}
				if (runUpdateListIndicator == null) {
					runUpdateListIndicator = new Runnable() {

						@Override
						public void run() {
							lbListIndicator.setVisibility(View.GONE);
						}
					};
				}

				mHandler.removeCallbacks(runUpdateListIndicator);
				// Each idle state restarts a 500 ms timer that hides the counter.
				mHandler.postDelayed(runUpdateListIndicator, 500);
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				mHandler.removeCallbacks(runUpdateListIndicator);
				lbListIndicator.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (lbListIndicator.getVisibility() != View.GONE) {

				// Counts rows down to the bottom of the screen, capped at the adapter's count so
				// the footer is not counted. With first row 15, 6 visible rows and 20 loaded, 21
				// is capped to 20 and shown as "20/35".
				int curPosition = firstVisibleItem + visibleItemCount;
				if (totalCount > totalItemCount) {
					curPosition = (curPosition > mAdapter.getCount()) ? mAdapter
							.getCount() : curPosition;
				} else {
					curPosition = (curPosition > mAdapter.getCount()) ? mAdapter
							.getCount() : curPosition;
				}
				lbListIndicator.setText(curPosition + "/" + totalCount);
			}
		}
	};
}
