/*
 * Shows the detail page of one investment firm, modelled as a Startup and identified by an id, by
 * a JSON-serialised Startup, or by both in the intent. When a Startup arrives in the intent,
 * initDetailViews builds the sections and refreshStartup fills them at once. loadStartupDetail
 * then fetches /startups/{id} in every case, replaces startup, builds the views if needed and
 * refreshes them. refreshStartup sets each section's visibility from the firm's fields and passes
 * startup to every item implementing IStartupDetailItem. Scrolling past the header swaps the title
 * to the firm name, and the apply bar routes to login, project creation or a referral screen
 * depending on account state.
 */
package com.solnovio.financing.controller.investor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.ShareView;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.extra.ScrollViewWithListener;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.investor.InvestorOrgsDetailHeader;
import com.solnovio.financing.view.investor.InvestorOrgsIntro;
import com.solnovio.financing.view.investor.InvestorOrgsMemberView;
import com.solnovio.financing.view.investor.InvestorOrgsStartup;
import com.solnovio.financing.view.startup.IStartupDetailItem;
import com.solnovio.financing.view.startup.SectionHeader;
import com.google.gson.JsonElement;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class InvestorOrgsDetailActivity extends BaseActivity{
	
	
	public static final String TAG = "InvestorOrgsDetailActivity";
	public static final String INTENT_STARTUP_ID = "startupId";
	public static final String INTENT_STARTUP = "startup";
	

	/**
	 * A null or zero id returns without opening anything.
	 */
	public static void showInvestorOrgs(Context context, Long startupId) {
		if (startupId == null || startupId == 0) {
			return;
		}
		showInvestorOrgs(context, startupId, null);
	}
	public static void showInvestorOrgs(Context context, Startup startup) {
		if (startup == null || startup.id == 0) {
			return;
		}
		showInvestorOrgs(context, startup.id, startup);
	}

	public static void showInvestorOrgs(Context context, Long startupId,
			Startup startup) {
		showInvestorOrgs(context, startupId, startup, null);
	}
	
	/**
	 * Opens the page only when either the id or the Startup identifies a firm. The Startup is
	 * passed as JSON so the page can render before the network reply; if serialising fails, the
	 * error is logged and only the id is sent. A "view_vcfirm" stat event is recorded before
	 * launch, and it adds to any caller-supplied Properties object.
	 */
	public static void showInvestorOrgs(Context context, Long startupId,
			Startup startup, Properties statProperties) {
		Intent in = new Intent(context, InvestorOrgsDetailActivity.class);
		if((startupId == null || startupId == 0) && 
				(startup == null || startup.id == 0)) {
			return;
		}
		// Only a positive id is stored; otherwise onCreate falls back to the id inside the
		// serialised Startup.
		if (startupId != null && startupId > 0) in.putExtra(INTENT_STARTUP_ID, startupId);
		if(startup != null && startup.id != 0) {
			try {
				in.putExtra(INTENT_STARTUP, GSONUtil.getGsonInstence().toJson(startup));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		if (statProperties == null)
			statProperties = new Properties();
		statProperties.put("vcfirm_info", StatUtils.buildStartupInfo(startup));
		StatService.trackCustomKVEvent(context, "view_vcfirm", statProperties);
		context.startActivity(in);
	}
	
	

	private long startupId;
	private Startup startup;
	private TitleDefault title;
	

	private LinearLayout panelDetailViews;
	private ScrollViewWithListener slDetailViews;
	
	
	InvestorOrgsDetailHeader detailHeader;
	SectionHeader introHeader;
	InvestorOrgsIntro introView;
	SectionHeader startupHeader;
	InvestorOrgsStartup startupView;
	SectionHeader mentorHeader;
	InvestorOrgsMemberView mentorView;
	View footer;
	private TextView apply;
	private View vApplied;
	private View vAppliedLayout;
	
	private List<View> items  = new ArrayList<View>();

	private boolean hasSetTitle = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.investor_orgs_detail_activity);
		
		// 0 is the "no id supplied" value, matching the launchers, which never store a zero id.
		startupId = getIntent().getLongExtra(INTENT_STARTUP_ID, 0);
		String strStartup = getIntent().getStringExtra(INTENT_STARTUP);
		if (startupId == 0 && (strStartup == null || strStartup.length() == 0)) {
			finish();
			return;
		}
		// Gson returns null for a null string, so an id-only launch leaves startup null until
		// loadStartupDetail answers.
		startup = GSONUtil.getGsonInstence().fromJson(strStartup, Startup.class);
		if (startupId == 0 && startup == null) {
			finish();
			return;
		}
		// When only JSON was passed, the id for the detail request comes from the parsed firm.
		if (startupId == 0)
			startupId = startup.id;

		title = (TitleDefault)findViewById(R.id.title);
		title.setTitle("机构详情");
		title.setRightButton(R.drawable.icon_share_white, onClickPanelTitleShare);
		
		slDetailViews = (ScrollViewWithListener) findViewById(R.id.slDetailViews);
		panelDetailViews = (LinearLayout) findViewById(R.id.panelDetailViews);
		slDetailViews.setOnScrollChangedListener(new ScrollViewWithListener.OnScrollChangedListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// show the firm name in the title once the header is scrolled out of view
				if(t > detailHeader.getHeight() && !hasSetTitle) {
					// hasSetTitle makes the title change only when the scroll position crosses the
					// header height, not on every scroll event.
					hasSetTitle = true;
					title.setTitle(startup.name);
				} else if(t <= detailHeader.getHeight() && hasSetTitle) {
					hasSetTitle = false;
					title.setTitle("机构详情");
				}
			}
			
		});
		
		apply = (TextView)findViewById(R.id.incubator_apply);
		vApplied = findViewById(R.id.vApplied);
		vAppliedLayout = findViewById(R.id.vAppliedLayout);
		
		// Sections are built now only if a Startup came with the intent; otherwise the network
		// handler builds them. An Error while building ends the activity, while an Exception is
		// only logged and refreshStartup still runs.
		if(startup != null) {
			try {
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
		// Runs even when a Startup was passed, so the page is refreshed with the server's data.
		loadStartupDetail();
		ViewUtils.onTouchStyleHelper(vAppliedLayout);
		vAppliedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unauthenticated users go to login; users without their own project are offered
				// to create one; everyone else continues to the referral screen for this firm.
				if(!AccountService.getInstance().isAuthed()) {
					LoginFragment.startLogin(InvestorOrgsDetailActivity.this);
				} else if(AccountService.getInstance().getMyOpStartup() == null) {
					new DialogConfirm(InvestorOrgsDetailActivity.this).show(null,
							"你还没有项目哦",
							"创建项目",
							new DialogConfirm.OnClickListener() {
						@Override
								public boolean onClick(AlertDialog dialog) {
									Intent intent = new Intent(InvestorOrgsDetailActivity.this, EditMyStarupActivity.class);
									
									intent.putExtra("fromWhichView", -1);

									startActivity(intent);
									return false;
						}
					},
							"取消", null, true);
				} else {
					ReferStartup2VcfirmActivity.startRefer(InvestorOrgsDetailActivity.this, startup);
				}
			}
		});
	}
	
	View.OnClickListener onClickPanelTitleShare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sharing does nothing until a firm has been parsed or loaded.
			if(startup != null) {
				ShareView.showSharePanel(InvestorOrgsDetailActivity.this, startup);
			}
		}
		
	};
	
	public static final int REQUEST_RAISING = 1;
	public static final int REQUEST_CREATE = 2;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a REQUEST_RAISING result clears viewCache and
		// reloads the detail from the server.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_RAISING:
				viewCache.clear();
				loadStartupDetail();
				break;
			case REQUEST_CREATE:
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private Map<Class, View> viewCache = new HashMap<Class, View>();

	private boolean hasInitDetailViews = false;
	/**
	 * Builds the sections in a fixed order: header, intro, investment cases, then members, each
	 * section a SectionHeader plus its content view, ending with a 15 dp spacer. The spacer is not
	 * added to items, so it never receives setStartup. hasInitDetailViews is set first so the
	 * network handler skips a rebuild.
	 */
	private void initDetailViews() {
		hasInitDetailViews = true;
		panelDetailViews.removeAllViews();
		detailHeader = new InvestorOrgsDetailHeader(this);
		panelDetailViews.addView(detailHeader);
		items.add(detailHeader);
		
		introHeader = new SectionHeader(this);
		panelDetailViews.addView(introHeader); items.add(introHeader);
		introHeader.setTitle("机构简介");
		introView = new InvestorOrgsIntro(this);
		panelDetailViews.addView(introView);
		items.add(introView);
		
		
		startupHeader = new SectionHeader(this);
		panelDetailViews.addView(startupHeader); items.add(startupHeader);
		startupHeader.setTitle("投资案例");
		startupView = new InvestorOrgsStartup(this);
		panelDetailViews.addView(startupView);
		items.add(startupView);
		
		mentorHeader = new SectionHeader(this);
		panelDetailViews.addView(mentorHeader); items.add(mentorHeader);
		mentorHeader.setTitle("入驻成员");
		mentorView = new InvestorOrgsMemberView(this);
		panelDetailViews.addView(mentorView);
		items.add(mentorView);
		
		footer = new LinearLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(15));
		footer.setLayoutParams(param);
		panelDetailViews.addView(footer);
	}

	// set once the detail has been loaded from the server
	private boolean flag = false;

	/**
	 * Requires initDetailViews to have run, because every section field is dereferenced. Intro
	 * shows when product is non-empty, investment cases when roles is non-empty, and members plus
	 * the apply bar when registered members exist.
	 */
	private void refreshStartup() {
		int visibleCount = 0;
		if(!TextUtils.isEmpty(startup.product)) {
			visibleCount ++;
			introHeader.setVisibility(View.VISIBLE);
			introView.setVisibility(View.VISIBLE);
		} else {
			introHeader.setVisibility(View.GONE);
			introView.setVisibility(View.GONE);
		}
		
		if(startup.roles != null) {
			if(startup.roles.size() > 0) {
				visibleCount ++;
				startupView.setVisibility(View.VISIBLE);
				startupHeader.setVisibility(View.VISIBLE);
				// The count covers only Investor-type roles, while visibility depends on all
				// roles. Example: 5 roles, 3 of them Investor, gives "3" plus the suffix; roles
				// with no Investor entry show the section with 0.
				startupHeader.setCount(startup.getRoleByType(Const.RoleType.Investor).size() + "个案例");
			} else {
				startupView.setVisibility(View.GONE);
				startupHeader.setVisibility(View.GONE);
			}
		} else {
			startupView.setVisibility(View.GONE);
			startupHeader.setVisibility(View.GONE);
		}
		List<Role> members = startup.getRegistedMembers();
		if (members != null && members.size() > 0) {
			visibleCount++;
			mentorHeader.setCount(members.size() + "名成员");
			mentorHeader.setVisibility(View.VISIBLE);
			mentorView.setVisibility(View.VISIBLE);
			detailHeader.setNoCoopVisible(false);
			vAppliedLayout.setVisibility(View.VISIBLE);
		} else {
			// With no members, the header's no-cooperation marker appears only after the server
			// reply has set flag, so an intent-supplied firm does not show it prematurely.
			if(!flag) {
				mentorHeader.setVisibility(View.GONE);
				mentorView.setVisibility(View.GONE);
				detailHeader.setNoCoopVisible(false);
				vAppliedLayout.setVisibility(View.GONE);
			} else {
				mentorHeader.setVisibility(View.GONE);
				mentorView.setVisibility(View.GONE);
				detailHeader.setNoCoopVisible(true);
				vAppliedLayout.setVisibility(View.GONE);
			}
		}
		
		// Only items implementing IStartupDetailItem receive the firm; the rest are static views.
		for(View item : items) {
			if(item instanceof IStartupDetailItem) {
				((IStartupDetailItem)item).setStartup(startup);
			}
		}
	}
	private void loadStartupDetail() {
		BaseRequest request = new GetRequest("/startups/" + startupId, null);
		// The handler is keyed by the request URL, and its fromCache argument is ignored, so
		// cached and live replies update the page the same way.
		NetworkManager.startQuery(request, new CacheJsonResponseHandler(this, request.getUrl()) {
			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				Startup st = GSONUtil.getGsonInstence().fromJson(response, Startup.class);
				// A reply that parses to null leaves the current firm and views untouched.
				if(st != null) {
					startup = st;
					// Builds the sections here when the activity was opened with an id only.
					if(!hasInitDetailViews) {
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
					// Set before refreshing so refreshStartup treats this firm data as
					// server-confirmed.
					flag = true;
					refreshStartup();
				}
				return false;
			}
		});
	}
}
