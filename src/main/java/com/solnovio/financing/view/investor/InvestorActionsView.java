/*
 * Shows the action buttons on another user's profile: refer a startup, talk, and follow or
 * unfollow. All of them are hidden when the profile belongs to the signed-in account. setUser
 * stores the user that every click handler reads, so it must run before any click. Follow state
 * starts false and is fetched once per view by refreshFollow. Each click handler first calls
 * AuthHelper.checkLogin and stops if it returns false.
 */
package com.solnovio.financing.view.investor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqGetRelationships;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FollowService;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.startup.TalkSendView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class InvestorActionsView extends FrameLayout implements IUserDetailItem {

    public InvestorActionsView(Context context) {
        super(context);
        init();
    }

    public InvestorActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorActionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Passed as the anchor view when a referral popup is opened.
     */
    private View panelRefer;

    /**
     * Also the anchor for the talk popup. The text of lbTalkTitle depends on whether the user is a
     * friend.
     */
    private View panelTalk;
    private TextView lbTalkTitle;

    private View panelFollow;

    private View panelFollowing;

    private User user;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.investor_detail_actions, this);

        panelRefer = findViewById(R.id.panelRefer);
        panelTalk = findViewById(R.id.panelTalk);
        lbTalkTitle = (TextView)findViewById(R.id.lbTalkTitle);
        panelFollow = findViewById(R.id.panelFollow);
        panelFollowing = findViewById(R.id.panelFollowing);

        panelRefer.setOnClickListener(onClickPanelRefer);
        panelTalk.setOnClickListener(onClickTalk);
        panelFollow.setOnClickListener(onClickBtnFollow);
        panelFollowing.setOnClickListener(onClickBtnFollowing);
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
        final AccountService account = AccountService.getInstance();
        Log.e("user.id--", user.id + "   " + account.userId);
        // Compares the profile's id with the signed-in account's id to choose between hiding every
        // action and showing them.
        final boolean isMe = user.id == account.userId;
        Log.e("isMe--", isMe + "");
        if (isMe) {
            panelRefer.setVisibility(GONE);
            panelTalk.setVisibility(GONE);
            panelFollow.setVisibility(GONE);
            panelFollowing.setVisibility(GONE);
        } else {
            panelRefer.setVisibility(VISIBLE);
            panelTalk.setVisibility(VISIBLE);

            // isFollowing is still false on the first call, so the follow button shows until the
            // refreshFollow response arrives. Later calls reuse the last fetched value.
            if(isFollowing) {
                showFollowing();
            }else{
                showFollow();
            }


            // Friends get the chat label and everyone else gets the meeting-request label. The
            // label is set again on every setUser call for another user.
            if(ContactService.getInstance().isFriend(getContext(), user.id)){
                lbTalkTitle.setText("聊天");
            }else{
                lbTalkTitle.setText("约谈");
            }

            // Only the first call per view instance queries the server; hasRefreshFollow enforces
            // this.
            refreshFollow();
        }
    }

    private OnClickListener onClickPanelRefer = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(!AuthHelper.checkLogin(getContext())){
                return;
            }

            if(!AccountService.getInstance().checkHasBindPhone(getContext())){
                return ;
            }

            // If there is no startup list or no current startup, this offers a dialog whose
            // confirm button opens the startup editor. Returning here keeps the size checks below
            // from reading a null list.
            if(AccountService.getInstance().getMyOpStartupList() == null || AccountService.getInstance().getMyOpStartup() == null){
                new DialogConfirm(getContext()).show(null,"你还没有项目哦","创建项目",new DialogConfirm.OnClickListener() {
                    @Override
                    public boolean onClick(AlertDialog dialog) {
                        Intent intent = new Intent(getContext(), EditMyStarupActivity.class);
                        intent.putExtra("fromWhichView",-1);
                        getContext().startActivity(intent);
                        return false;
                    }
                },"取消",null,true);
                return ;
            }


            // Several startups open a picker anchored at panelRefer, and exactly one goes straight
            // to the referral form. An empty list with a current startup opens nothing.
            if(AccountService.getInstance().getMyOpStartupList().size() > 1){  // 显示选择项目页面
                ReferStartup2InvestorPopView.startReferList(getContext(),user,
                        AccountService.getInstance().getMyOpStartupList(), panelRefer,null);
            } else if (AccountService.getInstance().getMyOpStartupList().size() == 1) {  // 显示发送简介框
                ReferStartup2InvestorPopView.startRefer(getContext(),user,
                        AccountService.getInstance().getMyOpStartup(),panelRefer,null);

            }

        }
    };

    private OnClickListener onClickTalk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!AuthHelper.checkLogin(getContext())){
                return;
            }
            TalkSendView.startTalk(getContext(), user, panelTalk, null);
        }
    };

    private OnClickListener onClickBtnFollow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!AuthHelper.checkLogin(getContext())){
                return;
            }
            Log.e("user-----",user.id+"   ");
            Log.e("user-name----",user.name+"   ");
            // The follow panels change only after the server answers. Success shows the following
            // state; failure restores the follow button before the default failure handling runs.
            FollowService.getInstance().follow(getContext(), Const.EntityType.User, user.id, user.name, true, new UiSafeHttpJsonResponseHandler(getContext()) {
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
        }
    };

    private OnClickListener onClickBtnFollowing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!AuthHelper.checkLogin(getContext())){
                return;
            }
            // Works like the follow handler in reverse: success shows the follow button again, and
            // failure puts the following state back.
            FollowService.getInstance().deleteFollow(getContext(),Const.EntityType.User, user.id, true, new UiSafeHttpJsonResponseHandler(getContext()) {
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
    };

    /**
     * Written only by the refreshFollow response. setUser reads it to choose which follow panel to
     * show.
     */
    private boolean isFollowing = false;

    /**
     * Makes refreshFollow send the relationship query once per view, even when setUser runs again.
     */
    private boolean hasRefreshFollow = false;

    private void refreshFollow() {
        if(hasRefreshFollow){
            return;
        }
        hasRefreshFollow = true;

        ReqGetRelationships req = new ReqGetRelationships();
        req.userId = AccountService.getInstance().userId;
        req.entityType = Const.EntityType.User;
        req.entityIds = new ArrayList<Long>();
        req.entityIds.add(user.id);

        // The cache key joins the request URL, entity type, viewer id and target id, so each
        // viewer-target pair has its own cached answer.
        NetworkManager.startQuery(req, new CacheJsonResponseHandler(getContext(),req.getUrl()+req.entityType+req.userId+user.id) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                JsonArray data = response.getAsJsonObject().getAsJsonArray("data");
                // A non-empty data array means a follow relationship exists, and an empty one
                // means none.
                if (!data.isJsonNull() && data.size() > 0) {
                    isFollowing = true;
                    showFollowing();
                } else {
                    isFollowing = false;
                    showFollow();
                }
                return false;
            }
        });
    }

    /**
     * Sets both panels together so exactly one of the two is visible.
     */
    private void showFollow() {
        panelFollow.setVisibility(View.VISIBLE);
        panelFollowing.setVisibility(View.GONE);
    }

    private void showFollowing() {
        panelFollow.setVisibility(View.GONE);
        panelFollowing.setVisibility(View.VISIBLE);
    }
}
