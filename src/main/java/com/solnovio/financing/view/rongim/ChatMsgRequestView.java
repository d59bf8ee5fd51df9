/*
 * Renders a request-type chat message as a bubble with a title, an optional description, an
 * optional entity card with thumbnail, and an action or accepted panel. setMessage stores the
 * RequestMsgBody and UIMessage in fields, and the click listeners wired once in createMsgBodyView
 * read those fields later. Tapping the bubble of an entity request opens the startup, user or web
 * page its url points to. Tapping the action button sends an accept audit through NotifyService,
 * and on success sets the message extra to "1" so later binds show the accepted state. Because the
 * view can be rebound, each listener acts on whatever message is bound when it fires.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.helper.TextViewHelper;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.message.EntityRequestMsgBody;
import com.solnovio.financing.model.message.RequestHelloMsgBody;
import com.solnovio.financing.model.message.RequestMsgBody;
import com.solnovio.financing.model.message.RequestPlanApplyMsgBody;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.NotifyService;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 渲染聊天中的请求消息
 */
public class ChatMsgRequestView extends FrameLayout {
    public static final String TAG="ChatMsgRequestView";
    private View mMsgBodyView = null;
    /**
     * Bubble container whose background resource is switched by message direction in setMessage.
     */
    private View msgBodyView;
    /**
     * Message last passed to setMessage; the accept handler snapshots it at click time.
     */
    private UIMessage mUIMessage;

    private TextView lbTitle;
    private TextView lbDesc;

    private View panelEntity;
    private TextView lbSubTitle;
    private TextView lbSubDesc;
    private ImageView imgThumb;

    private View panelAction;
    private Button btnAction;
    private View panelAccepted;
    private View divider;
    private Button btnAccepted;

    /**
     * Body last passed to setMessage; null until the first bind, and both click handlers return
     * early while it is null.
     */
    private RequestMsgBody msgBody;

    public ChatMsgRequestView(Context context) {
        super(context);
        init();
    }

