/*
 * Shows the detail screen of one incubator, held as a Startup whose camp carries the incubator
 * data, and lets a signed-in user apply to join it. The static showIncubator overloads check the
 * id, put the id and/or a JSON copy of the startup into the intent, log a stat event and start the
 * screen. onCreate works out the id, builds the section views once and fills them from the intent
 * copy if there is one, then always calls loadStartupDetail. The network result replaces the
 * startup field and refreshes the same views. The apply button takes its action from its current
 * label, which refreshStartup and applyIncubator set.
 */
package com.solnovio.financing.controller.incubator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqPostCampsApplications;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.ShareView;
import com.solnovio.financing.view.extra.ScrollViewWithListener;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.incubator.IncubatorAdvantageView;
import com.solnovio.financing.view.incubator.IncubatorDetailHeader;
import com.solnovio.financing.view.incubator.IncubatorIntro;
import com.solnovio.financing.view.incubator.IncubatorMentorView;
import com.solnovio.financing.view.incubator.IncubatorRequirement;
import com.solnovio.financing.view.incubator.IncubatorStartup;
import com.solnovio.financing.view.incubator.IncubatorSucceedPopWin;
import com.solnovio.financing.view.startup.DetailSeparatorView;
import com.solnovio.financing.view.startup.IStartupDetailItem;
import com.solnovio.financing.view.startup.SectionHeader;
import com.google.gson.JsonElement;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IncubatorDetailActivity extends BaseActivity {

	public static final String TAG = IncubatorDetailActivity.class
			.getSimpleName();
	/**
	 * Intent keys: the id travels as a long extra and the startup as a Gson JSON string.
	 */
	public static final String INTENT_STARTUP_ID = "startupId";
	public static final String INTENT_STARTUP = "startup";

	/**
	 * Request codes checked in onActivityResult; only results that come back with RESULT_OK are
	 * acted on.
	 */
	public static final int REQUEST_RAISING = 1;
	public static final int REQUEST_CREATE = 2;

	/**
	 * Null or zero ids are ignored. Otherwise no Startup object is passed, so every section is
	 * filled from the network load.
	 */
	public static void showIncubator(Context ctx, Long startupId) {
		if (startupId != null && startupId != 0L) {
			showIncubator(ctx, startupId, null);
		}
	}

	/**
	 * Uses startup.id as the id, so the intent gets both the id extra and the JSON copy.
	 */
	public static void showIncubator(Context ctx, Startup startup) {
		if (startup != null && startup.id != 0L) {
			showIncubator(ctx, startup.id, startup);
		}
	}

	public static void showIncubator(Context ctx, Long startupId, Startup startup) {
		showIncubator(ctx, startupId, startup ,null);
	}

	/**
	 * Starts the screen only if either argument carries a nonzero id. Example: startupId null and
	 * startup.id 7 puts only the JSON extra, and onCreate then takes 7 from the parsed startup.
	 */
	public static void showIncubator(Context ctx, Long startupId, Startup startup, Properties statProperties) {
		Intent intent = new Intent(ctx, IncubatorDetailActivity.class);
		if ((startupId != null && startupId != 0L)
				|| (startup != null && startup.id != 0L)) {
			// A negative id is left out of the intent, so onCreate must fall back to the JSON
			// copy.
			if (startupId != null && startupId > 0) {
				intent.putExtra(INTENT_STARTUP_ID, startupId);
			}
			if (startup != null && startup.id != 0L) {
				// Serialization failures, including Errors, are printed and swallowed, and the
				// screen still starts with whatever extras were set.
				try {
					intent.putExtra(INTENT_STARTUP,
							GSONUtil.getGsonInstence().toJson(startup));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
			// Properties supplied by the caller are changed in place by the put below.
			if(null == statProperties){
				statProperties = new Properties();
			}
			// Gets a null startup when the screen was opened by id alone.
			statProperties.put("incubator_info", StatUtils.buildStartupInfo(startup));
			StatService.trackCustomKVEvent(ctx, "view_incubator", statProperties);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Zero means unknown until onCreate resolves it; later it builds the request URL.
	 */
	private long startupId;
	/**
	 * Replaced by each successful detail response; read by the scroll listener, the share button
	 * and applyIncubator.
	 */
	private Startup startup;
	private TitleDefault title;
	private View vApplied;
	private View vAppliedLayout;

	private ScrollViewWithListener slDetailViews;
	private LinearLayout panelDetailViews;

	/**
	 * Every section view except the footer, so refreshStartup can pass the startup to each
	 * IStartupDetailItem.
	 */
	private List<View> items = new ArrayList<View>();
	IncubatorDetailHeader detailHeader;
	SectionHeader introHeader;
	IncubatorIntro introView;
	SectionHeader advantageHeader;
	IncubatorAdvantageView advantageView;
	SectionHeader startupHeader;
	IncubatorStartup startupView;
	SectionHeader mentorHeader;
	IncubatorMentorView mentorView;
	SectionHeader requireHeader;
	IncubatorRequirement requireView;
	DetailSeparatorView footer;

	/**
	 * Tracks whether the title currently shows the startup name, so setTitle runs only when the
	 * scroll crosses the header edge.
	 */
	private boolean hasSetTitle = false;

	private TextView apply;
	private View panelApply;

	private Map<Class, View> viewCache = new HashMap<Class, View>();
	/**
	 * Set at the start of initDetailViews so the network callback does not rebuild views already
	 * built from the intent copy.
	 */
	private boolean hasInitDetailViews = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incubator_detail_activity);

		// A default of 0 means the launcher sent no usable id.
		startupId = getIntent().getLongExtra(INTENT_STARTUP_ID, 0);
		String strStartup = getIntent().getStringExtra(INTENT_STARTUP);
		if (startupId == 0
				&& (strStartup == null || strStartup.length() == 0)) {
			Log.e(TAG, "finish! startup is null in intent");
			finish();
			return;
		}
		startup = GSONUtil.getGsonInstence().fromJson(strStartup,
				Startup.class);

		// When an id was sent, the screen goes on even if parsing gave no startup, and waits for
		// loadStartupDetail to fill it.
		if (startupId == 0
				&& (startup == null)) {
			Log.e(TAG, "finish! startup is null from parse form json");
			finish();
			return;
		} else if (startupId == 0) {
			startupId = startup.id;
		}


		title = (TitleDefault) findViewById(R.id.title);
		title.setTitle("详情");
		title.setRightButton(R.drawable.icon_share_white,
				onClickPanelTitleShare);

		slDetailViews = (ScrollViewWithListener) findViewById(R.id.slDetailViews);
		panelDetailViews = (LinearLayout) findViewById(R.id.panelDetailViews);

		// Show the startup name in the title once the header is scrolled out of view
		slDetailViews
				.setOnScrollChangedListener(new ScrollViewWithListener.OnScrollChangedListener() {

					@Override
					public void onScrollChanged(int l, int t, int oldl,
							int oldt) {
						// Example: with a 300px header, t=301 shows the startup name and scrolling
						// back to t=300 restores the default title.
						if (t > detailHeader.getHeight() && !hasSetTitle) {
							hasSetTitle = true;
							title.setTitle(startup.name);
						} else if (t <= detailHeader.getHeight()
								&& hasSetTitle) {
							hasSetTitle = false;
							title.setTitle("详情");
						}
					}
				});

		apply = (TextView) findViewById(R.id.incubator_apply);
		vApplied = findViewById(R.id.vApplied);
		vAppliedLayout = findViewById(R.id.vAppliedLayout);
		panelApply = findViewById(R.id.panelApply);
		ViewUtils.onTouchStyleHelper(vAppliedLayout);

		// Sections are only built here when a local copy exists. Otherwise the first network
		// response builds them.
		if (startup != null) {
			try {
				// An Exception is only printed, but an Error closes the screen.
				initDetailViews();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
				finish();
				return;
			}
			refreshStartup();
		}

		// The detail is fetched even when the intent had a copy, so the displayed data gets
		// updated.
		loadStartupDetail();

		vAppliedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action is chosen by the label text. The applied label matches neither
				// branch, so tapping it does nothing.
				if (!AccountService.getInstance().isAuthed()) {
					LoginFragment.startLogin(IncubatorDetailActivity.this);
				} else if (apply.getText().toString().equals("申请入驻")) {

					Intent intent = new Intent(IncubatorDetailActivity.this,
							EditMyStarupActivity.class);
					// With the label for the normal application, the user first fills in a startup
					// profile. The REQUEST_CREATE result then triggers applyIncubator.
					intent.putExtra("fromWhichView", 1);
					startActivityForResult(intent, REQUEST_CREATE);
				} else if (apply.getText().toString().equals("一键入驻")) {
					applyIncubator();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_RAISING:
				// After a REQUEST_RAISING result, the cache map is emptied and the detail is
				// reloaded.
				viewCache.clear();
				loadStartupDetail();
				break;
			case REQUEST_CREATE:
				applyIncubator();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	View.OnClickListener onClickPanelTitleShare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sharing is possible only once a startup object exists, either from the intent or
			// from the network.
			if (startup != null) {
				ShareView.showSharePanel(IncubatorDetailActivity.this, startup);
			}
		}
	};

	/**
	 * Sends an application holding a single camp id, taken from startup.id, so the startup must
	 * already be loaded. On success the button is put into the same applied state that
	 * refreshStartup shows for camp.applied, and a confirmation popup appears.
	 */
	private void applyIncubator() {
		ReqPostCampsApplications reqest = new ReqPostCampsApplications();
		reqest.campIds = new ArrayList<>();
		reqest.campIds.add(startup.id);
		NetworkManager.startQuery(reqest,
				new ProgressBarResponseHandler(IncubatorDetailActivity.this,
						"申请中...", "申请成功", 0L) {

					@Override
					public boolean onSuccessJson(JsonElement response) {
						apply.setText("已申请");
						apply.setTextColor(Color.parseColor("#ffffff"));
						vApplied.setVisibility(View.VISIBLE);
						vAppliedLayout
								.setBackgroundResource(R.drawable.round_corner_dark_bg);
						final IncubatorSucceedPopWin popWin = new IncubatorSucceedPopWin(
								IncubatorDetailActivity.this);
						popWin.show(apply);
						popWin.setSuccessText("你已成功申请入驻"
								+ startup.name);
						popWin.setReferInfoText("我们将在24小时内反馈，请留意消息通知");
						popWin.btnFinish.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (popWin.isShowing()) {
									popWin.dismiss();
								}
							}
						});
						// Closes the popup after 3000 ms unless the finish button already closed
						// it; the isShowing checks stop a second dismiss.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								if (popWin.isShowing()) {
									popWin.dismiss();
								}
							}
						}, 3000);
						return false;
					}
				});
	}

	/**
	 * Builds a fixed order: a header, then five title/content pairs (intro, services, cases,
	 * mentors, requirements), then a 15dp footer. It creates views only; refreshStartup decides
	 * which of them are visible and gives them their data.
	 */
	private void initDetailViews() {
		hasInitDetailViews = true;
		panelDetailViews.removeAllViews();

		detailHeader = new IncubatorDetailHeader(this);
		panelDetailViews.addView(detailHeader);
		items.add(detailHeader);

		introHeader = new SectionHeader(this);
		panelDetailViews.addView(introHeader);
		items.add(introHeader);
		introHeader.setTitle("详细介绍");
		introView = new IncubatorIntro(this);
		panelDetailViews.addView(introView);
		items.add(introView);

		advantageHeader = new SectionHeader(this);
		panelDetailViews.addView(advantageHeader);
		items.add(advantageHeader);
		advantageHeader.setTitle("提供的服务");
		advantageView = new IncubatorAdvantageView(this);
		panelDetailViews.addView(advantageView);
		items.add(advantageView);

		startupHeader = new SectionHeader(this);
		panelDetailViews.addView(startupHeader);
		items.add(startupHeader);
		startupHeader.setTitle("孵化案例");
		startupView = new IncubatorStartup(this);
		panelDetailViews.addView(startupView);
		items.add(startupView);

		mentorHeader = new SectionHeader(this);
		panelDetailViews.addView(mentorHeader);
		items.add(mentorHeader);
		mentorHeader.setTitle("创业导师");
		mentorView = new IncubatorMentorView(this);
		panelDetailViews.addView(mentorView);
		items.add(mentorView);

		requireHeader = new SectionHeader(this);
		panelDetailViews.addView(requireHeader);
		items.add(requireHeader);
		requireHeader.setTitle("招募条件");
		requireView = new IncubatorRequirement(this);
		panelDetailViews.addView(requireView);
		items.add(requireView);

		footer = new DetailSeparatorView(this);
		panelDetailViews.addView(footer);
		footer.setHeight(ViewUtils.dp2px(15));
	}

	/**
	 * Shows or hides each title/content pair together, based on the current startup, and then
	 * passes the startup to every item. A null camp hides the services section, the apply panel
	 * and the requirements section.
	 */
	private void refreshStartup() {
		int visibleCount = 0;
		// The intro is shown when there is product text or at least one product media entry.
		if (TextUtils.isEmpty(startup.product) && (startup.productMedia == null || startup.productMedia.size() <= 0)) {
			introHeader.setVisibility(View.GONE);
			introView.setVisibility(View.GONE);
		} else {
			visibleCount++;
			introHeader.setVisibility(View.VISIBLE);
			introView.setVisibility(View.VISIBLE);
		}

		if (startup.camp != null) {
			if (startup.camp.advantages != null
					&& startup.camp.advantages.size() > 0) {
				visibleCount++;
				advantageHeader.setVisibility(View.VISIBLE);
				advantageView.setVisibility(View.VISIBLE);
			} else {
				advantageHeader.setVisibility(View.GONE);
				advantageView.setVisibility(View.GONE);
			}

			// Only coop == 1 shows the apply panel; any other value hides it and turns on the
			// header's no-coop marker.
			if (startup.camp.coop == 1) {
				detailHeader.setNoCoopVisible(false);
				vAppliedLayout.setVisibility(View.VISIBLE);
				panelApply.setVisibility(View.VISIBLE);
			} else {
				detailHeader.setNoCoopVisible(true);
				vAppliedLayout.setVisibility(View.GONE);
				panelApply.setVisibility(View.GONE);
			}

			if (startup.camp.applied) {
				apply.setText("已申请");
				apply.setTextColor(Color.parseColor("#ffffff"));
				vApplied.setVisibility(View.VISIBLE);
				vAppliedLayout
						.setBackgroundResource(R.drawable.round_corner_dark_bg);
			} else {
				// The label picks the onClick branch: the config flag, false by default, means a
				// direct one-tap application, and otherwise the profile form is opened first.
				if (UserConfigUtil.getBooleanConfig("isMatchInvestor", false))
				{
					apply.setText("一键入驻");
				}else
				{
					apply.setText("申请入驻");
				}
			}
		} else {
			advantageHeader.setVisibility(View.GONE);
			advantageView.setVisibility(View.GONE);
			vAppliedLayout.setVisibility(View.GONE);
			panelApply.setVisibility(View.GONE);
		}

		// Visibility depends on any role, but the count counts only Investor roles. Example: 3
		// roles, 2 of them investors, shows the section with a count of 2; 1 role with no investor
		// shows a count of 0.
		if (startup.roles != null) {
			if (startup.roles.size() > 0) {
				visibleCount++;
				startupView.setVisibility(View.VISIBLE);
				startupHeader.setVisibility(View.VISIBLE);
				startupHeader.setCount(startup
						.getRoleByType(Const.RoleType.Investor).size()
						+ "个案例");
			} else {
				startupView.setVisibility(View.GONE);
				startupHeader.setVisibility(View.GONE);
			}
		} else {
			startupView.setVisibility(View.GONE);
			startupHeader.setVisibility(View.GONE);
		}

		// Only members of type Mentor count; members of other types alone leave the section
		// hidden.
		if (startup.members != null && startup.members.size() > 0) {
			if (startup.getMembersByType(Const.RoleType.Mentor).size() > 0) {
				visibleCount++;
				mentorHeader.setCount(startup.getMembersByType(
						Const.RoleType.Mentor).size()
						+ "位导师");
				mentorHeader.setVisibility(View.VISIBLE);
				mentorView.setVisibility(View.VISIBLE);
			} else {
				mentorHeader.setVisibility(View.GONE);
				mentorView.setVisibility(View.GONE);
			}
		} else {
			mentorHeader.setVisibility(View.GONE);
			mentorView.setVisibility(View.GONE);
		}

		if (startup.camp != null) {
			if (!TextUtils.isEmpty(startup.camp.requirement)) {
				visibleCount++;
				requireView.setVisibility(View.VISIBLE);
				requireHeader.setVisibility(View.VISIBLE);
			} else {
				requireView.setVisibility(View.GONE);
				requireHeader.setVisibility(View.GONE);
			}
		} else {
			requireView.setVisibility(View.GONE);
			requireHeader.setVisibility(View.GONE);
		}

		// Runs after the visibility changes and also updates hidden views, so they already hold
		// the data if a later refresh shows them.
		for (View item : items) {
			if (item instanceof IStartupDetailItem) {
				((IStartupDetailItem) item).setStartup(startup);
			}
		}
	}

	/**
	 * Requests the path /startups/{id}, for example /startups/42, through a handler keyed on the
	 * request URL. Cached and fresh responses are handled the same way.
	 */
	private void loadStartupDetail() {
		BaseRequest request = new GetRequest("/startups/" + startupId, null);
		NetworkManager.startQuery(request, new CacheJsonResponseHandler(
				IncubatorDetailActivity.this, request.getUrl()) {

			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				Startup st = GSONUtil.getGsonInstence().fromJson(response,
						Startup.class);
				// If the response does not parse, the current startup and views stay as they are.
				if (st != null) {
					startup = st;

					if (!hasInitDetailViews) {
						try {
							initDetailViews();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
							finish();
							return false;
						}
					}

					refreshStartup();
				}
				return false;
			}
		});
	}

}
