/*
 * Shows the discovery tab: a set of panels that open other screens or web pages, per-panel "new"
 * badges driven by per-user counters, and an auto-scrolling banner pager. onCreateView builds the
 * view only once, wires the panel click listeners and schedules the first banner load 500 ms
 * later. onResume re-reads the counters through refresh, restarts the 3-second scroll timer when
 * banners exist, and reloads banners once the last load is more than 15 minutes old; onPause stops
 * the timer. Banner JSON comes from a cached request, with a bundled asset used when no cache
 * exists, and fills topics, which MAdapter pages through. Clicking a panel whose badge is showing
 * zeroes that panel's counter and decrements the shared "discovery_new" total.
 */
package com.solnovio.financing.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.incubator.IncubatorActivity;
import com.solnovio.financing.controller.investor.InvestorOrgsActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.relation.MyRelationshipActivity;
import com.solnovio.financing.controller.startup.StartupListActivity;
import com.solnovio.financing.model.ShareInfo;
import com.solnovio.financing.model.topic.Banner;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.RelationService;
import com.solnovio.financing.utils.AssetUtils;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.BottomPopWindow;
import com.solnovio.financing.view.startup.topic.StartupListItemHeaderPageIndicator;
import com.solnovio.financing.view.startup.topic.StartupListItemImageLinkView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabDiscoveryFragment extends Fragment {

	private static final String TAG = "TabDiscoveryFragment";

	/**
	 * Holds the inflated layout across onCreateView calls so the fragment reuses one view tree
	 * instead of inflating again.
	 */
	private View contentView;
	private View mContentView;

	private MAdapter mAdapter ;
	/**
	 * Banner list backing the pager and the indicator; each successful parse replaces its whole
	 * contents.
	 */
	private List<Banner> topics = new ArrayList<>();
	/**
	 * One view per Banner, so a page that is destroyed and later re-instantiated reuses its view;
	 * it is cleared whenever topics is reloaded.
	 */
	private Map<Banner, View> topicViews = new HashMap<>();
	/**
	 * Count of badges that refresh found visible; zero makes refresh reset the aggregate
	 * "discovery_new" counter.
	 */
	private int flag = 0 ;
	/**
	 * Stays 0 until the first banner response arrives; onResume compares it with the clock to
	 * decide on a reload.
	 */
	private long lastLoadTopicsTime = 0;

	private TitleDefault title;

	private View panelRelations;
	private View panelIncubator;
	private View panel3650;
	private View panelEvent;
	private View panelRankingList;
	private View panelSucceeds;
	private View panelTrunk;
	private View panelInvestOrgs;

	private TextView txtRelations;
	private TextView txtIncubator;
	private TextView txtCases;
	private TextView txtInvestors;
	private TextView txtInvestorOrgs;
	private TextView txtEvents;

	private View vTabRelationsNewFlag;
	private View vTabIncubatorNewFlag;
	private View vTab3650NewFlag;
	private View vTabEventNewFlag;
	private View vTabSucceedsNewFlag;
	private View vTabRankingListNewFlag;
	private View vTabInvestorOrgsNewFlag;

	private ViewPager vPages;
	private StartupListItemHeaderPageIndicator vPageIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the saved view is detached from its old parent, because a view can have
		// only one parent. It is then returned without a second delayed banner load being
		// scheduled.
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
			return contentView;
		}
		mContentView = inflater.inflate(R.layout.tab_discovery_fragment, null);
		contentView = mContentView;

		title = (TitleDefault) mContentView.findViewById(R.id.title);
		title.setTitle("发现");
		title.setBackInvisible();

		panelRelations = mContentView.findViewById(R.id.panelRelations);
		panelIncubator = mContentView.findViewById(R.id.panelIncubator);
		panel3650 = mContentView.findViewById(R.id.panel3650);
		panelEvent = mContentView.findViewById(R.id.panelEvent);
		panelRankingList = mContentView.findViewById(R.id.panelRankingList);
		panelSucceeds = mContentView.findViewById(R.id.panelSucceeds);
		panelTrunk = mContentView.findViewById(R.id.panelTrunk);
		panelInvestOrgs = mContentView.findViewById(R.id.panelInvestOrgs);

		this.vTabEventNewFlag = mContentView.findViewById(R.id.vTabEventNewFlag);
		this.vTabIncubatorNewFlag = mContentView.findViewById(R.id.vTabIncubatorNewFlag);
		this.vTabRelationsNewFlag = mContentView.findViewById(R.id.vTabRelationsNewFlag);
		this.vTabSucceedsNewFlag = mContentView.findViewById(R.id.vTabSucceedsNewFlag);
		this.vTabRankingListNewFlag = mContentView.findViewById(R.id.vTabRankingListNewFlag);
		this.vTab3650NewFlag = mContentView.findViewById(R.id.vTab3650NewFlag);
		this.vTabInvestorOrgsNewFlag =  mContentView.findViewById(R.id.vTabInvestorOrgsNewFlag);

		txtIncubator = (TextView) mContentView.findViewById(R.id.txtIncubator);
		txtRelations = (TextView) mContentView.findViewById(R.id.txtRelations);
		txtCases = (TextView) mContentView.findViewById(R.id.txtCases);
		txtInvestors = (TextView) mContentView.findViewById(R.id.txtInvestors);
		txtInvestorOrgs = (TextView) mContentView.findViewById(R.id.txtInvestorOrgs);
		txtEvents = (TextView) mContentView.findViewById(R.id.txtEvents);

		panelRelations.setOnClickListener(onClickPanelRelations);
		panelIncubator.setOnClickListener(onClickPanelIncubator);
		panel3650.setOnClickListener(onClickPanel3650);
		panelEvent.setOnClickListener(onClickPanelEvent);
		panelRankingList.setOnClickListener(onClickPanelRankingList);
		panelSucceeds.setOnClickListener(onClickPanelSucceeds);
		panelTrunk.setOnClickListener(onClickPanelTrunk);
		panelInvestOrgs.setOnClickListener(onClickPanelInvestOrgs);

		vPages = (ViewPager) mContentView.findViewById(R.id.vPages);
		vPageIndicator = (StartupListItemHeaderPageIndicator) mContentView
				.findViewById(R.id.vPageIndicator);
		mAdapter = new MAdapter();
		// The indicator is registered as the page-change listener, so it follows both swipes and
		// the timer's setCurrentItem calls.
		vPages.setAdapter(mAdapter);
		vPages.setOnPageChangeListener(vPageIndicator);

		// The load is deferred by 500 ms; loadTopics returns early if the fragment is no longer
		// attached by then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadTopics();
			}
		}, 500);


		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so badges and counts reflect counters that other screens changed
		// while this one was hidden.
		refresh();
		if (!topics.isEmpty()) {
			// The pending callback is removed before posting, so only one scroll chain is ever
			// queued.
			handler.removeCallbacks(scrollTopic);
			handler.postDelayed(scrollTopic, 3000);
		}
		// 1000 * 60 * 15 is 900000 ms. The lastLoadTopicsTime > 0 test skips this until the first
		// response, because onCreateView already schedules the initial load.
		if (lastLoadTopicsTime > 0
				&& System.currentTimeMillis() - lastLoadTopicsTime > 1000 * 60 * 15) {
			loadTopics();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener onClickPanelRelations = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logged-out users are sent to login. Otherwise the screen opens only when
			// checkHasUploadContacts passes; it receives a prompt message to show.
			if (!AccountService.getInstance().isAuthed()) {
				// 登陆
				LoginFragment.startLogin(getActivity());
			} else {
				if (RelationService.getInstance().checkHasUploadContacts(getActivity(),"你尚未开启人脉，开启后可查看你人脉圈中的项目")) {
					MyRelationshipActivity.start(getActivity());
					// The counters change only while the badge is visible, so "discovery_new" is
					// decremented once per shown badge. The badge itself stays visible until the
					// next refresh.
					if(vTabRelationsNewFlag.getVisibility() == View.VISIBLE){
						UserConfigUtil.setConfig("users_connected_new", 0, true);
						UserConfigUtil.setConfig("discovery_new", UserConfigUtil.getIntConfig("discovery_new", 0) - 1, true);
					}
				}
			}
		}

	};

	View.OnClickListener onClickPanelIncubator = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getActivity(),
					IncubatorActivity.class);
			// The incubator screen receives the extra "showSpecial" with value "specials".
			intent.putExtra("showSpecial", "specials");
			getActivity().startActivity(intent);

			if(vTabIncubatorNewFlag.getVisibility() == View.VISIBLE){
				UserConfigUtil.setConfig("incubator_new", 0, true);
				UserConfigUtil.setConfig("discovery_new", UserConfigUtil.getIntConfig("discovery_new", 0) - 1, true);
			}
		}

	};

	View.OnClickListener onClickPanelTrunk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AccountService.getInstance().isAuthed()) {
				// 登陆
				LoginFragment.startLogin(getActivity());
			} else {
				// A separate app counts as installed when getPackageInfo succeeds.
				// NameNotFoundException leaves packageInfo null, which selects the web page path
				// below.
				PackageInfo packageInfo = null;
				try {
					packageInfo = getActivity().getPackageManager()
							.getPackageInfo("com.solnovio.ttt", 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (packageInfo == null) {
					// The page URL is the "staticUrl" config value, or its built-in default,
					// followed by the ingress path.
					WebViewActivity.showWebView(getActivity(), "我要投资",
							ConfigUtil.getStringConfig("staticUrl",
									"http://www.app.example")
									+ "/app/ingress.html?c=fapp", null);
				} else {
					// When the other app is installed, a bottom popup offers to switch to it. Its
					// single action button launches the app's launch intent and dismisses the
					// popup.
					final BottomPopWindow popWindow = new BottomPopWindow(
							getActivity());
					popWindow.setLbTitle(true,
							"是否切换到创享投资版？");
					popWindow.setLbDesc(true,
							"投资人通过投资专版可获得便捷约谈创业者、\n实时跟进项目、对项目作备注等贴心功能");
					popWindow.setPanelBtn1("切换",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = getActivity()
											.getPackageManager()
											.getLaunchIntentForPackage(
													"com.solnovio.ttt");
									startActivity(intent);
									popWindow.setDismiss();
								}
							}, "#ff8800");
					// The second button is given null label, listener and color.
					popWindow.setPanelBtn2(null, null, null);
					popWindow.show(v);
				}

			}
		}

	};

	View.OnClickListener onClickPanelInvestOrgs = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), InvestorOrgsActivity.class);
			startActivity(intent);

			// Same pattern as the other panels: zero this panel's counter and take one off the
			// aggregate, only if its badge was showing.
			if(vTabInvestorOrgsNewFlag.getVisibility() == View.VISIBLE){
				UserConfigUtil.setConfig("vcfirms_new", 0, true);
				UserConfigUtil.setConfig("discovery_new", UserConfigUtil.getIntConfig("discovery_new", 0) - 1, true);;
			}
		}
	};

	View.OnClickListener onClickPanel3650 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the badge view is hidden here; no counter is touched, and refresh never shows
			// or hides this badge.
			if(vTab3650NewFlag.getVisibility() == View.VISIBLE){
				vTab3650NewFlag.setVisibility(View.GONE);
			}

			// The ShareInfo travels with the web page so WebViewActivity can offer sharing with
			// this URL, image, title and descriptions.
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.url = "http://www.app.example/enroll/3650.html?c=fapp";
			shareInfo.shareImg = "http://pp1.app.example/mobi-topic-imgs/img_3650_02.jpg?1";
			shareInfo.shareTitle = "史上最真诚的融资，7天内完成直投";
			shareInfo.shareDesc = "创享3650万助梦金，让每一个创业梦想都不被辜负";
			shareInfo.shareTI = "创享3650万助梦金，让每一个创业梦想都不被辜负";
			WebViewActivity.showWebView(getActivity(),
					"申请10万元投资款", ConfigUtil.getStringConfig("staticUrl",
							"http://www.app.example") + "/enroll/3650.html?c=fapp", shareInfo);
		}
	};

	View.OnClickListener onClickPanelEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hiding the badge, removing the global "new_vTabMeItemEventFlag" key and decrementing
			// the aggregate happen only while the badge is visible.
			if(vTabEventNewFlag.getVisibility() == View.VISIBLE){
				vTabEventNewFlag.setVisibility(View.GONE);
				ConfigUtil.removeConfig("new_vTabMeItemEventFlag");
				UserConfigUtil.setConfig("discovery_new", UserConfigUtil.getIntConfig("discovery_new", 0) - 1, true);
			}

			ShareInfo shareInfo = new ShareInfo();
			shareInfo.url = "http://www.app.example/elite/meetings?c=fapp";
			shareInfo.shareImg = "http://pp1.app.example/mobi-topic-imgs/img_si_02.jpg?1";
			shareInfo.shareTitle = "创享创投活动群，报名精品创投活动，认识28923个创投精英";
			shareInfo.shareDesc = "创享创投活动群，帮助你认识参加同一活动的创投精英";
			shareInfo.shareTI = "创享创投活动群，报名精品创投活动，认识28923个创投精英";
			WebViewActivity.showWebView(getActivity(), "创业活动",
					ConfigUtil.getStringConfig("staticUrl",
							"http://www.app.example") + "/elite/meetings?c=fapp", shareInfo);

			// Unlike the other panels, the event counter is zeroed on every click, whether or not
			// the badge was showing.
			UserConfigUtil.setConfig("activities_new", 0, true);
		}
	};

	View.OnClickListener onClickPanelSucceeds = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent startupInvestedIntent = new Intent(getActivity(),
					StartupListActivity.class);
			startupInvestedIntent.putExtra("title", "成功案例集锦");
			// StartupListActivity gets a screen title and a path filter; "/succeeds" selects the
			// success-case list.
			startupInvestedIntent.putExtra("strFilter",
					"/succeeds");
			startActivity(startupInvestedIntent);

			if(vTabSucceedsNewFlag.getVisibility() == View.VISIBLE){
				UserConfigUtil.setConfig("cases_new", 0, true);
				UserConfigUtil.setConfig("discovery_new", UserConfigUtil.getIntConfig("discovery_new", 0) - 1, true);;
			}
		}
	};



	View.OnClickListener onClickPanelRankingList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The ranking panel reuses StartupListActivity with the "/startups_list/Hot" filter
			// and has no badge handling.
			Intent appliedDemandIntent = new Intent(getActivity(),
					StartupListActivity.class);
			appliedDemandIntent.putExtra("title", "焦点项目");
			appliedDemandIntent.putExtra("strFilter",
					"/startups_list/Hot");
			startActivity(appliedDemandIntent);
		}

	};


	/**
	 * Rebuilds badge visibility from five per-user counters, each shown when greater than 0 and
	 * counted in flag. For example, cases_new = 2 and activities_new = 1 give flag = 2, which
	 * leaves "discovery_new" as it was. It then fills the panel texts.
	 */
	private void refresh() {

		flag = 0 ;

		if(UserConfigUtil.getIntConfig("cases_new",0) > 0){
			vTabSucceedsNewFlag.setVisibility(View.VISIBLE);
			flag ++;
		}else {
			vTabSucceedsNewFlag.setVisibility(View.GONE);
		}

		if(UserConfigUtil.getIntConfig("users_connected_new",0) > 0){
			vTabRelationsNewFlag.setVisibility(View.VISIBLE);
			flag ++;
		}else {
			vTabRelationsNewFlag.setVisibility(View.GONE);
		}

		if(UserConfigUtil.getIntConfig("vcfirms_new",0) > 0){
			vTabInvestorOrgsNewFlag.setVisibility(View.VISIBLE);
			flag ++;
		}else {
			vTabInvestorOrgsNewFlag.setVisibility(View.GONE);
		}

		if(UserConfigUtil.getIntConfig("incubator_new",0) > 0){
			vTabIncubatorNewFlag.setVisibility(View.VISIBLE);
			flag ++;
		}else {
			vTabIncubatorNewFlag.setVisibility(View.GONE);
		}

		if(UserConfigUtil.getIntConfig("activities_new",0) > 0){
			vTabEventNewFlag.setVisibility(View.VISIBLE);
			flag ++;
		}else {
			vTabEventNewFlag.setVisibility(View.GONE);
		}


		//赋值
		if(!AccountService.getInstance().isAuthed()){
			txtRelations.setText("登录后查看");
		}else if(!RelationService.getInstance().isUploadContacts()){
			txtRelations.setText("点击开启人脉");
		}else{
			if(UserConfigUtil.getIntConfig("users_connected",0) > 3){
				txtRelations.setText(UserConfigUtil.getIntConfig("users_connected", 0) == 0 ? "" : String.valueOf(UserConfigUtil.getIntConfig("users_connected", 0)));
			}else{
				txtRelations.setText("建议拓展人脉");
			}
		}

		// A zero count shows an empty label; any other count shows the number plus a unit suffix.
		txtInvestors.setText(UserConfigUtil.getIntConfig("investors", 0) == 0 ? "" : String.valueOf(UserConfigUtil.getIntConfig("investors", 0))+ "位");
		txtInvestorOrgs.setText(UserConfigUtil.getIntConfig("vcfirms", 0) == 0 ? "" : String.valueOf(UserConfigUtil.getIntConfig("vcfirms", 0))+ "个");
		txtEvents.setText(UserConfigUtil.getIntConfig("activities", 0) == 0 ? "" : String.valueOf(UserConfigUtil.getIntConfig("activities", 0))+ "个");


		if(!AccountService.getInstance().isAuthed()){
			txtRelations.setText("登录后查看");
		}
		Log.e("flag-----",flag + "");
		// With no badge visible, the aggregate is forced to 0, so it cannot stay positive after
		// every panel has been cleared.
		if(flag == 0 ){
			UserConfigUtil.setConfig("discovery_new", 0, true);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Requests the static activities JSON through a handler that caches it under
	 * "static/activities.json". Parsing and pager updates happen in the handler's callbacks.
	 */
	private void loadTopics() {
		final Activity activity = getActivity();
		if (activity == null)
			return;
		long since = ConfigUtil
				.getLongConfig("lastViewStartups", 0);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("since", since);

		NetworkManager.startQuery(
				new GetStaticResourceRequest("/static/activities.json", null),
				new CacheJsonResponseHandler(getActivity(),
						"static/activities.json") {
					// When no cached copy exists yet, the bundled "data/activities.json" asset is
					// parsed and passed to onSuccessJson at once. This lets banners appear before
					// the network replies.
					public boolean onStart() {
						boolean ret = super.onStart();

						if (!hasCacheValue()) {
							JsonElement jsonElement = AssetUtils
									.readAsJsonElement(context,
											"data/activities.json");
							onSuccessJson(jsonElement, true);
						}

						return ret;
					}

					public boolean onSuccessJson(JsonElement response,
							boolean cached) {
						// The timestamp is set for every response, including cache and asset ones,
						// before the shape is checked.
						lastLoadTopicsTime = System.currentTimeMillis();
						if (response.isJsonNull() || !response.isJsonObject())
							return false;
						try {
							// The chain financing.banner must exist as objects and an array. A
							// missing key throws before topics is cleared, so the catch leaves the
							// previous banners in place.
							JsonArray jarr = response.getAsJsonObject()
									.get("financing").getAsJsonObject()
									.get("banner").getAsJsonArray();
							List<Banner> bsList = Banner.fromJson(jarr);
							topics.clear();
							topicViews.clear();
							// An empty list still clears topics and sets the indicator to 0 pages,
							// but the scroll timer is not started.
							if (bsList != null && bsList.size() > 0) {
								for (Banner b : bsList) {
									topics.add(b);
								}
								startupScrollTopic();
							}
							vPageIndicator.setPageCount(topics.size());
							mAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// false is returned in every path, including after a successful update.
						return false;
					}
				});
	}

	private void startupScrollTopic() {
		// Touching the pager pauses the timer on down or move and restarts it after 3 s on up or
		// cancel. Returning false leaves the touch for the ViewPager's own swipe handling.
		vPages.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					// pause auto-scrolling while the user touches the pager
					handler.removeCallbacks(scrollTopic);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					handler.postDelayed(scrollTopic, 3000);
				}
				return false;
			}
		});
		// Any pending scroll is dropped first, so repeated loads do not stack several timers.
		handler.removeCallbacks(scrollTopic);
		handler.postDelayed(scrollTopic, 3000);
	}

	private int curIndex = 0;
	// advances the banner pager every 3 seconds, wrapping to the first page
	Runnable scrollTopic = new Runnable() {

		@Override
		public void run() {

			// Moves to the next page and wraps to 0 at the end; for example, with 3 banners, page
			// 2 gives 3, which wraps to 0. The runnable reposts itself, so it keeps running until
			// onPause or a touch removes it.
			curIndex = vPages.getCurrentItem() + 1;
			if (curIndex >= topics.size()) {
				curIndex = 0;
			}
			vPages.setCurrentItem(curIndex, true);
			handler.postDelayed(this, 3000);
		}
	};

	/**
	 * A null Banner yields an empty placeholder view. Otherwise the view is looked up by Banner as
	 * a HashMap key and built and stored on the first request.
	 */
	private View getTopicView(Banner topic) {
		View ret = null;
		if (topic == null) {
			ret = new View(getActivity());
		} else {
			ret = topicViews.get(topic);
			if (ret == null) {
				StartupListItemImageLinkView imageLinkView = new StartupListItemImageLinkView(
						getActivity());
				imageLinkView.setBannerImageLink(topic);
				ret = imageLinkView;
				topicViews.put(topic, ret);
				if (ret == null)
					ret = new View(getActivity());
			}
		}

		return ret;
	}

	/**
	 * Every timer post and removal uses this one handler, which lets removeCallbacks cancel what
	 * was posted elsewhere in the fragment.
	 */
	Handler handler = new Handler();

	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause","onPause");
		// Stops auto-scrolling while the fragment is not in the foreground; onResume posts it
		// again if banners exist.
		if (scrollTopic != null) {
			Log.e("onPause  scrollTopic","scrollTopic");
			handler.removeCallbacks(scrollTopic);
		}

	}

	/**
	 * Pages over topics; each page view comes from getTopicView, so it is shared with the
	 * topicViews cache.
	 */
	public class MAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Two image-link views count as the same page when they hold the same bannerImageLink
			// reference; any other pair is matched by identity.
			if (o instanceof StartupListItemImageLinkView
					&& view instanceof StartupListItemImageLinkView) {
				return ((StartupListItemImageLinkView) o).bannerImageLink == ((StartupListItemImageLinkView) view).bannerImageLink;
			} else {
				return (view == o);
			}
		}

		private View getItem(int position) {
			Banner topic = topics.get(position);
			return getTopicView(topic);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = getItem(position);
			// The view is inserted at index 0 of the container and returned as the page key.
			container.addView(itemView, 0);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager; it stays in topicViews and is reused if
			// the page is instantiated again.
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

	}
}
