/*
 * Shows a paged list of investors fetched from the endpoint path passed in the launching intent.
 * Page 1 loads on create, and later pages load when scrolling stops at the bottom of the list. The
 * fields curPage, loadingPage, pageSize and totalCount coordinate this: a request is in flight
 * while loadingPage differs from curPage, success commits loadingPage to curPage, and failure
 * rolls it back. The adapter's notifyDataSetChanged switches the footer between a loading state
 * and a total count. A position indicator appears while the user drags the list and hides 500 ms
 * after scrolling stops.
 */
package com.solnovio.financing.controller.investor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqGetStartupsList;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.ListViewFooter;
import com.solnovio.financing.view.investor.InvestorItemView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestorListActivity extends BaseActivity {
	
	public static final String INTENT_TITLE = "title";
	public static final String INTENT_STRING_FILTER = "strFilter";
	
	/**
	 * Starts the list screen; strFilter is later used as the request path of every page query, not
	 * as a parameter.
	 */
	public static void showInvestorList(Context ctx, String title, String strFilter) {
		Intent in = new Intent(ctx, InvestorListActivity.class);
		in.putExtra(INTENT_TITLE, title);
		in.putExtra(INTENT_STRING_FILTER, strFilter);
		ctx.startActivity(in);
	}
	
	private ViewGroup contentView;
	private TitleDefault title;
	private String strFilter;
	
	private ListViewFooter footerLoadMore;
	
	private ListView lsInvestors;
	private MAdapter mAdapter;
	private List<User> investors = new ArrayList<User>();
	

	private Handler mHandler;
	private TextView lbListIndicator;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strFilter = getIntent().getStringExtra(INTENT_STRING_FILTER);
		String strTitle = getIntent().getStringExtra(INTENT_TITLE);
		contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.investor_list_activity, null);
		setContentView(contentView);
		title = (TitleDefault) contentView.findViewById(R.id.title);
		
		lsInvestors = (ListView) contentView.findViewById(R.id.lsInvestors);
		lbListIndicator = (TextView) contentView.findViewById(R.id.lbListIndicator);
		footerLoadMore = new ListViewFooter(this);
		
		// The footer is wrapped in a grey FrameLayout so the footer view keeps its own layout
		// inside a coloured strip.
		FrameLayout footerParent = new FrameLayout(this);
		footerParent.addView(footerLoadMore);
		footerParent.setBackgroundColor(Color.parseColor("#dddddd"));
		
		// The footer is added before setAdapter, which older Android list views require.
		lsInvestors.addFooterView(footerParent);
		mAdapter = new MAdapter();

		lsInvestors.setAdapter(mAdapter);
		lsInvestors.setOnScrollListener(onScrollListener);
		lbListIndicator.setVisibility(View.GONE);
		
		// Falls back to a fixed default title when the intent carries no title extra.
		title.setTitle((strTitle != null) ? strTitle : "投资人列表");
		mHandler = new Handler();
		
		// Pages are 1-based; curPage stays 0 until the first page succeeds.
		loadInvestors(1);
	}
	
	
	private class MAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			// Example with pageSize 20 and totalCount 45: at curPage 3, 60 >= 45, so the total is
			// shown; at curPage 2, 40 < 45, so the footer keeps showing loading. curPage 0 always
			// shows loading.
			if(curPage > 0 && pageSize * curPage >= totalCount) {
				footerLoadMore.showLoadedInfo("共" + totalCount + "个投资人");
			} else {
				footerLoadMore.showLoadingStatus();
			}
			super.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return investors.size();
		}

		@Override
		public User getItem(int position) {
			return investors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			InvestorItemView holder;
			// Recycles convertView only when it is already an InvestorItemView; otherwise a new
			// row view is built.
			if(convertView != null && convertView instanceof InvestorItemView) {
				holder = (InvestorItemView)convertView;
			} else {
				holder = new InvestorItemView(InvestorListActivity.this);
			}
			User user = (User)getItem(position);
			if(user != null) {
				holder.setInvestor(this, user);
			}
			return holder;
		}
	}
	
	private ReqGetStartupsList reqGetStartupList;
	
	private int pageSize = 20;
	private int totalCount;
	private int curPage = 0;
	private int loadingPage = 0;
	
	private void loadInvestors(final int page) {
		Log.d("//", ">>>>>>>> loadInvestors");
		
		// Marks the page as in flight; the scroll listener won't start another load until curPage
		// catches up in onSuccessJson or loadingPage is rolled back in onFailure.
		loadingPage = page;
		UiSafeHttpJsonResponseHandler handler = new UiSafeHttpJsonResponseHandler(this) {

			@Override
			public boolean onSuccessJson(JsonElement res) {
				Log.d("//", ">>>>>>>> getProject response");
				JsonObject response = res.getAsJsonObject();
				curPage = loadingPage;
				// Page 1 replaces the list, and later pages append to it.
				if(loadingPage == 1) {
					investors.clear();
				}
				// The response object must carry "count" (the total across all pages) and "data"
				// (this page's users).
				totalCount = response.get("count").getAsInt();
				if(pageSize * loadingPage >= totalCount) {
				}
				List<User> data = GSONUtil.getGsonInstence().fromJson(response.get("data"), new TypeToken<List<User>>() {}.getType());
				PreferService.getInstance();
				if(data != null && data.size() > 0) {
					investors.addAll(data);
				}
				// Calls the activity's wrapper, which also updates the footer through the adapter
				// override.
				notifyDataSetChanged();
				return false;
			}
			@Override
			public boolean onFailure(int statusCode, String errorInfo) {
				// Rolling back lets the next idle-at-bottom scroll retry the same page.
				loadingPage = curPage;
				return super.onFailure(statusCode, errorInfo);
			}
			
		};
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("page", page);
		NetworkManager.startQuery(new GetRequest(strFilter, params), handler);
		
	}
	
	private Runnable runUpdateListIndicator;
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == SCROLL_STATE_IDLE) {
				// at the bottom with no request pending: load the next page if more remain
				if(lsInvestors.getLastVisiblePosition() + 1 >= mAdapter.getCount()) {
					// Example: curPage 1, loadingPage 1, totalCount 45 gives 20 < 45, so page 2
					// loads. With curPage 0 (first load failed), page 1 is retried regardless of
					// totalCount.
					if(curPage == loadingPage && (curPage == 0 || (pageSize * loadingPage) < totalCount)) {
						loadInvestors(curPage + 1);
					}
				}
				
				// Created once so that removeCallbacks always targets the same Runnable instance
				// that was posted.
				if(runUpdateListIndicator == null) {
					runUpdateListIndicator = new Runnable() {
						@Override
						public void run() {
							lbListIndicator.setVisibility(View.GONE);
						}
					};
				}
				// Restarts the 500 ms hide delay on each idle, so the indicator disappears only
				// after scrolling has stayed still.
				mHandler.removeCallbacks(runUpdateListIndicator);
				mHandler.postDelayed(runUpdateListIndicator, 500);
			} else if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				// Starting a drag cancels any pending hide and shows the indicator.
				mHandler.removeCallbacks(runUpdateListIndicator);
				lbListIndicator.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(lbListIndicator.getVisibility() != View.GONE) {
				// totalItemCount includes the footer, so the sum can exceed the data count.
				// Example: 20 investors, first 13, visible 8 gives 21, which is clamped to 20 and
				// shown as "20/45".
				int curPosition = firstVisibleItem + visibleItemCount;
				if(curPosition > mAdapter.getCount()) curPosition = mAdapter.getCount();
				lbListIndicator.setText(curPosition + "/" + totalCount);
			}
		}
	};
	
	/**
	 * Guards against being called before onCreate has created the adapter.
	 */
	private void notifyDataSetChanged() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the adapter refresh on return so rows and footer reflect current data.
		notifyDataSetChanged();
	}
	
}
