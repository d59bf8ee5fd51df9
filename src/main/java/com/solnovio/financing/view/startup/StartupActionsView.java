/*
 * A row of action buttons for a startup's detail screen: talk or chat, view business plan, and
 * follow or unfollow. setStartup must run before any panel is clicked, because every listener
 * reads the startup field. It sets which talk and plan panels show, and how, from whether the
 * account owns the startup, is friends with its operators, and what plan access it has. It then
 * sends a one-time relationship query that picks the follow or following panel. Follow clicks and
 * plan clicks then issue network calls, show pop-ups or start activities on the view's context.
 */
package com.solnovio.financing.view.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.controller.common.ImageListViewActivity;
import com.solnovio.financing.controller.im.ChatActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqGetRelationships;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FollowService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.common.BottomPopWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tencent.stat.StatService;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class StartupActionsView extends FrameLayout implements IStartupDetailItem {

    /**
     * Assigned by setStartup and read by refreshFollow and every click listener, so it must be
     * non-null before any of them runs.
     */
    private Startup startup;

    private View panelInvest;
    private View panelTalk;
    private TextView lbTalkTitle;
    private View panelBP;
    private TextView lbBP;

    private View divider;

    /**
     * showFollow and showFollowing each make one of these two panels visible and hide the other;
     * until the relationship query answers, both keep their visibility from the layout.
     */
    private View panelFollow;
    private View panelFollowing;

    public StartupActionsView(Context context) {
        super(context);
        init();
    }

    public StartupActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartupActionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById lookups below search those children.
        LayoutInflater.from(getContext()).inflate(R.layout.startup_detail_actions, this);
        panelInvest = findViewById(R.id.panelInvest);
        panelTalk = findViewById(R.id.panelTalk);
        lbTalkTitle = (TextView) findViewById(R.id.lbTalkTitle);

        panelFollow = findViewById(R.id.panelFollow);
        panelFollowing = findViewById(R.id.panelFollowing);

        divider = findViewById(R.id.divider);
        panelBP = findViewById(R.id.panelBP);
        lbBP = (TextView) findViewById(R.id.lbBP);

        // The listener fields are set by field initializers, which run before the constructor body
        // calls init, so none of them is null when attached here.
        panelInvest.setOnClickListener(onClickEdit);
        panelTalk.setOnClickListener(onClickTalk);
        panelFollow.setOnClickListener(onClickBtnFollow);
        panelFollowing.setOnClickListener(onClickBtnFollowing);
        panelBP.setOnClickListener(onClickPanelBP);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;

        AccountService accountService = AccountService.getInstance();
        // Ownership hides the talk panel entirely; the friend check below only applies to other
        // people's startups.
        boolean isMyStartup = accountService.isMyStartup(startup.id);

        // 融资中显示
        if (!isMyStartup && startup.fundState == Const.FundState.Funding) {
            panelInvest.setVisibility(View.VISIBLE);
        } else {
            panelInvest.setVisibility(View.GONE);
        }

        panelInvest.setVisibility(View.GONE);

        if (!isMyStartup) {
            // Friendship with any operator of the startup picks the chat label with the panel and
            // divider shown; otherwise the panel, its label and the divider are all hidden.
            if (ContactService.getInstance().isFriendsStartup(getContext(), startup.operatorIds)) {
                lbTalkTitle.setText("聊天");
                lbTalkTitle.setVisibility(VISIBLE);

                panelTalk.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                lbTalkTitle.setText("约谈");
                lbTalkTitle.setVisibility(GONE);

                panelTalk.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        } else {
            panelTalk.setVisibility(View.GONE);
        }

        // 商业计划
        if (startup.planMedia != null && startup.planMedia.size() > 0) {
            panelBP.setVisibility(View.VISIBLE);
            lbBP.setText("查看商业计划");
            lbBP.setTextColor(Color.parseColor("#ffffff"));
            panelBP.setClickable(true);
        } else {
            if (startup.pbp > AccountService.getInstance().getMyLevel()) {
                panelBP.setClickable(true);
                lbBP.setText("查看商业计划");
                lbBP.setTextColor(Color.parseColor("#ffffff"));
            } else {
                panelBP.setClickable(false);
                lbBP.setText("暂无商业计划");
                lbBP.setTextColor(Color.parseColor("#7fffffff"));
            }
        }

        // Runs after the panels are set so the follow state is queried only once startup is
        // assigned.
        refreshFollow();
    }

    /**
     * Once true, refreshFollow sends nothing, so a later setStartup call, even with another
     * startup, keeps the follow panels from the first query.
     */
    private boolean hasRefreshFollow = false;

    /**
     * 获取关注状态
     */
    private void refreshFollow() {
        if (!hasRefreshFollow) {
            hasRefreshFollow = true;

            // 数据
            ReqGetRelationships req = new ReqGetRelationships();
            // Asks for the current user's relationships with just this one startup entity.
            req.userId = AccountService.getInstance().userId;
            req.entityType = Const.EntityType.Startup;
            req.entityIds = new ArrayList<Long>();
            req.entityIds.add(this.startup.id);

            // 缓存
            CacheJsonResponseHandler handler = new CacheJsonResponseHandler(getContext(), req.getUrl() + req.entityType + req.userId + startup.id) {

                @Override
                public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                    //json : {"data":[]}
                    JsonArray jsonArray = response.getAsJsonObject().getAsJsonArray("data");
                    // An empty data array means no relationship, so the follow button is shown;
                    // any element means the user already follows.
                    if (jsonArray.isJsonNull() || jsonArray.size() <= 0) {
                        showFollow();
                    } else {
                        showFollowing();
                    }
                    return false;
                }
            };

            NetworkManager.startQuery(req, handler);
        }

    }

    private void showFollow() {
        panelFollow.setVisibility(View.VISIBLE);
        panelFollowing.setVisibility(View.GONE);
    }

    private void showFollowing() {
        panelFollow.setVisibility(View.GONE);
        panelFollowing.setVisibility(View.VISIBLE);
    }


    /**
     * Attached to panelInvest in init.
     */
    private View.OnClickListener onClickEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    // 点击约谈 / 发起聊天
    private View.OnClickListener onClickTalk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AuthHelper.checkLogin(getContext())) {

                // 只有好友可以与创业者聊天
                if (ContactService.getInstance().isFriendsStartup(getContext(), startup.operatorIds)) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    // Chat opens with the first operator id as target, so operatorIds must be
                    // non-empty for friends.
                    intent.putExtra("targetId", startup.operatorIds.get(0));
                    getContext().startActivity(intent);

                } else {
                    // For non-friends, the talk request view is started with panelTalk passed
                    // along and null as its last argument.
                    TalkSendView.startTalk(getContext(), startup, panelTalk, null);
                }

            }
        }
    };

    private View.OnClickListener onClickBtnFollow = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (AuthHelper.checkLogin(getContext())) {
                FollowService fs = FollowService.getInstance();
                // The following panel is shown only after the server confirms; on failure the
                // follow panel is restored and the base handler still handles the error.
                fs.follow(getContext(), Const.EntityType.Startup, startup.id, startup.name, true, new UiSafeHttpJsonResponseHandler(getContext()) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        showFollowing();
                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        showFollow();
                        return super.onFailure(statusCode, errorInfo);
                    }
                });

                // The analytics event is sent right after the request starts, whatever its
                // outcome, but only for logged-in users.
                Properties eventprop = new Properties();
                eventprop.put("startup_info", StatUtils.buildStartupInfo(startup));
                eventprop.put("from", "startup_detail");
                StatService.trackCustomKVEvent(getContext(), "follow_startup", eventprop);
            }

        }

    };

    private View.OnClickListener onClickBtnFollowing = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AuthHelper.checkLogin(getContext())) {
                FollowService fs = FollowService.getInstance();
                // Mirrors the follow listener: success shows the follow panel, failure restores
                // the following panel before the base failure handling.
                fs.deleteFollow(getContext(), Const.EntityType.Startup, startup.id, true, new UiSafeHttpJsonResponseHandler(StartupActionsView.this.getContext()) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        showFollow();
                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        showFollowing();
                        return super.onFailure(statusCode, errorInfo);
                    }
                });
            }
        }

    };

    private View.OnClickListener onClickPanelBP = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 先判断下登录
            if (!AccountService.getInstance().isAuthed()) {
                LoginFragment.startLogin(getContext());
                return;
            }

            if (startup.planMedia != null && startup.planMedia.size() > 0) {
                // 图片地址带上日期参数，每天刷新一次缓存
                List<String> imgList = new ArrayList<String>();
                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat formatter = new SimpleDateFormat("MMdd");
                String dataStr = formatter.format(curDate);
                for (Media media : startup.planMedia) {
                    // Only photo media become pages; if none qualify the list stays empty and no
                    // activity starts.
                    if (media.type == Const.MediaType.Photo) {
                        // Each URL joins the configured server URL, the startup and media ids, a
                        // picb suffix, the account's access token and the daily date value.
                        String imgUrl = ConfigUtil.getStringConfig("serverUrl", "") + "/resources/startups/" + startup.id + "/media/" + media.id + "@!picb?access_token=" + AccountService.getInstance().getAccessToken() + "&_r=" + dataStr;
                        imgList.add(imgUrl);
                    }
                }

                if (imgList.size() != 0) {
                    Intent imageIntrnet = new Intent(getContext(), ImageListViewActivity.class);
                    imageIntrnet.putExtra("images", GSONUtil.getGsonInstence().toJson(imgList));
                    getContext().startActivity(imageIntrnet);
                    (((Activity) getContext())).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
            } else {
                // 满足条件，可以bp申请
                if (startup.pbp == 9) {
                    PlanApplySendView.startPlayApply(getContext(), startup, panelBP, null);
                    return;
                }

                // 必须绑定手机
                if (!AccountService.getInstance().checkHasBindPhone(getContext())) {
                    return;
                }

                // Builds a pop-up with one orange button; the second button is cleared with nulls,
                // and the title and description say only certified investors may view plans and
                // how to get certified.
                final BottomPopWindow bottomPopWindow = new BottomPopWindow(getContext());
                bottomPopWindow.setPanelBtn1("立即认证", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomPopWindow.setDismiss();
                        // The private chat opens 300 ms after the pop-up is dismissed, posted
                        // through this view's handler.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RongIM.getInstance().startPrivateChat(getContext(), String.valueOf("189"), "天天投小秘书");
                            }
                        }, 300);

                    }
                }, "#ff8800");

                bottomPopWindow.setPanelBtn2(null, null, null);
                bottomPopWindow.setLbTitle(true, "仅认证投资人可查看商业计划");
                bottomPopWindow.setLbDesc(true, "将名片拍照发送给天天投小秘书即可认证");
                bottomPopWindow.show(panelBP);
            }


        }
    };


}
