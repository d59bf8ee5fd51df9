/*
 * A list row that shows one startup, either as a plain entry through setStartup or as a
 * completed-funding entry with a short event timeline through setStartupSucceed. Both bind methods
 * fill the same widgets, and each clears the other's model, so the click handlers and resetData
 * work from whichever one is set. Swiping the row left is tracked in dispatchTouchEvent with a
 * VelocityTracker, which slides panelContent by hand or hands it to a Scroller that computeScroll
 * steps each frame. When a settle ends at a full screen width, hiddenStartup checks login, may
 * show a first-time confirmation, then collapses the row, records the hide in PreferService and
 * notifies the adapter. The follow and talk panels need a logged-in user, change the cached counts
 * on success and re-bind through resetData.
 */
package com.solnovio.financing.view.startup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.StartupStatistic;
import com.solnovio.financing.model.StartupSucceed;
import com.solnovio.financing.model.StartupSucceedEvent;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FollowService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.EnumsUtils;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The inflated layout becomes child 0 of this FrameLayout. panelContent inside it is scrolled
 * sideways for the swipe, and child 0 as a whole is shrunk when the row is hidden.
 */
public class StartupListItemView2 extends FrameLayout {
    private ImageView imgLogo;
    private TextView lbName;
    private TextView lbIntro;
    private TextView lbTags;
    private TextView lbFollowerCount;
    private TextView lbTalkedCount;
    private TextView lbRaiseInfo;
    private TextView vRelation;

    private ProgressBar pgsRaised;
    private View vRaiseLocked;
    private View panelFollower;
    private View panelTalked;
    private View vFollower;
    private View vTalked;

    /**
     * Two hint views behind the content, swapped by computePanelHidden at 100dp of horizontal
     * scroll.
     */
    private View lbHiddenNotif1;
    private View lbHiddenNotif2;

    /**
     * Used only by setStartupSucceed; setStartup hides panelSucceed, so these rows only show in
     * succeed mode.
     */
    private View panelSucceed;
    private View panelTimeline1;
    private View panelTimeline2;
    private View panelTimeline3;
    private TextView lbTimelineTime1;
    private TextView lbTimelineTime2;
    private TextView lbTimelineTime3;
    private TextView lbTimelineEvent1;
    private TextView lbTimelineEvent2;
    private TextView lbTimelineEvent3;

    private View vFooterLine;

    /**
     * Last logo URL passed to ImageLoader, so a recycled row skips the reload when it is bound
     * again to the same logo.
     */
    private String mLogoUrl;

    /**
     * Month-day pattern used for any created date other than today.
     */
    private SimpleDateFormat createdTimeFormat = new SimpleDateFormat("MM-dd");
    private View panelCreatedTime;
    private TextView lbCreatedTime;

    /**
     * The bind methods keep at most one of these non-null: setStartup clears succeed and
     * setStartupSucceed clears startup.
     */
    public Startup startup;
    public StartupSucceed succeed;



    /**
     * Pixel width of the default display, read once in init; a scroll offset at or past it counts
     * as fully swiped out.
     */
    private int screenWidth;
    private View panelBg;
    private View panelContent;
    /**
     * Drives the animated settle after a swipe; computeScroll applies its positions to
     * panelContent.
     */
    private Scroller scroller;
    /**
     * Distance in pixels, from 20dp, that a finger must travel on either axis before a gesture is
     * classed as a swipe or not.
     */
    private int mTouchSlop;
    /**
     * When false, dispatchTouchEvent hands every event straight to the default dispatch and no
     * swipe can start.
     */
    private boolean isScrollHidden = true;

