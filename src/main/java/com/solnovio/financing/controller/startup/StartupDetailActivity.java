/*
 * Shows the detail page for one startup and is the entry point other screens use to open it. The
 * static showStartup overloads send incubators and VC firms to their own detail screens. Otherwise
 * they pack the id and a JSON copy of the startup into an intent, log a view_startup stat event
 * and start this activity. onCreate restores the startup from the intent, builds a fixed stack of
 * section views with initDetailViews and fills them with refreshStartup. It then always calls
 * loadStartupDetail, whose reply replaces the startup and runs refreshStartup again, so the
 * startup field, the items list and hasInitDetailViews are shared between these steps.
 */
package com.solnovio.financing.controller.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.incubator.IncubatorDetailActivity;
import com.solnovio.financing.controller.investor.InvestorOrgsDetailActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.StatusBarUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.vender.PinnedSectionListView;
import com.solnovio.financing.view.common.ShareView;
import com.solnovio.financing.view.extra.ScrollViewWithListener;
import com.solnovio.financing.view.relation.StartupRelationView;
import com.solnovio.financing.view.startup.DetailSeparatorView;
import com.solnovio.financing.view.startup.IStartupDetailItem;
import com.solnovio.financing.view.startup.SectionHeader;
import com.solnovio.financing.view.startup.StartupActionsView;
import com.solnovio.financing.view.startup.StartupDetailHeader;
import com.solnovio.financing.view.startup.StartupFundView;
import com.solnovio.financing.view.startup.StartupFundingView2;
import com.solnovio.financing.view.startup.StartupIntro;
import com.solnovio.financing.view.startup.StartupMilestoneView;
import com.solnovio.financing.view.startup.StartupTeamView2;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StartupDetailActivity extends BaseActivity {
    public static final String TAG = "StartupDetailActivity";

    /**
     * Extra keys read back in onCreate: INTENT_STARTUP carries the startup as a JSON string,
     * INTENT_STARTUP_ID a long.
     */
    public static final String INTENT_STARTUP = "startup";
    public static final String INTENT_STARTUP_ID = "startupId";

    /**
     * Opens the page from an id alone; a null or zero id is ignored and nothing is started.
     */
    public static void showStartup(Context ctx, Long startupId) {
        if (startupId == null || startupId == 0) {
            return;
        }
        StartupDetailActivity.showStartup(ctx, startupId, null);
    }

    /**
     * Opens the page from a loaded startup, reusing its id; a null startup or one with id 0 is
     * ignored. Passing the object lets onCreate render the sections before the network reply
     * arrives.
     */
    public static void showStartup(Context ctx, Startup startup) {
        if (startup == null || startup.id == 0) {
            return;
        }
        StartupDetailActivity.showStartup(ctx, startup.id, startup);
    }

    public static void showStartup(Context ctx, Long startupId, Startup startup) {
        StartupDetailActivity.showStartup(ctx, startupId, startup, null);
    }

    /**
     * Routes by startup.type first: an Incubator or VCFirm startup opens its own detail activity
     * and returns before any intent or stat event is made, so this check runs only when an object
     * is given. Otherwise the page starts only if startupId or startup.id is non-zero.
     */
    public static void showStartup(Context ctx, Long startupId, Startup startup, Properties statProperties) {
        if (startup != null) {
            if (startup.type != null && startup.type.equals(Const.StartupType.Incubator)) {
                IncubatorDetailActivity.showIncubator(ctx, startup.id, startup);
                return;
            } else if (startup.type != null && startup.type.equals(Const.StartupType.VCFirm)) {
                InvestorOrgsDetailActivity.showInvestorOrgs(ctx, startup.id, startup);
                return;
            }
        }
        Intent detailIntent = new Intent(ctx, StartupDetailActivity.class);
        // With no usable id from either source the intent is dropped, and nothing is tracked or
        // started.
        if ((startupId == null || startupId == 0) && (startup == null || startup.id == 0)) {
            //悲剧了
        } else {
            // Only a positive id is stored; onCreate reads a missing extra as 0.
            if (startupId != null && startupId > 0) {
                detailIntent.putExtra(INTENT_STARTUP_ID, startupId);
            }
            // A serialization Exception or Error is only printed and the activity still starts; if
            // no id extra was stored either, onCreate finds neither value and finishes.
            if (startup != null && startup.id != 0) {
                try {
                    String jsonStartup = GSONUtil.getGsonInstence().toJson(startup);
                    detailIntent.putExtra(INTENT_STARTUP, jsonStartup);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
            // A caller's Properties object is changed in place by adding startup_info; a null one
            // is replaced with a fresh object.
            if (statProperties == null) {
                statProperties = new Properties();
            }
            statProperties.put("startup_info", StatUtils.buildStartupInfo(startup));
            StatService.trackCustomKVEvent(ctx, "view_startup", statProperties);

            ctx.startActivity(detailIntent);
        }
    }

    /**
     * Current data for the page, replaced by every reply that parses in loadStartupDetail.
     */
    private Startup startup;
    /**
     * Id used in the GET path; taken from the intent, or from the parsed startup when that extra
     * is 0.
     */
    private long startupId;


    private ScrollViewWithListener slDetailViews;
    private LinearLayout panelDetailViews;
    /**
     * Views that receive the startup in refreshStartup and that MAdapter returns by position;
     * filled by initDetailViews or rebuilt by initContentViews.
     */
    private List<View> items = new ArrayList<>();
    /**
     * True while the title bar shows the startup name, so the scroll listener calls setText only
     * when the offset crosses the header edge.
     */
    private boolean hasSetTitle = false;

    private ImageView imgCoverBg;//背景图片
    private View panelTitleBack;//标题栏返回面板
    private View panelTitleShare;//标题栏分享面板
    private TextView lbTitleTitle;//标题栏标题

    StartupDetailHeader detailHeader;//详情头部
    StartupActionsView actionsView;//操作按钮
    DetailSeparatorView separatorView;//分隔栏
    StartupFundView fundView;//众筹结果
    StartupRelationView relationView;//关系view
    SectionHeader introHeader;//项目Header
    StartupIntro introView;//项目介绍View
    SectionHeader teamHeader;//团队Header
    StartupTeamView2 teamView;//团队View
    SectionHeader milestoneHeader;//里程碑Header
    StartupMilestoneView milestoneView;//里程碑view
    DetailSeparatorView footer;
    SectionHeader releStartupHeader;

    /**
     * One reusable instance per view class for initContentViews; a successful raising result
     * clears it so later builds make new instances.
     */
    private Map<Class, View> viewCache = new HashMap<Class, View>();

    /**
     * Set at the start of initDetailViews; loadStartupDetail checks it so the section stack is
     * built only once.
     */
    private boolean hasInitDetailViews = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_detail_activity);
        startupId = getIntent().getLongExtra(INTENT_STARTUP_ID, 0);
        String strStartup = getIntent().getStringExtra(INTENT_STARTUP);

        // The page needs an id or a startup JSON; with neither it closes at once.
        if (startupId == 0 && (strStartup == null || strStartup.length() == 0)) {
            //悲剧了
            Log.e(TAG,"finish! startup is null in intent");
            finish();
        } else {
            startup = GSONUtil.getGsonInstence().fromJson(strStartup, Startup.class);
            if (startupId == 0 && startup == null) {
                //悲剧了
                Log.e(TAG,"finish! startup is null from parse form json");
                finish();
            } else {
                if (startupId == 0) {
                    startupId = startup.id;
                }

                panelTitleBack = findViewById(R.id.panelTitleBack);
                panelTitleShare = findViewById(R.id.panelTitleShare);
                lbTitleTitle = (TextView) findViewById(R.id.lbTitleTitle);

                imgCoverBg = (ImageView)findViewById(R.id.imgCoverBg);
                slDetailViews = (ScrollViewWithListener) findViewById(R.id.slDetailViews);
                panelDetailViews = (LinearLayout) findViewById(R.id.panelDetailViews);

                // Shows the startup name once the scroll offset passes the header's height, and
                // the default detail title when scrolled back above it. It reads detailHeader and
                // startup, which initDetailViews and the parse or reply set.
                slDetailViews.setOnScrollChangedListener(new ScrollViewWithListener.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        if (t > detailHeader.getHeight() && !hasSetTitle) {
                            hasSetTitle = true;
                            lbTitleTitle.setText(startup.name);
                        } else if (t <= detailHeader.getHeight() && hasSetTitle) {
                            hasSetTitle = false;
                            lbTitleTitle.setText("项目详情");
                        }
                    }
                });
                panelTitleBack.setOnClickListener(onClickTitleBack);
                panelTitleShare.setOnClickListener(onClickPanelTitleShare);
                ViewUtils.onTouchStyleHelper(panelTitleShare);
                ViewUtils.onTouchStyleHelper(panelTitleBack);

                // With data from the intent the sections are built and filled at once. An Error
                // while building closes the page; an Exception is only printed and refreshStartup
                // still runs.
                if (startup != null) {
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
                // Always fetched, even when the intent carried a startup, so the page is repainted
                // with server data.
                loadStartupDetail();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.compat(this, 0xF21A1F24);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the status bar back to the app's primary colour; onResume sets the dark colour each
        // time the page comes forward.
        StatusBarUtils.compat(this, getResources().getColor(R.color.colorPrimary));
    }

    View.OnClickListener onClickPanelTitleShare = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sharing needs loaded data; before any arrives the tap does nothing.
            if (startup != null) {
                ShareView.showSharePanel(StartupDetailActivity.this, startup);
            }
        }
    };

    View.OnClickListener onClickTitleBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StartupDetailActivity.this.finish();
        }
    };

    public static final int REQUEST_RAISING = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and only then is super called. For REQUEST_RAISING
        // the view cache is emptied and the startup fetched again so the sections show the changed
        // data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RAISING: {
                    viewCache.clear();
                    loadStartupDetail();
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the fixed stack in display order: header, separator, fund, relation, intro header and
     * body, team header and body, milestone header and body, then a footer spacer. Every section
     * is created here and later shown or hidden by refreshStartup, so the layout keeps this shape.
     */
    private void initDetailViews() {
        hasInitDetailViews = true;
        panelDetailViews.removeAllViews();
        detailHeader = new StartupDetailHeader(this);
        panelDetailViews.addView(detailHeader);
        items.add(detailHeader);

        // The actions bar lives in the activity layout, not the scroll panel; it joins items only
        // so it receives setStartup.
        actionsView = (StartupActionsView)findViewById(R.id.startupActionsView);
        items.add(actionsView);

        //separator
        separatorView = new DetailSeparatorView(this);
        // The separator and footer stay out of items because they take no startup data;
        // refreshStartup toggles or sizes them directly.
        panelDetailViews.addView(separatorView);
        //众筹
        fundView = new StartupFundView(this);
        panelDetailViews.addView(fundView);
        items.add(fundView);
        //关系
        relationView = new StartupRelationView(this);
        panelDetailViews.addView(relationView);
        items.add(relationView);

        //intro Header
        introHeader = new SectionHeader(this);
        panelDetailViews.addView(introHeader);
        items.add(introHeader);
        introHeader.setTitle("项目介绍");
        //intro Content
        introView = new StartupIntro(this);
        panelDetailViews.addView(introView);
        items.add(introView);

        //team Header
        teamHeader = new SectionHeader(this);
        panelDetailViews.addView(teamHeader);
        items.add(teamHeader);
        teamHeader.setTitle("初创团队");
        //team content
        teamView = new StartupTeamView2(this);
        panelDetailViews.addView(teamView);
        items.add(teamView);

        //milestone Header
        milestoneHeader = new SectionHeader(this);
        panelDetailViews.addView(milestoneHeader);
        items.add(milestoneHeader);
        milestoneHeader.setTitle("发展历程");
        //milestone content
        milestoneView = new StartupMilestoneView(this);
        panelDetailViews.addView(milestoneView);
        items.add(milestoneView);

        footer = new DetailSeparatorView(this);
        panelDetailViews.addView(footer);
        footer.setHeight(ViewUtils.dp2px(100));
    }

    /**
     * Builds an alternative items list in which sections with no data are left out instead of
     * hidden. Views holding data come from viewCache, one per class, while separators and section
     * headers are new on each call. Funding appears only while fundState is Funding, and the
     * milestone block ends with an extra separator.
     */
    private void initContentViews() {
        items.clear();
        StartupDetailHeader detailHeader = (StartupDetailHeader) viewCache.get(StartupDetailHeader.class);
        if (detailHeader == null) {
            detailHeader = new StartupDetailHeader(this);
            viewCache.put(StartupDetailHeader.class, detailHeader);
        }
        items.add(detailHeader);

        StartupActionsView actionsView = (StartupActionsView) viewCache.get(StartupActionsView.class);
        if (actionsView == null) {
            actionsView = new StartupActionsView(this);
            viewCache.put(StartupActionsView.class, actionsView);
        }
        items.add(actionsView);


        //设置项目简介
        if (!TextUtils.isEmpty(startup.concept)
                || (startup.productMedia != null && startup.productMedia.size() > 0)
                || (startup.planMedia != null && startup.planMedia.size() > 0)
                ) {
            //separator
            items.add(new DetailSeparatorView(this));
            SectionHeader introHeader = new SectionHeader(this);
            items.add(introHeader);
            introHeader.setTitle("项目介绍");

            StartupIntro intro = (StartupIntro) viewCache.get(StartupIntro.class);
            if (intro == null) {
                intro = new StartupIntro(this);
                viewCache.put(StartupIntro.class, intro);
            }
            items.add(intro);
        }

        if (startup.fundState == Const.FundState.Funding) {
            //separator
            items.add(new DetailSeparatorView(this));
            SectionHeader fundingHeader = new SectionHeader(this);
            items.add(fundingHeader);
            fundingHeader.setTitle("融资动态");
            StartupFundingView2 fundingView = (StartupFundingView2) viewCache.get(StartupFundingView2.class);
            if (fundingView == null) {
                fundingView = new StartupFundingView2(this);
                viewCache.put(StartupFundingView2.class, fundingView);
            }
            items.add(fundingView);

        }

        //设置团队
        if ((startup.founders != null && startup.founders.size() > 0)
                || (startup.members != null && startup.members.size() > 0)
                || (startup.investors != null && startup.investors.size() > 0)
                ) {
            //separator
            items.add(new DetailSeparatorView(this));
            // Team shows with any founder, member or investor; unlike refreshStartup, a company
            // name or description alone does not count here.
            SectionHeader teamHeader = new SectionHeader(this);
            items.add(teamHeader);
            teamHeader.setTitle("项目团队");
            StartupTeamView2 teamView = (StartupTeamView2) viewCache.get(StartupTeamView2.class);
            if (teamView == null) {
                teamView = new StartupTeamView2(this);
                viewCache.put(StartupTeamView2.class, teamView);
            }
            items.add(teamView);
        }

        //设置里程碑
        if (startup.milestones != null && startup.milestones.size() > 0) {
            //separator
            items.add(new DetailSeparatorView(this));
            SectionHeader statHeader = new SectionHeader(this);
            items.add(statHeader);
            statHeader.setTitle("发展历程");
            StartupMilestoneView milestoneView = (StartupMilestoneView) viewCache.get(StartupMilestoneView.class);
            if (milestoneView == null) {
                milestoneView = new StartupMilestoneView(this);
                viewCache.put(StartupMilestoneView.class, milestoneView);
            }
            items.add(milestoneView);

            //separator
            items.add(new DetailSeparatorView(this));
        }

    }

    /**
     * Applies the current startup to the stack from initDetailViews and uses those section fields
     * directly, so that method must have run. It sets which optional sections are visible, sizes
     * the footer, loads the cover and finally hands the startup to each item.
     */
    private void refreshStartup() {
        int cntMilestone = 0;
        // The relation row hides when degree is null, 0 or -1, or the relation text is empty. Its
        // top line shows only if the fund view is visible, read before the loop at the end passes
        // the new startup to fundView.
        if ((startup.degree == null) || (startup.degree == 0) || (startup.degree == -1)
                || (startup.relation == null) || (startup.relation.length() == 0)) {
            relationView.setVisibility(View.GONE);
        } else {
            if (fundView.getVisibility() == View.GONE) {
                relationView.setvTopLine(false);
            } else {
                relationView.setvTopLine(true);
            }
            relationView.setVisibility(View.VISIBLE);
        }

        if (relationView.getVisibility() == View.GONE
                && fundView.getVisibility() == View.GONE) {
            separatorView.setVisibility(View.GONE);
        } else {
            separatorView.setVisibility(View.VISIBLE);
        }

        //设置项目简介
        if (!TextUtils.isEmpty(startup.concept)
                || (startup.productMedia != null && startup.productMedia.size() > 0)
                || (startup.planMedia != null && startup.planMedia.size() > 0)
                ) {
            cntMilestone += 1;
            introHeader.setVisibility(View.VISIBLE);
            introView.setVisibility(View.VISIBLE);
        } else {
            introHeader.setVisibility(View.GONE);
            introView.setVisibility(View.GONE);
        }

        //设置团队
        if ((startup.founders != null && startup.founders.size() > 0)
                || (startup.members != null && startup.members.size() > 0)
                || (startup.investors != null && startup.investors.size() > 0)
                || (startup.companyName != null)
                || startup.companyDesc != null
                ) {
            // Team counts as present with any founder, member or investor, or with a non-null
            // company name or description, even an empty one.
            cntMilestone += 1;
            teamHeader.setVisibility(View.VISIBLE);
            teamView.setVisibility(View.VISIBLE);
        } else {
            teamHeader.setVisibility(View.GONE);
            teamView.setVisibility(View.GONE);
        }

        //设置里程碑
        if (startup.milestones != null && startup.milestones.size() > 0) {
            cntMilestone += 1;
            milestoneHeader.setVisibility(View.VISIBLE);
            milestoneView.setVisibility(View.VISIBLE);
        } else {
            milestoneHeader.setVisibility(View.GONE);
            milestoneView.setVisibility(View.GONE);
        }

        // Example: only milestones present gives a count of 1 and a 200dp spacer; intro plus team
        // gives 2 and 60dp.
        if (cntMilestone <= 1) {
            footer.setHeight(ViewUtils.dp2px(200));
        } else {
            footer.setHeight(ViewUtils.dp2px(60));
        }

        // A null or empty cover leaves the background image as it was; otherwise the
        // MediaUtils.logom form of the URL is loaded through the shared ImageLoader.
        if (startup != null) {
            String cover = startup.getCoverUrl();
            if (cover != null && cover.length() > 0) {
                ImageLoader.getInstance().displayImage(MediaUtils.logom(cover), imgCoverBg, ImageLoaderUtils.getDefaultOptions());
            }
        }

        // Data is pushed last, after visibility is settled; only IStartupDetailItem views take it,
        // which leaves the separators out.
        for (View item : items) {
            if (item instanceof IStartupDetailItem) {
                ((IStartupDetailItem) item).setStartup(startup);
            }
        }

    }

    /**
     * Fetches /startups/{id} through a handler keyed by the request URL; onSuccessJson treats
     * cached and fresh data the same way.
     */
    private void loadStartupDetail() {
        BaseRequest request = new GetRequest("/startups/" + startupId, null);
        NetworkManager.startQuery(request, new CacheJsonResponseHandler(this, request.getUrl()) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                // A reply that parses to null is ignored and the page keeps its data. Otherwise
                // the new object replaces startup, the sections are built if onCreate had no data
                // to build them, and refreshStartup repaints them.
                Startup st = GSONUtil.getGsonInstence().fromJson(response, Startup.class);
                if (st != null) {
                    StartupDetailActivity.this.startup = st;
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


    /**
     * Serves items to a PinnedSectionListView by position; each row is the prebuilt view itself,
     * so convertView is ignored and nothing is recycled.
     */
    public class MAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        @Override
        public int getViewTypeCount() {
            // ListView requires every getItemViewType result to lie in 0 to 2; views that are not
            // IStartupDetailItem get BaseAdapter's default type 0.
            return 3;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return false;
        }


        @Override
        public int getItemViewType(int position) {
            View view = getItem(position);
            if (view instanceof IStartupDetailItem) {
                return ((IStartupDetailItem) view).getViewType();
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return items.get(i);
        }
    }
}