    public ChatMsgRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatMsgRequestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        View contentView = createMsgBodyView();
        addView(contentView);
    }

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied before
     * addView. The listeners read msgBody and mUIMessage when clicked, not when wired, so one
     * inflation serves every message later bound to this view.
     */
    public View createMsgBodyView(){
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_request, null);
        this.msgBodyView = contentView.findViewById(R.id.msgBodyView);
        this.lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
        this.lbDesc = (TextView) contentView.findViewById(R.id.lbDesc);

        this.panelEntity = contentView.findViewById(R.id.panelEntity);
        this.lbSubTitle = (TextView) contentView.findViewById(R.id.lbSubTitle);
        this.lbSubDesc = (TextView) contentView.findViewById(R.id.lbSubDesc);
        this.imgThumb = (ImageView) contentView.findViewById(R.id.imgThumb);

        this.panelAction = contentView.findViewById(R.id.panelAction);
        this.btnAction = (Button) contentView.findViewById(R.id.btnAction);
        this.panelAccepted = contentView.findViewById(R.id.panelAccepted);
        this.divider = contentView.findViewById(R.id.divider);
        this.btnAccepted = (Button) contentView.findViewById(R.id.btnAccepted);

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null==msgBody)return;
                if(msgBody instanceof EntityRequestMsgBody){
                    try{
                        EntityRequestMsgBody localMsgBody = (EntityRequestMsgBody)msgBody;
                        // A url containing "http" is treated as a link. If it also contains
                        // "startups", the id is the text after the last slash, e.g.
                        // ".../startups/42" opens startup 42. A non-numeric tail throws, and the
                        // catch below logs it.
                        if(!TextUtils.isEmpty(localMsgBody.url)&&localMsgBody.url.contains("http")){
                            if (localMsgBody.url.contains("startups")){
                                long entityId = Long.parseLong(localMsgBody.url.substring(localMsgBody.url.lastIndexOf("/")+1));
                                StartupDetailActivity.showStartup(getContext(), entityId, null);
                            }else {
                                WebViewActivity.showWebView(getContext(), null, localMsgBody.url);
                            }
                        }else {
                            // Other urls are resolved by MessageUtils. Navigation happens only for
                            // a non-null type and a non-zero id, and only the Startup and User
                            // types open a screen.
                            Const.EntityType entityType = MessageUtils.getEntityTypeFromUrl(localMsgBody.url);
                            long entityId = MessageUtils.getEntityIdFromUrl(localMsgBody.url);
                            if (entityType != null && entityId != 0) {
                                if (Const.EntityType.Startup == entityType) {
                                    StartupDetailActivity.showStartup(getContext(), entityId, null);
                                } else if (Const.EntityType.User == entityType) {
                                    InvestorDetailActivity.showUser(getContext(), entityId, null);
                                }
                            }
                        }

                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only requests with a positive reqId can be audited; anything else is logged and
                // ignored.
                if(null==msgBody||msgBody.reqId<=0){
                    Log.e(TAG,"can not audit notification, the mChat model is not correct");
                    return;
                }
                // Body and message are captured at click time so the response updates the request
                // that was clicked, even if the view is rebound before the reply arrives.
                final RequestMsgBody reqBody = msgBody;
                final UIMessage reqMessage = mUIMessage;
                NotifyService.getInstance().auditNotification(getContext(), msgBody.reqId, Const.Audit.Accepted, new UiSafeHttpJsonResponseHandler(getContext()){
                    @Override
                    public boolean onSuccessJson(JsonElement res) {
                        JsonObject response = res.getAsJsonObject();
                        // Copies the server's "result" string into the captured body.
                        reqBody.result = response.get("result").getAsString();
                        if (reqMessage != null) {
                            // Persists extra "1" in the IM store; setMessage treats that extra as
                            // the accepted marker on later binds.
                            RongIMClient.getInstance().setMessageExtra(reqMessage.getMessageId(), "1", null);
                        }
                        reqMessage.setExtra("1");
                        getContext().sendBroadcast(new Intent("antion_remove_hiden_view"));
                        // Reference comparison: the accepted UI is applied only if this view still
                        // shows the same body, so a recycled view showing another message is left
                        // alone.
                        if (msgBody == reqBody) {
                            setRequestAccepted();
                        }
                        return false;
                    }
                });
            }
        });

        return contentView;
    }

    /**
     * Keeps the action panel visible but swaps the button for the accepted panel.
     */
    private void setRequestAccepted(){
        panelAction.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        panelAccepted.setVisibility(View.VISIBLE);
    }

    /**
     * Entity requests always get the label 立即聊天 ("chat now"); other requests use actTitle.
     */
    private void setRequestAction(String actTitle){
        panelAction.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.VISIBLE);
        if (msgBody instanceof EntityRequestMsgBody) {
            btnAction.setText("立即聊天");
        }else {
            btnAction.setText(actTitle);
        }
        panelAccepted.setVisibility(View.GONE);
    }

    /**
     * uiMessage is dereferenced right away, so it must be non-null. The branches run in order:
     * plan-apply requests first, then any received request, then outgoing hello requests, then
     * other outgoing requests. Each branch sets visibility explicitly because the view may still
     * hold a previous message's state.
     */
    public void setMessage(View view, int position, RequestMsgBody msgBody, UIMessage uiMessage){
        this.msgBody = msgBody;
        mUIMessage = uiMessage;
        if(uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE){
            msgBodyView.setBackgroundResource(R.drawable.chat_msg_in_request);
        }else{
            msgBodyView.setBackgroundResource(R.drawable.chat_msg_out_request);
        }
        TextViewHelper.setText(lbTitle, msgBody.title);
        // The description row is shown only for a non-null, non-empty desc.
        if(null!=msgBody.desc&&msgBody.desc.length()>0){
            lbDesc.setVisibility(View.VISIBLE);
            TextViewHelper.setText(lbDesc, msgBody.desc);
        }else{
            lbDesc.setVisibility(View.GONE);
        }
        if(msgBody instanceof EntityRequestMsgBody){
            EntityRequestMsgBody eMsgBody = (EntityRequestMsgBody)msgBody;
            panelEntity.setVisibility(View.VISIBLE);
            // Null subtitle or subdesc becomes "" so text from a previously bound message is
            // cleared.
            lbSubTitle.setText(eMsgBody.subtitle==null?"":eMsgBody.subtitle);
            lbSubDesc.setText(eMsgBody.subdesc==null?"":eMsgBody.subdesc);
            ImageLoader.getInstance().displayImage(MediaUtils.logos(eMsgBody.thumb), imgThumb, ImageLoaderUtils.getCommonImageOptions());
        }else{
            panelEntity.setVisibility(View.GONE);
        }

        // Plan-apply requests are decided by the extra alone, in either direction: "1" shows
        // accepted, anything else shows an 接受 ("accept") button.
        if(msgBody instanceof RequestPlanApplyMsgBody){
            if (uiMessage != null) {
                if (!TextUtils.isEmpty(uiMessage.getExtra()) && uiMessage.getExtra().equals("1")) {
                    setRequestAccepted();
                } else {
                    setRequestAction("接受");
                }
            }
        }else if(uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE){
            // Received requests are checked in order: extra "1" shows accepted, a sender who is
            // already a friend hides the panel, and otherwise the action button shows.
            divider.setVisibility(View.VISIBLE);

            if (uiMessage != null && !TextUtils.isEmpty(uiMessage.getSenderUserId())) {
                String uid = uiMessage.getSenderUserId();
                // The sender id is parsed as a long, so a non-numeric id throws here.
                ContactModel model = ContactService.getInstance().getContact(getContext(), Long.valueOf(uid));
                if (!TextUtils.isEmpty(uiMessage.getExtra()) && uiMessage.getExtra().equals("1")) {
                    setRequestAccepted();
                } else if (model != null && model.isFriend) {
                    setpanelActionGone();
                } else {
                    setRequestAction(msgBody.actTitle == null ? "" : msgBody.actTitle);
                }
            }else {
                setRequestAction(msgBody.actTitle == null ? "" : msgBody.actTitle);
            }
        } else if (msgBody instanceof RequestHelloMsgBody) {
            // Only non-received hello requests reach here. The description replaces the title, and
            // the description row, divider and actions are hidden.
            panelAction.setVisibility(View.GONE);
            lbDesc.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            lbTitle.setText(msgBody.desc);
        }else{
            // Other outgoing requests show no action panel.
            panelAction.setVisibility(View.GONE);
        }
    }


    /**
     * Entity requests keep their divider and description when the panel is hidden; other requests
     * lose both.
     */
    private void setpanelActionGone() {
        panelAction.setVisibility(GONE);
        if (msgBody != null && !(msgBody instanceof EntityRequestMsgBody)) {
            divider.setVisibility(GONE);
            lbDesc.setVisibility(View.GONE);
        }
    }
}