    /**
     * Called by every constructor. The layout is inflated into this view, so its root becomes
     * child 0, which hiddenStartupOnAnimation resizes and fades.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startups_list_item_view_2, this);

        panelBg = findViewById(R.id.panelBg);

        lbHiddenNotif1 = findViewById(R.id.lbHiddenNotif1);
        lbHiddenNotif2 = findViewById(R.id.lbHiddenNotif2);
        panelContent = findViewById(R.id.panelContent);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        lbName = (TextView) findViewById(R.id.lbName);
        lbIntro = (TextView) findViewById(R.id.lbIntro);
        lbTags = (TextView) findViewById(R.id.lbTags);
        lbRaiseInfo = (TextView) findViewById(R.id.lbRaiseInfo);

        vRelation = (TextView) findViewById(R.id.vRelation);

        vFollower = findViewById(R.id.vFollower);
        panelFollower = findViewById(R.id.panelFollower);
        lbFollowerCount = (TextView) findViewById(R.id.lbFollowerCount);

        panelTalked = findViewById(R.id.panelTalked);
        vTalked = findViewById(R.id.vTalked);
        lbTalkedCount = (TextView) findViewById(R.id.lbTalkedCount);

        pgsRaised = (ProgressBar) findViewById(R.id.pgsRaised);
        vRaiseLocked = findViewById(R.id.vRaiseLocked);

        panelCreatedTime = findViewById(R.id.panelCreatedTime);
        lbCreatedTime = (TextView) findViewById(R.id.lbCreatedTime);

        panelSucceed = findViewById(R.id.panelSucceed);
        panelTimeline1 = findViewById(R.id.panelTimeLine1);
        panelTimeline2 = findViewById(R.id.panelTimeLine2);
        panelTimeline3 = findViewById(R.id.panelTimeLine3);
        lbTimelineTime1 = (TextView) findViewById(R.id.lbTimelineTime1);
        lbTimelineTime2 = (TextView) findViewById(R.id.lbTimelineTime2);
        lbTimelineTime3 = (TextView) findViewById(R.id.lbTimelineTime3);
        lbTimelineEvent1 = (TextView) findViewById(R.id.lbTimelineEvent1);
        lbTimelineEvent2 = (TextView) findViewById(R.id.lbTimelineEvent2);
        lbTimelineEvent3 = (TextView) findViewById(R.id.lbTimelineEvent3);

        vFooterLine = findViewById(R.id.vFooterLine);

        // The created-time row starts hidden until showCreatedTime asks for it.
        panelCreatedTime.setVisibility(GONE);

        // Tapping the content opens the detail screen. When succeed is set, its startup is used
        // even if startup is also non-null.
        findViewById(R.id.panelContentItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Startup stt = StartupListItemView2.this.startup;
                if (stt == null || StartupListItemView2.this.succeed != null) {
                    stt = succeed.startup;
                }
                // If the new_hideStartup flag is on, the opened startup's id is stored under
                // temp_hasViewStartup and the flag is switched off, so this runs once per time the
                // flag is set.
                if (stt != null && ConfigUtil.getBooleanConfig("new_hideStartup", false)) {
                    ConfigUtil.setConfig("temp_hasViewStartup", stt.id, false);
                    ConfigUtil.setConfig("new_hideStartup", false, true);
                }
                StartupDetailActivity.showStartup(getContext(), Long.valueOf(stt.id), stt);
            }
        });
        panelFollower.setOnClickListener(onClickPanelFollower);
        panelTalked.setOnClickListener(onClickPanelTalked);

        setFocusable(true);
        setClickable(true);

        screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        scroller = new Scroller(getContext());
        mTouchSlop = ViewUtils.dp2px(20);
    }

    /**
     * Only a plain startup can show the row. In succeed mode startup is null, so the row is hidden
     * whatever is asked.
     */
    public void showCreatedTime(int visibility) {
        if (visibility == View.VISIBLE && startup != null) {
            panelCreatedTime.setVisibility(View.VISIBLE);
            setCreatedTime(startup.createdAt);
        } else {
            panelCreatedTime.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a createdAt from any day but today gives the month-day text, such as "03-05"; a
     * null value clears the label.
     */
    private void setCreatedTime(Long createdAt) {
        if (createdAt == null) {
            lbCreatedTime.setText("");
        } else {
            String strCreatedAt = createdTimeFormat.format(createdAt);
            // Includes the year, so the same month and day in another year does not count as
            // today.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strToday = dayFormat.format(System.currentTimeMillis());
            // The full date is compared, so only a createdAt on today's date shows 今天.
            if (strToday.equals(dayFormat.format(createdAt))) {
                lbCreatedTime.setText("今天");
            } else {
                lbCreatedTime.setText(strCreatedAt);
            }
        }
    }

    /**
     * Hides the succeed panel, progress bar and footer first, so nothing left over from an earlier
     * succeed binding of this recycled view stays visible; the raising branch below sets them
     * again. resetData calls this as well.
     */
    public void setStartup(BaseAdapter adapter, Startup startup) {
        this.adapter = adapter;
        this.startup = startup;
        this.succeed = null;

        this.panelSucceed.setVisibility(GONE);
        this.pgsRaised.setVisibility(GONE);
        this.vFooterLine.setVisibility(GONE);

        String logoUrl = startup.logo;
        // Always true when the URL is null, so a row with no logo asks ImageLoader again on each
        // bind.
        if (mLogoUrl == null || !mLogoUrl.equals(logoUrl)) {
            mLogoUrl = logoUrl;
            ImageLoader.getInstance().displayImage(MediaUtils.logom(logoUrl), imgLogo, logoDisplayOption);
        }
        lbName.setText(startup.name);
        lbIntro.setText(startup.concept == null ? "" : startup.concept);

        // Joins residence, fund stage and stage with a grey slash, added only when text is already
        // there. Example: residence "A", no fund stage, stage "B" gives "A / B" with a grey slash.
        // An unknown fund stage adds nothing, yet a later stage still gets a slash if residence
        // was set.
        StringBuilder sbTags = new StringBuilder();
        if (startup.residence != null) {
            sbTags.append(startup.residence.name);
        }
        if (startup.fundStage != null) {
            if (sbTags.length() > 0)
                sbTags.append("<font color=\"#c0c0c0\"> / </font>");
            sbTags.append(EnumsUtils.getValueFromFundStage(startup.fundStage) == null ? "" : EnumsUtils.getValueFromFundStage(startup.fundStage));
        }
        if (startup.stage != null) {
            if (sbTags.length() > 0)
                sbTags.append("<font color=\"#c0c0c0\"> / </font>");
            sbTags.append(startup.stage.desc);
        }
        // fromHtml turns the font tags into coloured spans.
        lbTags.setText(Html.fromHtml(sbTags.toString()));

        // The date is refreshed only while the row is showing, so the choice made through
        // showCreatedTime carries across re-binds.
        if (this.panelCreatedTime.getVisibility() == View.VISIBLE) {
            setCreatedTime(startup.createdAt);
        }

        // The badge shows only for degree 1 or 2 with a non-empty relation; any other degree hides
        // it.
        if (startup.degree == null || startup.relation == null || startup.relation.length() == 0) {
            this.vRelation.setVisibility(View.GONE);
        } else {
            this.vRelation.setVisibility(View.VISIBLE);

            if (startup.degree == 1) {
                this.vRelation.setBackgroundResource(R.drawable.relation_1_bg);
                this.vRelation.setText("1度");
            } else if (startup.degree == 2) {
                this.vRelation.setBackgroundResource(R.drawable.relation_2_bg);
                this.vRelation.setText("2度");
            } else {
                this.vRelation.setVisibility(View.GONE);
            }
        }

        AccountService accountService = AccountService.getInstance();
        PreferService preferService = PreferService.getInstance();

        // With no raising data, the lock shows when the user's level is below pfund; a logged-out
        // user counts as level 0. Example: pfund 2 and level 1 gives the locked institution-only
        // text, pfund 1 and level 0 gives the investor-only text, and level 2 clears both.
        if (startup.raising == null) {
            this.pgsRaised.setVisibility(View.GONE);
            this.vFooterLine.setVisibility(View.VISIBLE);
            int myLevel = accountService.me ==null ? 0 : accountService.me.level;
            if (myLevel < startup.pfund) {
                this.vRaiseLocked.setVisibility(View.VISIBLE);
                if (startup.pfund == 2) {
                    this.lbRaiseInfo.setText("仅机构投资者可见");
                } else {
                    this.lbRaiseInfo.setText("仅投资人可见");
                }
            } else {
                this.vRaiseLocked.setVisibility(View.GONE);
                this.lbRaiseInfo.setText("");
            }

        } else {
            this.pgsRaised.setVisibility(View.GONE);
            this.vFooterLine.setVisibility(View.VISIBLE);
            this.vRaiseLocked.setVisibility(View.GONE);

        /* update progress */
            int progress = (int)( ((float)startup.raising.raised / startup.raising.amount) * 100);

            StringBuilder sb = new StringBuilder();

            DecimalFormat df = new DecimalFormat("#.#万");
            if (progress <= 0) {
                pgsRaised.setVisibility(View.GONE);
                vFooterLine.setVisibility(View.VISIBLE);
            }
            // The amount is shown in units of ten thousand with at most one decimal: 1500000
            // becomes 150 and 1234000 becomes 123.4, each followed by the literal suffix in the
            // pattern.
            sb.append("融资￥" + df.format(startup.raising.amount / 10000f)); // 金额(万)
            lbRaiseInfo.setText(Html.fromHtml(sb.toString()));
        }

        // Counts fall back to 0 when statistic or the field is null. The orange highlight follows
        // PreferService's record of whether this user has followed or been introduced.
        StartupStatistic sta = startup.statistic;

        lbFollowerCount.setText(String.valueOf(sta != null && sta.follower != null ? sta.follower : 0));
        boolean hasFollowed = preferService.hasStartupFollowed(startup.id);
        vFollower.setSelected(hasFollowed);
        lbFollowerCount.setTextColor(hasFollowed ? Color.parseColor("#ff8800") : getResources().getColor(R.color.text_light));

        lbTalkedCount.setText(String.valueOf(sta != null && sta.intro != null ? sta.intro : 0));
        boolean hasTalked = preferService.hasStartupIntroed(startup.id);
        vTalked.setSelected(hasTalked);
        lbTalkedCount.setTextColor(hasTalked ? Color.parseColor("#ff8800") : getResources().getColor(R.color.text_light));
    }

    /**
     * succeed.startup and succeed.events are used without null checks, so both must be set.
     * startup is cleared, so click handlers and resetData go through succeed.startup.
     */
    public void setStartupSucceed(BaseAdapter adapter, StartupSucceed succeed) {
        this.adapter = adapter;
        this.succeed = succeed;
        this.startup = null;

        this.panelSucceed.setVisibility(VISIBLE);

        this.pgsRaised.setVisibility(GONE);
        this.vFooterLine.setVisibility(VISIBLE);
        this.vRaiseLocked.setVisibility(GONE);

        Startup sStartup = succeed.startup;

        String logoUrl = sStartup.logo;
        if (mLogoUrl == null || !mLogoUrl.equals(logoUrl)) {
            mLogoUrl = logoUrl;
            ImageLoader.getInstance().displayImage(MediaUtils.logom(logoUrl), imgLogo, logoDisplayOption);
        }
        lbName.setText(sStartup.name);
        lbIntro.setText(sStartup.concept == null ? "" : sStartup.concept);

        StringBuilder sbTags = new StringBuilder();
        if (sStartup.residence != null) {
            sbTags.append(sStartup.residence.name);
        }
        if (sStartup.fundStage != null) {
            if (sbTags.length() > 0)
                sbTags.append("<font color=\"#c0c0c0\"> / </font>");
            sbTags.append(EnumsUtils.getValueFromFundStage(sStartup.fundStage) == null ? "" : EnumsUtils.getValueFromFundStage(sStartup.fundStage));
        }
        if (sStartup.stage != null) {
            if (sbTags.length() > 0)
                sbTags.append("<font color=\"#c0c0c0\"> / </font>");
            sbTags.append(sStartup.stage.desc);
        }
        lbTags.setText(Html.fromHtml(sbTags.toString()));


        if (sStartup.degree == null || sStartup.relation == null || sStartup.relation.length() == 0) {
            this.vRelation.setVisibility(View.GONE);
        } else {
            this.vRelation.setVisibility(View.VISIBLE);

            if (sStartup.degree == 1) {
                this.vRelation.setBackgroundResource(R.drawable.relation_1_bg);
                this.vRelation.setText("1度");
            } else if (sStartup.degree == 2) {
                this.vRelation.setBackgroundResource(R.drawable.relation_2_bg);
                this.vRelation.setText("2度");
            } else {
                this.vRelation.setVisibility(View.GONE);
            }
        }

        AccountService.getInstance();
        PreferService preferService = PreferService.getInstance();


        // The prefix is literal text in the pattern. An amount of 2500000 gives the prefix plus
        // "250" and the unit, wrapped in spaces and an orange font tag.
        DecimalFormat df = new DecimalFormat("融资成功：￥#.#万");
        String successInfo = "<font color=\"#ff8800\"> " + df.format(succeed.amount / 10000f) + " </font>";

        lbRaiseInfo.setText(Html.fromHtml(successInfo));

        StartupStatistic sta = sStartup.statistic;

        lbFollowerCount.setText(String.valueOf(sta != null && sta.follower != null ? sta.follower : 0));
        boolean hasFollowed = preferService.hasStartupFollowed(sStartup.id);
        vFollower.setSelected(hasFollowed);
        lbFollowerCount.setTextColor(hasFollowed ? Color.parseColor("#ff8800") : getResources().getColor(R.color.text_light));

        lbTalkedCount.setText(String.valueOf(sta != null && sta.intro != null ? sta.intro : 0));
        boolean hasTalked = preferService.hasStartupIntroed(sStartup.id);
        vTalked.setSelected(hasTalked);
        lbTalkedCount.setTextColor(hasTalked ? Color.parseColor("#ff8800") : getResources().getColor(R.color.text_light));

        // Shows the first three events in list order and hides the rows for missing ones; any
        // further events are not shown. time is read as epoch milliseconds and shown as month and
        // day.
        List<StartupSucceedEvent> events = succeed.events;
        if (events.size() >= 1) {
            this.panelTimeline1.setVisibility(View.VISIBLE);
            this.lbTimelineTime1.setText(new SimpleDateFormat("MM月dd日").format(new Date(events.get(0).time)));
            this.lbTimelineEvent1.setText(events.get(0).event);
        } else {
            this.panelTimeline1.setVisibility(View.GONE);
        }

        if (events.size() >= 2) {
            this.panelTimeline2.setVisibility(View.VISIBLE);
            this.lbTimelineTime2.setText(new SimpleDateFormat("MM月dd日").format(new Date(events.get(1).time)));
            this.lbTimelineEvent2.setText(events.get(1).event);
        } else {
            this.panelTimeline2.setVisibility(View.GONE);
        }

        if (events.size() >= 3) {
            this.panelTimeline3.setVisibility(View.VISIBLE);
            this.lbTimelineTime3.setText(new SimpleDateFormat("MM月dd日").format(new Date(events.get(2).time)));
            this.lbTimelineEvent3.setText(events.get(2).event);
        } else {
            this.panelTimeline3.setVisibility(View.GONE);
        }
    }

    /**
     * isSlide is set once a move is judged a horizontal swipe and stays set until ACTION_UP.
     * isHasDetecd makes that judgement happen only once per gesture.
     */
    private boolean isSlide = false; //正在滑动
    private boolean isHasDetecd = false; //被判定了

    /**
     * Re-runs whichever bind matches the current model so counts and selection states are redrawn.
     * It reuses the adapter stored by the last bind.
     */
    private void resetData() {
        if (this.startup != null) {
            this.setStartup(adapter, this.startup);
        } else if (this.succeed != null) {
            this.setStartupSucceed(adapter, this.succeed);
        }
    }

    public void setScrollHidden(boolean enable) {
        isScrollHidden = enable;
    }

    /**
     * Called while drawing. Each step moves panelContent to the Scroller's position, updates the
     * hint, and posts another invalidate to keep going. Only a settle that ends at or past
     * screenWidth triggers the hide; a settle back to 0 does not.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            panelContent.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            computePanelHidden();
            postInvalidate();
            if (scroller.isFinished()) {
                if (panelContent.getScrollX() >= screenWidth) {
                    // 隐藏操作
                    hiddenStartup();
                }
            }
        }
    }

    /**
     * Checks run in order: login, then a bound plain startup and adapter, then the first-time
     * confirmation. Any failed check slides the content back, so succeed rows cannot be hidden.
     */
    private void hiddenStartup() {
        AccountService accountService = AccountService.getInstance();
        if (!accountService.isAuthed()) {
            LoginFragment.startLogin(getContext());
            scrollToOrig();
            return;
        }

        if (startup == null || adapter == null) {
            scrollToOrig();
            return;
        }
        // The flag is saved before the dialog opens, so the confirmation is shown once, even if it
        // is cancelled. Confirm collapses the row and cancel slides it back.
        if (!ConfigUtil.getBooleanConfig("bHasShowNotifHiddenStartup", false)) {
            ConfigUtil.setConfig("bHasShowNotifHiddenStartup", true, true);
            new DialogConfirm(getContext()).show(null, "确认要隐藏“" + startup.name + "”吗？隐藏后该项目将不再出现在你的项目列表", "隐藏", new DialogConfirm.OnClickListener() {
                @Override
                public boolean onClick(AlertDialog dialog) {
                    hiddenStartupOnAnimation();
                    return false;
                }
            }, "取消", new DialogConfirm.OnClickListener() {
                @Override
                public boolean onClick(AlertDialog dialog) {
                    scrollToOrig();
                    return false;
                }
            }, true);
        } else {
            hiddenStartupOnAnimation();
        }
    }

    /**
     * The startup and adapter are captured now, so if the view is re-bound to another item during
     * the 300ms the hide still applies to the swiped startup. Height runs from the current value
     * to 0 and alpha follows it: at half height alpha is 0.5.
     */
    private void hiddenStartupOnAnimation() {
        final int orgHeight = this.getHeight();
        final Startup hiddenStt = startup;
        final BaseAdapter hiddenAdapter = adapter;
        ValueAnimator va = ValueAnimator.ofInt(getHeight(), 0);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                Log.d("//", ">>>>>>>>>> height:" + height);
                getChildAt(0).getLayoutParams().height = height;
                getChildAt(0).setAlpha((float)height / (float)orgHeight);
                requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PreferService.getInstance().hideStartup(getContext(), hiddenStt.id);
                hiddenAdapter.notifyDataSetChanged();
                getChildAt(0).setAlpha(1);
                getChildAt(0).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                panelContent.scrollTo(0, 0);

                StatUtils.trackCustomKVEvent(getContext(), "hidden_startup", "startup_info", hiddenStt);
            }
        });
        va.start();
    }

    /**
     * Below 100dp of scroll the first hint fades in linearly, so 50dp gives alpha 0.5. From 100dp
     * on the second hint replaces it.
     */
    public void computePanelHidden() {
        int x = panelContent.getScrollX();
        int showAnimPox = ViewUtils.dp2px(100);
        if (x < showAnimPox) {
            this.lbHiddenNotif1.setVisibility(VISIBLE);
            this.lbHiddenNotif2.setVisibility(GONE);
            this.lbHiddenNotif1.setAlpha((float) x / showAnimPox);
        } else {
            this.lbHiddenNotif1.setVisibility(GONE);
            this.lbHiddenNotif2.setVisibility(VISIBLE);
        }
    }

    /**
     * While sliding, every event is consumed and the parent is told not to intercept, so the list
     * does not take the gesture over as a vertical scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (isSlide) {
            requestDisallowInterceptTouchEvent(true);
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * Returning true while sliding makes the framework send ACTION_CANCEL to the child holding the
     * touch, so the content's pressed state and click do not fire at the end of a swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (isSlide) {
            MotionEvent cancelEvent = MotionEvent.obtainNoHistory(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.onInterceptTouchEvent(cancelEvent);
            ret = true;
        } else {
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    /**
     * Handles the swipe gesture. A horizontal swipe is judged once per gesture; after that the
     * content follows the finger, and on release it settles out or back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //如果不可滑动，走系统的分发
        if (!isScrollHidden)
            return super.dispatchTouchEvent(event);
        //如果正在动画，不走系统的事件分发
        int x = 0;
        int y = 0;
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //添加速度监测
                addVelocityTracker(event);
                // A tap during a running settle returns false here, so this gesture is not taken
                // by the view.
                if (!scroller.isFinished())
                    return ret;

                x = (int) event.getX();
                y = (int) event.getY();
                downY = y;
                downX = x;

                isHasDetecd = false; //一次动作只探测一次
                break;
            case MotionEvent.ACTION_MOVE: {
                addVelocityTracker(event);
                if (isSlide) {
                    //如果正在滑动，不走系统的事件分发
                    ret = true;

                    x = (int) event.getX();
                    // Scroll follows the finger by the step since the last event: 15px to the left
                    // gives dk 15, which moves the content 15px further left. downX is reset so
                    // each move applies only its own step.
                    int dk = (int) (downX - x);
                    downX = x;
                    panelContent.scrollBy(dk, 0);
                    computePanelHidden();

                    // Children still get the event through the normal dispatch, where
                    // onInterceptTouchEvent now cancels them and onTouchEvent consumes it.
                    super.dispatchTouchEvent(event);
                    break;
                }

                //判断左划，没有被负值，并且初速度足够
                if (!isHasDetecd && !((downX - event.getX()) < 0)) {
                    // A decision is needed once the finger has gone past mTouchSlop (20dp) on
                    // either axis, or the leftward X velocity is above SNAP_VELOCITY.
                    if (-getScrollVelocity() > SNAP_VELOCITY || Math.abs(event.getX() - downX) > mTouchSlop || Math.abs(event.getY() - downY) > mTouchSlop) {
                        isHasDetecd = true;

                        // Horizontal wins when the leftward fling is fast enough or dx is larger
                        // than dy: dx 30 and dy 10 starts a slide, while dx 10 and dy 30 leaves
                        // the list to scroll for the rest of this gesture. The start point is
                        // reset so the content does not jump by the slop distance.
                        if (-getScrollVelocity() > SNAP_VELOCITY || Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                            isSlide = true;
                            x = (int) event.getX();
                            downX = x;
                            downY = (int) event.getY();
                        } else {

                            isSlide = false;
                        }
                        break;
                    }
                }
            }
            break;
            // A rightward velocity above SNAP_VELOCITY settles back, a leftward one below minus
            // SNAP_VELOCITY settles out, and anything slower is decided by how far the content has
            // moved.
            case MotionEvent.ACTION_UP:
                if (isSlide) {
                    //滚出去或者滚回来
                    int velocity = getScrollVelocity();
                    if (velocity > SNAP_VELOCITY) {
                        scrollToOrig();
                    } else if (velocity < -SNAP_VELOCITY) {
                        scrollOutByLeft();
                    } else {
                        scrollByDistanceX();
                    }
                    recycleVelocityTracker();

                    isSlide = false;
                }
                break;
        }

        // ret is true only for a sliding move, which has already passed the event to the default
        // dispatch.
        if (ret) {
            return ret;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Settles back to 0 over 300ms: from scrollX 200 the delta is -200.
     */
    private void scrollToOrig() {
        int delta = - panelContent.getScrollX();
        scroller.startScroll(panelContent.getScrollX(), 0, delta, 0, 300);
        postInvalidate();
    }

    /**
     * Settles to a full screen width over 300ms: with a 1080px screen and scrollX 400 the delta is
     * 680. computeScroll then starts the hide when the settle finishes.
     */
    private void scrollOutByLeft() {
        int delta = screenWidth - panelContent.getScrollX();
        scroller.startScroll(panelContent.getScrollX(), 0, delta, 0, 300);
        postInvalidate();
    }

    /**
     * The threshold is half the screen: on a 1080px display scrollX 540 or more goes out and less
     * comes back.
     */
    private void scrollByDistanceX() {
        // 如果滚动距离大于屏幕的一半，就往左滚出屏幕;否则往右滚到原始位置
        if (panelContent.getScrollX() >= screenWidth / 2) {
            scrollOutByLeft();
        } else if (panelContent.getScrollX() <= screenWidth /2) {
            scrollToOrig();
        } else {
            panelContent.scrollTo(0, 0);
        }
    }

    /**
     * Pixels per second, since getScrollVelocity measures in 1000ms units; negative velocities are
     * leftward.
     */
    private static final int SNAP_VELOCITY = 600; //速度基准值
    private VelocityTracker velocityTracker;  //速度监测工具
    private int downX;
    private int downY;

    private void addVelocityTracker(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /* 状态恢复 */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns the X velocity in pixels per second, negative when moving left. It needs a tracker
     * already made by addVelocityTracker.
     */
    private int getScrollVelocity() {
        // 1000表示1000毫秒即1秒
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getXVelocity();
        return velocity;
    }

    /**
     * Set by each bind method; hiddenStartup returns early without it and hiddenStartupOnAnimation
     * notifies it after a hide.
     */
    public BaseAdapter adapter;

    /**
     * One placeholder covers loading, empty URL and failure; images are cached in memory and on
     * disk and drawn by CircleBitmapDisplayer, and each load waits 200ms.
     */
    DisplayImageOptions logoDisplayOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_head_loading)
            .showImageForEmptyUri(R.drawable.icon_default_head_loading)
            .showImageOnFail(R.drawable.icon_default_head_loading)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#d0d0d0")))
            .delayBeforeLoading(200)
            .build();




    /**
     * Needs a logged-in user. After the talk flow reports success, the cached intro count goes up
     * by one only if it exists, then the row is re-bound.
     */
    View.OnClickListener onClickPanelTalked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AccountService.getInstance().isAuthed()) {
                LoginFragment.startLogin(getContext());
                return;
            }

            Startup stt = StartupListItemView2.this.startup;
            if (stt == null || StartupListItemView2.this.succeed != null) {
                stt = StartupListItemView2.this.succeed.startup;
            }

            final Startup finalStt = stt;
            TalkSendView.startTalk(getContext(), stt, panelTalked, new Runnable() {
                @Override
                public void run() {
                    if (finalStt.statistic == null || finalStt.statistic.intro == null) {
                    } else {
                        finalStt.statistic.intro = finalStt.statistic.intro + 1;
                    }
                    resetData();
                }
            });

            StatUtils.trackCustomKVEvent(getContext(), "event_click", "component", "列表项目-项目-约谈");
        }
    };

    /**
     * Toggles the follow based on PreferService's local record. On success it flips the selected
     * states, changes the cached follower count by one when present, and re-binds; resetData then
     * reads the selection from PreferService again. Only new follows are tracked.
     */
    View.OnClickListener onClickPanelFollower = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AccountService.getInstance().isAuthed()) {
                LoginFragment.startLogin(getContext());
                return;
            } else {
                Startup stt = StartupListItemView2.this.startup;
                if (stt == null || StartupListItemView2.this.succeed != null) {
                    stt = succeed.startup;
                }
                final Startup finalStt = stt;

                PreferService preferService = PreferService.getInstance();
                if (preferService.hasStartupFollowed(stt.id)) {
                    FollowService.getInstance().deleteFollow(getContext(), Const.EntityType.Startup, stt.id, true,
                            new UiSafeHttpJsonResponseHandler(getContext()) {
                        @Override
                        public boolean onSuccessJson(JsonElement response) {
                            vFollower.setSelected(false);
                            lbFollowerCount.setSelected(false);
                            if (finalStt.statistic == null || finalStt.statistic.follower == null) {
                            } else {
                                finalStt.statistic.follower = finalStt.statistic.follower - 1;
                            }
                            resetData();
                            return false;
                        }
                    });
                } else {
                    FollowService.getInstance().follow(getContext(), Const.EntityType.Startup, stt.id, stt.name, true,
                            new UiSafeHttpJsonResponseHandler(getContext()) {
                        @Override
                        public boolean onSuccessJson(JsonElement response) {
                            vFollower.setSelected(true);
                            lbFollowerCount.setSelected(true);
                            if (finalStt.statistic == null || finalStt.statistic.follower == null) {
                            } else {
                                finalStt.statistic.follower = finalStt.statistic.follower + 1;
                            }
                            resetData();
                            return false;
                        }
                    });
                    StatUtils.trackCustomKVEvent(getContext(), "event_click", "component", "项目列表-项目-关注");
                }
            }
        }
    };

    /**
     * Every constructor runs init, so the view works whether it is made in code or inflated from
     * XML.
     */
    public StartupListItemView2(Context context) {
        super(context);
        init();
    }

    public StartupListItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartupListItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
