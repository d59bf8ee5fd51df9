/*
 * Sets up and runs the app's RongIM chat session through one shared instance. startIM registers
 * the custom message types and their view templates, then connect reuses a cached token or fetches
 * one, installs the send, receive and click listeners, and connects. After the first login it
 * seeds a pinned system-notification conversation and an assistant conversation. When the app was
 * upgraded from its older XMPP chat, it also copies that chat history into the RongIM store on a
 * background thread and deletes incoming messages whose JSON extra id matches an old one, so
 * migrated and re-delivered copies don't both appear. The account must be logged in before connect
 * is called.
 */
package com.solnovio.financing.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.notification.NotificationsActivity;
import com.solnovio.financing.db.EvcDbHelper;
import com.solnovio.financing.db.RongIMDbHelper;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.model.message.msgbody.ClassRequestMsgBody;
import com.solnovio.financing.im.model.message.msgbody.ImageMsgBody;
import com.solnovio.financing.model.message.MsgBody;
import com.solnovio.financing.im.model.message.msgbody.TextMsgBody;
import com.solnovio.financing.im.provider.ChatProvider;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.im.util.XMPPUtils;
import com.solnovio.financing.model.Notification;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.model.message.ContactNotiMsgBody;
import com.solnovio.financing.model.message.ELinkMsgBody;
import com.solnovio.financing.model.message.EntityRequestMsgBody;
import com.solnovio.financing.model.message.FLinkMsgBody;
import com.solnovio.financing.model.message.LinkMsgBody;
import com.solnovio.financing.model.message.RequestHelloMsgBody;
import com.solnovio.financing.model.message.RequestIntroMsgBody;
import com.solnovio.financing.model.message.RequestMsgBody;
import com.solnovio.financing.model.message.RequestPlanApplyMsgBody;
import com.solnovio.financing.model.message.RequestReferMsgBody;
import com.solnovio.financing.model.message.RequestShareMsgBody;
import com.solnovio.financing.model.message.SystemNotiMsgBody;
import com.solnovio.financing.model.message.VoiceMsgBody;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.HttpJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.GetUserInfoReq;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.rongim.ChatMsgELinkProvider;
import com.solnovio.financing.view.rongim.ChatMsgFLinkProvider;
import com.solnovio.financing.view.rongim.ChatMsgImageProvider;
import com.solnovio.financing.view.rongim.ChatMsgLinkProvider;
import com.solnovio.financing.view.rongim.ChatMsgRequestHelloProvider;
import com.solnovio.financing.view.rongim.ChatMsgRequestIntroProvider;
import com.solnovio.financing.view.rongim.ChatMsgRequestPlanApplyProvider;
import com.solnovio.financing.view.rongim.ChatMsgRequestReferProvider;
import com.solnovio.financing.view.rongim.ChatMsgRequestShareProvider;
import com.solnovio.financing.view.rongim.ChatMsgRongVoiceProvider;
import com.solnovio.financing.view.rongim.ChatMsgTextProvider;
import com.solnovio.financing.view.rongim.ChatMsgVoiceProvider;
import com.solnovio.financing.view.rongim.InputMsgProjectProvider;
import com.solnovio.financing.view.rongim.SystemNotiProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements RongIM.UserInfoProvider, so the SDK calls getUserInfo whenever it needs a name or
 * portrait for a user id.
 */
public class RongIMService implements RongIM.UserInfoProvider{

    /**
     * Set lazily by getInstance. Because it is static, every caller shares the same flags and
     * listeners.
     */
    public static RongIMService _instance;
    public static String TAG = "RongImservice";

    /**
     * Read from the ConfigUtil store only during a first login. While it is true,
     * insertNotifyConversation reuses the last old notification, doFirstLogin skips the welcome
     * request and runs migrationFromXmpp, and the receive listener builds and applies
     * historyMsgList. Clearing the stored flag later does not reset this field, so deduplication
     * stays on for the rest of the process.
     */
    public boolean updateFromOldVersion = false;
    /**
     * Loaded from the UserConfigUtil store before each connect and cleared at the end of the
     * first-login block. Both the connect callback and the CONNECTED status listener check it.
     */
    private boolean isFirstLogin = false;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RongIMService getInstance()
    {
        if (_instance == null) {
            _instance = new RongIMService();
        }
        return _instance;
    }


    /**
     * Registration comes before connecting because connect installs listeners that cast incoming
     * content to the custom classes registered here.
     */
    public void startIM(Context ctx){
        registerTemplate();
        connect(ctx);
    }

    public void registerTemplate(){
        // The second argument asks the SDK to cache the returned UserInfo. That is why getUserInfo
        // can return a placeholder now and push the real data later through refreshUserInfoCache.
        RongIM.setUserInfoProvider(this,true);
        RongIM.registerMessageTemplate(new ChatMsgTextProvider());
        RongIM.registerMessageTemplate(new ChatMsgImageProvider());
        RongIM.registerMessageTemplate(new ChatMsgRongVoiceProvider(SolnoVioApplication.getInstance()));
        // Each custom MessageContent class is registered as a type and usually paired with a
        // template that draws it. ContactNotiMsgBody gets a type only: the receive listener
        // consumes it and returns true.
        RongIM.registerMessageType(ContactNotiMsgBody.class);
        RongIM.registerMessageTemplate(new SystemNotiProvider());
        RongIM.registerMessageType(SystemNotiMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgVoiceProvider());
        RongIM.registerMessageType(VoiceMsgBody.class);
        RongIM.registerMessageType(LinkMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgLinkProvider());
        RongIM.registerMessageType(ELinkMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgELinkProvider());
        RongIM.registerMessageType(FLinkMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgFLinkProvider());
        RongIM.registerMessageType(RequestHelloMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgRequestHelloProvider());
        RongIM.registerMessageType(RequestIntroMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgRequestIntroProvider());
        RongIM.registerMessageType(RequestPlanApplyMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgRequestPlanApplyProvider());
        RongIM.registerMessageType(RequestReferMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgRequestReferProvider());
        RongIM.registerMessageType(RequestShareMsgBody.class);
        RongIM.registerMessageTemplate(new ChatMsgRequestShareProvider());
        // The image picker, camera and project-sharing providers form the extension panel of the
        // chat input bar.
        InputProvider.ExtendProvider[] providers = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
                new InputMsgProjectProvider(RongContext.getInstance())
        };
        // This replaces the extension panel for PRIVATE conversations only, which is the only
        // conversation type the rest of this class uses.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, providers);
    }

    /**
     * Throws IllegalStateException unless AccountService reports the user as authenticated. A
     * cached token skips the network. Otherwise GET /im/token must return a non-empty object with
     * a "token" field, which is stored and then used to connect. An empty "{}" response or a
     * request failure leaves the client unconnected until connect is called again.
     */
    public void connect(Context ctx){
        Log.i("-------------------","update:"+updateFromOldVersion);
        final AccountService accountService = AccountService.getInstance();
        if(!accountService.isAuthed()){
            throw new IllegalStateException("you must has been login, before connect to rongIMToken");
        }
        final String rongIMToken = UserConfigUtil.getStringConfig("rongIMToken",null);
        // onTokenIncorrect stores "" under this key. The length check makes the next connect fetch
        // a fresh token instead of reusing the rejected one.
        if (rongIMToken == null || rongIMToken.length() == 0) {
            GetRequest request = new GetRequest("/im/token", null);
            NetworkManager.startQuery(request, new HttpJsonResponseHandler() {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    JsonObject res = response.getAsJsonObject();
                    // An empty object carries no token. Nothing is stored and no connection is
                    // attempted.
                    if (!res.isJsonNull() && !res.toString().equals("{}")) {
                        String token = res.get("token").getAsString();
                        UserConfigUtil.setConfig("rongIMToken", token, true);
                        hasGotTokenSuccess(token);
                    }
                    return false;
                }

                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    return super.onFailure(statusCode, errorInfo);
                }
            });
        }else {
           hasGotTokenSuccess(rongIMToken);
        }
    }
    /* 获取到imtoken 之后设置监听并连接融云*/
    private void hasGotTokenSuccess(final String token){
        // isFirstLogin defaults to true when the key is absent. updateFromOldVersion is read only
        // on a first login; otherwise it keeps its in-memory value, which starts as false.
        isFirstLogin = UserConfigUtil.getBooleanConfig("isFirstLogin", true);
        if(isFirstLogin){
            updateFromOldVersion = ConfigUtil.getBooleanConfig("updateFromOldVersion",false);
        }
        // The listeners are installed before RongIM.connect, so messages sent or delivered as soon
        // as the connection opens already pass through the uuid tagging and deduplication hooks.
        setSendMessageListener();
        setOnReceiveMsgListener();
        setConversationListBehaviorListener();
        setConversationBehaviorListener();
        // onSuccess runs first-login setup directly. onError only installs the status listener, so
        // setup can still happen later on a CONNECTED status. onTokenIncorrect clears the cached
        // token and does nothing else: no reconnect and no status listener.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                setConnectionStatusListener();

                if(isFirstLogin){
                    doFirstLogin();
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                setConnectionStatusListener();
                Log.d(RongIMService.TAG, ">>>>>>>>>>>>>>>> RongIM connect Error");
            }

            @Override
            public void onTokenIncorrect() {
                Log.d(RongIMService.TAG, ">>>>>>>>>>>>>>>> RongIM onTokenIncorrect");
                // Storing an empty string rather than removing the key is enough, because connect
                // treats both null and length zero as "no token".
                UserConfigUtil.setConfig("rongIMToken", "", true);

            }
        });
    }
    /*融云登录完成后的操作*/
    private void doFirstLogin(){
        // The caller has already checked isFirstLogin, so the inner check mostly guards the
        // status-listener path. Seeding happens before the flag is cleared, so a setup step that
        // throws is logged and the flag is still cleared anyway.
        Log.d(RongIMService.TAG, ">>>>>>>>>>>>>>>> RongIM connectedconnect");
        //如果是第一次登陆，从新建库开始
        Log.i("--------------test","isFirstLogin:"+isFirstLogin);
        if (isFirstLogin) {
            try {
                // Seeds two conversations. The notification conversation with target "0" is
                // written asynchronously by insertNotifyConversation. The assistant conversation,
                // id 189 (the id getUserInfo names as the assistant), is written straight into the
                // RongIM database through RongIMDbHelper.
                RongIMDbHelper helper = RongIMDbHelper.getInstance();
                /*新建通知conversation*/
                insertNotifyConversation();
                 /*新建小秘书conversation*/
                helper.insertConversation(String.valueOf(189L));
                /*请求小秘书欢迎语*/
                if(!updateFromOldVersion) {
                    // Upgraded users skip the welcome request; only the request itself is made.
                    requestWelcomeMsg();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                // The helper is closed even when seeding throws. Later users, such as
                // migrationFromXmpp, call getInstance again before use.
                RongIMDbHelper.getInstance().close();
            }

            // Both the stored flag and the field are cleared, so later CONNECTED events from the
            // status listener don't repeat the seeding.
            UserConfigUtil.setConfig("isFirstLogin", false, true);
            isFirstLogin = false;
            }
        // Migration can run even when the first-login block was skipped, as long as the in-memory
        // flag is true.
        if(updateFromOldVersion){
            migrationFromXmpp();
            // The stored flag is cleared as soon as migrationFromXmpp starts its thread, not when
            // copying finishes, so an interrupted copy is not started again on the next launch.
            ConfigUtil.setConfig("updateFromOldVersion", false, true);
        }
    }

    /*新建通知column*/
    private void insertNotifyConversation(){
        // The empty extra is not JSON, so the receive listener's deduplication never deletes this
        // message.
        final SystemNotiMsgBody sysMsgBody = new SystemNotiMsgBody();
        sysMsgBody.extra = "";
        Notification notification = new Notification();
        // An upgraded user sees the latest stored notification if NotifyService returns one.
        // Otherwise, and for every new user, the message carries a Notification with only a
        // placeholder title.
        if(updateFromOldVersion){
            Notification noti = NotifyService.getInstance().getLastNotifications(SolnoVioApplication.getInstance());
            if(noti!=null){
                notification = noti;
            }else{
                notification.title = "暂无通知";
            }

        }else{
            notification.title = "暂无通知";
        }
        Log.i("-------------",notification.title);

        sysMsgBody.notification = notification;
        // The Runnable wraps the whole insert-pin-status chain so it runs later through the
        // application's posting helper.
        Runnable postTask = new Runnable() {
            @Override
            public void run() {
                // insertMessage writes a local message into PRIVATE conversation "0" with the
                // current user as sender. Writing locally creates the conversation that
                // getUserInfo presents as the system-notification sender.
                RongIM.getInstance().getRongIMClient().insertMessage(Conversation.ConversationType.PRIVATE, "0", String.valueOf(AccountService.getInstance().userId), sysMsgBody, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(final Message message) {
                        // Pinning happens only after the insert succeeds, because the conversation
                        // doesn't exist in the local store until then.
                        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, "0", true, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                Log.i("----------------", "topSuccess");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                Log.i("----------------", "topFaile");
                            }
                        });
                        // Once the RECEIVED status is stored, a ConversationUnreadEvent for the
                        // conversation is posted on the SDK event bus so the list views recount
                        // it.
                        RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.RECEIVED, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                RongContext.getInstance().getEventBus().post(new Event.ConversationUnreadEvent(message.getConversationType(), message.getTargetId()));
                                Log.i("----------------", "setstatusSuccess");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                Log.i("----------------", "setstatusFaile");
                            }
                        });
                    }

                    // An insert failure is ignored: no pin, no status change and no retry.
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });
            }
        };

    // The insert is posted through SolnoVioApplication.postDelay, not run inline.
    SolnoVioApplication.postDelay(postTask);
    }
    /* 监听连接状态：被其他设备踢下线时重置账号，首次登录连上时做初始化；客户端未初始化时不设置*/
    private void setConnectionStatusListener(){

        // Called from both onSuccess and onError of the connect callback, so the listener is
        // installed whichever way the first attempt ends.
        if(RongIM.getInstance()==null||RongIM.getInstance().getRongIMClient()==null){
                return;
        }
            RongIM.getInstance().getRongIMClient();
            RongIMClientWrapper.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener()
            {
                @Override
                public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
                    if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                        SolnoVioApplication.getInstance().sendBroadcast(new Intent("com.solnovio.financing.ResetAccount"));
                    }
                    else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && isFirstLogin) {
                        // This path performs first-login setup when CONNECTED is reported after
                        // the connect callback, for example after onError.
                        doFirstLogin();
                    }

                }
            });
        }
    @Override
    public UserInfo getUserInfo(String userId) {
        // Long.parseLong throws NumberFormatException for a non-numeric id. The placeholder uses
        // the id itself as its display name, with no portrait.
        long userIdLong = Long.parseLong(userId);
        final UserInfo userInfo = new UserInfo(userId,userId,null);
        // Negative ids get the bare placeholder. Id 0 (system notifications) and 189 (the
        // assistant) get fixed names and portraits and never reach the network.
        if(userIdLong<0){
            return userInfo;
        }else if(userIdLong==0){//系统通知
            userInfo.setName("系统通知");
            userInfo.setPortraitUri(Uri.parse("http://pp1.img.example/mobi-topic-imgs/app_xttz.jpg"));
            return userInfo;
        }else if(userIdLong==189L){//小秘书
            userInfo.setName("天天投小秘书");
            userInfo.setPortraitUri(Uri.parse("http://pp1.img.example/mobi-topic-imgs/app_xms.jpg"));
            return userInfo;
        }

        // 获取用户信息
        GetUserInfoReq req = new GetUserInfoReq(userIdLong);

        // For any other id the request runs asynchronously and fills the already-returned UserInfo
        // object in place. Example: getUserInfo("42") returns UserInfo("42","42",null)
        // immediately, and the name and portrait appear on that same object once a response
        // arrives.
        NetworkManager.startQuery(req, new CacheJsonResponseHandler(SolnoVioApplication.getInstance(), req.getUrl()) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isCacheData) {
                User user = GSONUtil.getGsonInstence().fromJson(response, User.class);
                userInfo.setUserId(String.valueOf(user.id));
                userInfo.setName(user.name);
                if (user.photo != null)
                    userInfo.setPortraitUri(Uri.parse(MediaUtils.logos(user.photo)));
                // Only network data, not cached data, triggers refreshUserInfoCache. The SDK cache
                // is therefore pushed only once the live response has filled in the fields.
                if (!isCacheData) {
                    // 刷新一次即可
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
                return false;
            }
        });
        // Returns before the request completes, so callers first see the placeholder values.
        return userInfo;
    }

    /*发送文字投递消息*/
    public void sentTextMsg(User to,String content){
        // The content string is passed again as the push text. Both callbacks are null, so the
        // send result is not observed here.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(to.id), TextMessage.obtain(content), content, null, null);
    }
    /*发送约谈邀请消息*/
    public void insertRequestHelloMsg(User to,String note){
        // insertMessage only writes a local record into the recipient's conversation with the
        // current user as sender. Title and desc both hold the note, the reqId is 0, and the extra
        // is "0", which the receive listener's JSON check skips.
        RequestHelloMsgBody msgBody = new RequestHelloMsgBody();
        msgBody.title = note;
        msgBody.desc = note;
        msgBody.reqId = 0;
        msgBody.extra = "0";
        msgBody.actTitle = "接受";
        RongIM.getInstance().getRongIMClient().insertMessage(Conversation.ConversationType.PRIVATE, String.valueOf(to.id),String.valueOf(AccountService.getInstance().userId),msgBody,setSentStatusReadCallback);
    }
    /*发送约谈*/
    public void insertRequestIntroMsg(User to,Startup startup,String note){
        // The title is a fixed prefix followed by the startup's name. The note becomes the
        // description.
        RequestIntroMsgBody msgBody = new RequestIntroMsgBody();
        msgBody.title = "约谈"+startup.name;
        msgBody.desc = note;
        msgBody.reqId = 0;
        msgBody.extra = "0";
        msgBody.actTitle = "接受";
        RongIM.getInstance().getRongIMClient().insertMessage(Conversation.ConversationType.PRIVATE, String.valueOf(to.id),String.valueOf(AccountService.getInstance().userId),msgBody,setSentStatusReadCallback);
    }
    /*约谈发送成功提示消息*/
    public void insertHelloNotiMsg(User user){
        // This is a local information notice whose text names the user. Like the other inserts,
        // setSentStatusReadCallback marks it READ once it is stored.
        InformationNotificationMessage notiMsg = new InformationNotificationMessage("你对"+user.name+"发起了约谈");
        notiMsg.setExtra("0");
        RongIM.getInstance().getRongIMClient().insertMessage(Conversation.ConversationType.PRIVATE, String.valueOf(user.id), String.valueOf(AccountService.getInstance().userId), notiMsg,setSentStatusReadCallback);
    }
    /*发送引荐*/
    public void insertRequestReferMsg(User to,Startup startup,String note){
        // Builds a startup card from the startup's logo, name and concept, with a site link built
        // from startup.id. The result field is preset to a "sent" label, so the card shows as
        // already sent.
        RequestReferMsgBody msgBody = new RequestReferMsgBody();
        msgBody.title = note;
        msgBody.desc = "";
        msgBody.reqId = 0;
        msgBody.extra = "0";
        msgBody.actTitle = "接受";
        msgBody.result = "已发送";
        msgBody.thumb = startup.logo;
        msgBody.subtitle = startup.name;
        msgBody.subdesc = startup.concept;
        msgBody.url = "http://www.site.example/startups/" + startup.id;
        RongIM.getInstance().getRongIMClient().insertMessage(Conversation.ConversationType.PRIVATE, String.valueOf(to.id), String.valueOf(AccountService.getInstance().userId), msgBody,setSentStatusReadCallback);
    }
    /*发送查阅方案*/
    public void insertRequestPlanApplyMsg(User to,Startup startup,String note){
        // Sets only title and desc. reqId, extra and actTitle keep whatever defaults
        // RequestPlanApplyMsgBody gives them.
        RequestPlanApplyMsgBody msgBody = new RequestPlanApplyMsgBody();
        msgBody.title = "("+startup.name+")查阅请求";
        msgBody.desc = note;
        RongIM.getInstance().getRongIMClient().insertMessage(Conversation.ConversationType.PRIVATE, String.valueOf(to.id), String.valueOf(AccountService.getInstance().userId), msgBody,setSentStatusReadCallback);
    }
    /**
     * One shared callback for every local insert in this class. After a successful insert it sets
     * the stored message's status to READ using the variant without a callback. Insert errors are
     * ignored.
     */
    public RongIMClient.ResultCallback<Message> setSentStatusReadCallback =
            new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                RongIM.getInstance().getRongIMClient().setMessageSentStatus(message.getMessageId(), Message.SentStatus.READ);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        };
    /***********************融云监听************************************************/
    /*点击消息处理*/
    private void setConversationBehaviorListener(){
        // Tapping the portrait of any non-empty id except the assistant's "189" opens
        // InvestorDetailActivity and returns true, which stops the SDK's default handling.
        // Long.valueOf throws if the id is not numeric. Every other callback returns false and
        // leaves the SDK default in place.
        RongIM.getInstance().setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                boolean result = false;
                if(!TextUtils.isEmpty(userInfo.getUserId())&&!userInfo.getUserId().equals("189")){
                    InvestorDetailActivity.showUser(context, Long.valueOf(userInfo.getUserId()));
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    /*
    * 请求小秘书欢迎语
    * */
    private void requestWelcomeMsg(){
        // Sends GET /im/hello. The success handler ignores the response body, and failures fall
        // through to the handler's default.
        GetRequest request = new GetRequest("/im/hello", null);
        NetworkManager.startQuery(request, new HttpJsonResponseHandler() {
            @Override
            public boolean onSuccessJson(JsonElement response){
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                return super.onFailure(statusCode, errorInfo);
            }
                });

    }
    /**
     * Null until the first message arrives while updateFromOldVersion is true. It is then filled
     * once with old chat uuids, old request reqIds and stored notification ids. It is static and
     * never reassigned to null, so an empty list disables deduplication for the rest of the
     * process instead of being rebuilt.
     */
    private static ArrayList<String> historyMsgList;
    /*监听接受消息*/
    private void setOnReceiveMsgListener(){
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            /**
             * 收到消息的处理。
             *
             * @param message 收到的消息实体。
             * @param left    剩余未拉取消息数目。
             * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
             */
            @Override
            public boolean onReceived(Message message, int left) {
                // Steps, in order: build the history list if needed, delete messages whose id is
                // already in it, then handle contact, notification and hello-request content. The
                // delete does not return early, so a deleted SystemNotiMsgBody is still saved to
                // the notification database below.
                Log.i("-----------","message count: "+left);
                // getHistoryList runs synchronously here, in the receive callback, and performs
                // content-provider and database queries before the first message is processed.
                if(updateFromOldVersion&&historyMsgList==null){
                    historyMsgList = new ArrayList<String>();
                    getHistoryList();

                }
                try {
                    Log.i("------------------------",new String(message.getContent().encode(),"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only content types that carry an extra are checked. Any other type leaves extra
                // empty and is never deleted.
                if(historyMsgList!=null&&historyMsgList.size()>0){
                    String extra = "";
                    if(message.getContent() instanceof LinkMsgBody){
                        extra = ((LinkMsgBody)message.getContent()).extra;

                    }else if(message.getContent() instanceof RequestMsgBody){
                        extra = ((RequestMsgBody)message.getContent()).extra;
                    }else if(message.getContent() instanceof VoiceMessage){
                        extra = ((VoiceMessage)message.getContent()).getExtra();
                    }else if(message.getContent() instanceof ImageMessage){
                        extra = ((ImageMessage)message.getContent()).getExtra();
                    }else if(message.getContent() instanceof TextMessage){
                        extra = ((TextMessage)message.getContent()).getExtra();
                    }else if(message.getContent() instanceof VoiceMsgBody){
                        extra = ((VoiceMsgBody)message.getContent()).extra;
                    }
                    else if (message.getContent() instanceof SystemNotiMsgBody){
                        extra = ((SystemNotiMsgBody)message.getContent()).extra;
                    }
                    // Only strings shaped like a JSON object are parsed. The "0" extras written by
                    // the insert methods and by RequestHelloMsgBody handling fall through
                    // untouched.
                    if(!TextUtils.isEmpty(extra)&&extra.startsWith("{")&&extra.endsWith("}")){
                        String id = "";
                        JsonObject json = GSONUtil.getGsonParser().parse(extra).getAsJsonObject();
                        // ntfId wins over uuid. Notification ids are matched against notification
                        // table ids, and uuid values against old chat uuids or request reqIds,
                        // which share the same list.
                        if(json.has("ntfId")){
                             id =  json.get("ntfId").getAsString();
                        }else if(json.has("uuid")){
                            id = json.get("uuid").getAsString();
                        }
                        Log.i("--------------id",id);
                        // Example: an incoming extra of {"uuid":"abc"} when an old chat row had
                        // uuid "abc" deletes that local message by id, with no result callback.
                        if(!TextUtils.isEmpty(id)&&historyMsgList.contains(id)) {
                            RongIMClient.getInstance().deleteMessages(new int[] {message.getMessageId()}, null);
                            Log.i("~~~~~~~~~~~~~~~~~~~~~~~~deleteMessage"," messageId:"+message.getMessageId());
                         }
                    }
                }

                // An "accepted" contact notice resolves the other party. If friendId equals the
                // current user's id, the sender's userId is looked up; otherwise friendId is.
                // Example: with current user 7, friendId "7" and userId "9", contact 9 is loaded.
                if(message.getContent() instanceof ContactNotiMsgBody) {
                    ContactNotiMsgBody msgBody = (ContactNotiMsgBody)message.getContent();
                    if(msgBody!=null
                            &&!TextUtils.isEmpty(msgBody.userId)
                            &&!TextUtils.isEmpty(msgBody.operation)
                            &&msgBody.operation.equals("accepted")){
                        ContactModel model=null;
                        if(Long.parseLong(((ContactNotiMsgBody) message.getContent()).friendId)==AccountService.getInstance().userId){
                            model =  ContactService.getInstance().getContact(SolnoVioApplication.getInstance(),Long.parseLong(((ContactNotiMsgBody) message.getContent()).userId));
                        }else{
                             model =  ContactService.getInstance().getContact(SolnoVioApplication.getInstance(),Long.parseLong(((ContactNotiMsgBody) message.getContent()).friendId));
                        }

                        if(model!=null&&model instanceof ContactModel){
                            // The contact is marked as a friend, saved, and announced with a
                            // broadcast so listeners can update their views.
                            model.isFriend = true;
                            ContactService.getInstance().updateContactToDB(
                                    SolnoVioApplication.getInstance(), model);
                            SolnoVioApplication.getInstance().sendBroadcast(
                                    new Intent("antion_remove_hiden_view"));
                        }
                    }
                    Log.i("json",message.getContent().toString());
                    // Every ContactNotiMsgBody returns true, accepted or not. Per the callback's
                    // contract, that means the app takes over ringtone and background
                    // notification, and the SDK's defaults don't run.
                    return true;
                } else if(message.getContent() instanceof SystemNotiMsgBody ){
                    // Incoming system notifications are copied into the notification database that
                    // NotificationsActivity and setAllNotificationHasRead work with.
                    NotifyService.getInstance().SaveNotiToDB(((SystemNotiMsgBody) message.getContent()).notification);
                }else if(message.getContent() instanceof RequestHelloMsgBody){
                    // The stored extra of incoming hello requests is overwritten with "0", the
                    // same value insertRequestHelloMsg gives locally inserted ones.
                    RongIMClient.getInstance().setMessageExtra(message.getMessageId(), "0", null);
                }
                 // All other content returns false, leaving ringtone and notification to the SDK.
                 return false;
            }
        });
    }
   /**
    * Only conversation "0" is handled here. Tapping it marks every stored notification read, opens
    * NotificationsActivity, posts an unread event and clears the conversation's unread status
    * asynchronously. Returning true keeps the SDK from opening it as a chat.
    */
   private void setConversationListBehaviorListener(){
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            /**
             *当行被点击时执行，点击后的逻辑由使用者实现。
             *
             * @param context 上下文。
             * @param view    触发点击的 View。
             * @param conversation  被点击的会话信息。
             * @return false，点击事件由融云 SDK 处理，true，由使用者处理。
             */
            @Override
            public boolean onConversationClick(Context context, View view, UIConversation conversation) {
                if(conversation.getConversationTargetId().equals("0")){
                    NotifyService.getInstance(). setAllNotificationHasRead(context);
                    Intent intent = new Intent(context, NotificationsActivity.class);
                    context.startActivity(intent);
                    RongContext.getInstance().getEventBus().post(new Event.ConversationUnreadEvent(conversation.getConversationType(), conversation.getConversationTargetId()));
                    RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "0", new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                    // Other conversations return false, so the SDK opens its normal chat screen.
                    return true;
                }
                return false;
            }

            /**
             * 会话列表界面，长按会话项被触发。

             *
             * @param context 上下文。
             * @param view    触发点击的 View。
             * @param conversation   长按时的会话信息。
             * @return 如果用户自己处理了长按会话事件，返回 true, 否则返回 false。
             */
            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation conversation) {
                // A long press on conversation "0" is reported as handled but does nothing, which
                // suppresses the SDK's default long-press action. Every other conversation keeps
                // its default.
                return conversation.getConversationTargetId().equals("0");
            }
        });
    }

    /*发送消息前，封装参数为Json，用uuid标识*/
    private void setSendMessageListener(){
        // Skipped entirely if RongIM has no instance yet, and then outgoing messages get no uuid.
        if(RongIM.getInstance()!=null){
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            /**
             * 消息通过 SDK 发送出去的回调。
             *
             * @param message 发送的消息的实体。
             * @return 如果修改了消息体，需要return 修改后的消息实体。
             */
            @Override
            public Message onSend(Message message) {
               // Each outgoing link, request, text, voice or image message has its extra replaced
               // by a JSON object holding a fresh random uuid. Any earlier extra is discarded.
               // This is the same {"uuid":...} shape the receive listener parses.
               MessageContent content =  message.getContent();
                JsonObject json = new JsonObject();
                // VoiceMsgBody and SystemNotiMsgBody are not in this chain, so they are sent with
                // whatever extra they already hold.
                if(content instanceof LinkMsgBody){
                    json.addProperty("uuid", UUID.randomUUID().toString());
                    ((LinkMsgBody)content).extra = json.toString();
                    Log.i("------------->", "send extra: " + json.toString());
                }else if(content instanceof RequestMsgBody){
                    json.addProperty("uuid", UUID.randomUUID().toString());
                    ((RequestMsgBody)content).extra = json.toString();
                    Log.i("------------->", "send extra: " + json.toString());
                }else if(content instanceof TextMessage){
                    json.addProperty("uuid",UUID.randomUUID().toString());
                    ((TextMessage) content).setExtra(json.toString());
                    Log.i("------------->", "send extra: " + json.toString());
                }else if(content instanceof VoiceMessage){
                    json.addProperty("uuid", UUID.randomUUID().toString());
                    ((VoiceMessage) content).setExtra(json.toString());
                    Log.i("------------->", "send extra: " + json.toString());
                }else if(content instanceof ImageMessage){
                    json.addProperty("uuid", UUID.randomUUID().toString());
                    ((ImageMessage) content).setExtra(json.toString());
                    Log.i("------------->","send extra: "+json.toString());
                }
                // The same Message object is returned with its content changed in place, as the
                // callback requires when the body is modified.
                return message;
            }

            /**
             * 消息发送完成时回调。
             * 当调用 RongIMClient 中的 sendTextMessage 或其他类型消息时，该方法即会被回调。
             *
             * @param message             包含消息内容。
             * @param sentMessageErrorCode 发送消息后的状态码。
             * @return 处理消息是否发送成功，如果返回 true，则走自己的处理方式，如果返回 false, 则走默认的处理方式。
             */
            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                // Returning false leaves every send result to the SDK's default handling.
                return false;
            }
        });
    }
    }

    /***********************DB************************************************/
    public void getHistoryList(){
        // Fills historyMsgList from the old XMPP chat store and the notification table. It is
        // meant to be called only after historyMsgList has been created, as onReceived does.
        Context appCtx = SolnoVioApplication.getInstance();
        Cursor cursor = null;
        String sortOrder = "date asc";
        // Reads every old chat row, oldest first. Nothing is filtered at query time.
        cursor = appCtx.getContentResolver().query(ChatProvider.CONTENT_URI, null, null, null, sortOrder);
        if (cursor != null) {
            // With zero rows or a null cursor the method returns before the notification query, so
            // notification ids are collected only when the old chat store has at least one row.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return;
            }
            while (cursor.moveToNext())
            {
                try {
                    // Each row is parsed inside its own try, so one unreadable row is logged and
                    // skipped without stopping the loop.
                    ChatModel chat = ChatModel.fromCursor(cursor);
                    chat.setMessage(MessageUtils.parserMessage(chat.body));
                    if (chat.message != null && chat.message.getMsgBody() != null) {
                        MsgBody xmppMsgBody = chat.message.getMsgBody();
                        if (xmppMsgBody instanceof TextMsgBody) {
                            historyMsgList.add(chat.message.uuid);
                        } else if (xmppMsgBody instanceof ImageMsgBody) {
                            historyMsgList.add(chat.message.uuid);

                        }else if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody) {
                            historyMsgList.add(chat.message.uuid);

                        }
                        else if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.LinkMsgBody) {
                            historyMsgList.add(chat.message.uuid);

                        }  else if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) {
                            com.solnovio.financing.im.model.message.msgbody.RequestMsgBody requestMsgBody =(com.solnovio.financing.im.model.message.msgbody.RequestMsgBody)xmppMsgBody;
                            // Request messages are keyed by their reqId as a string, matching the
                            // uuid value migrationFromXmpp writes into migrated request extras.
                            historyMsgList.add(String.valueOf(requestMsgBody.reqId));

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            /*还有通知的*/
            EvcDbHelper dbHelper = EvcDbHelper.getInstance();
            GenericRawResults<String[]> rawResults = null;
            Dao<Notification, Long> notifyDao = dbHelper.createDao(Notification.class);
            try {
                // The raw query returns only the id column. Each row's first cell is a
                // notification id, matched against an incoming ntfId.
                rawResults = notifyDao.queryRaw("select " + "id" + " from " + " notification");
                if(rawResults==null){
                    return;
                }
                List<String[]> results = rawResults.getResults();
                if(results!=null&&results.size()>0){
                    // 每行只查了 id 一列
                    for (String[] row : results) {
                        // Ids are appended without checking for duplicates; contains() in
                        // onReceived works either way.
                        historyMsgList.add(row[0]);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            for(String his:historyMsgList){
                Log.i("--------------------history",his);
            }
            }


    }
    /**
     * Converts every old XMPP chat row into RongIM content and writes it into the RongIM database.
     * Each converted extra carries {"uuid": old uuid or reqId}, which lets later re-deliveries be
     * matched and deleted by the receive listener.
     */
    public void migrationFromXmpp(){
        // The work runs on a new thread, so doFirstLogin returns before any row is copied.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Context appCtx = SolnoVioApplication.getInstance();
                Cursor cursor = null;
                String sortOrder = "date asc";
                cursor = appCtx.getContentResolver().query(ChatProvider.CONTENT_URI, null, null, null, sortOrder);
                if (cursor != null) {
                    Log.d(TAG,">>>>>>>>>>> loadOldMessage cursor count:"+cursor.getCount());
                    // A null cursor or zero rows ends the thread with nothing copied.
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return;
                    }
                }else{
                    return;
                }

                while (cursor.moveToNext()) {
                    try {
                        ChatModel chat = ChatModel.fromCursor(cursor);
                        chat.setMessage(MessageUtils.parserMessage(chat.body));
                        if (chat.message != null && chat.message.getMsgBody() != null) {
                            MessageContent rcMsgBody = null;
                            MsgBody xmppMsgBody = chat.message.getMsgBody();
                            JsonObject uuidJson = new JsonObject();
                            // Text keeps its content. Image, voice, link and request bodies are
                            // rebuilt below, and any other old body type leaves rcMsgBody null and
                            // is skipped.
                            if (xmppMsgBody instanceof TextMsgBody) {
                               TextMessage msg = TextMessage.obtain(((TextMsgBody) xmppMsgBody).content);
                                uuidJson.addProperty("uuid", chat.message.uuid);
                                msg.setExtra(uuidJson.toString());
                                rcMsgBody = msg;
                            } else if (xmppMsgBody instanceof ImageMsgBody) {
                                ImageMessage msgBody = ImageMessage.obtain();
                                // One old url fills both the thumbnail and the remote URI. The
                                // local path is passed through MediaUtils.picb before being
                                // parsed.
                                if(((ImageMsgBody) xmppMsgBody).url!=null) {
                                    msgBody.setThumUri(Uri.parse(((ImageMsgBody) xmppMsgBody).url));
                                    msgBody.setRemoteUri(Uri.parse(((ImageMsgBody) xmppMsgBody).url));
                                }
                                if(((ImageMsgBody) xmppMsgBody).imgLocalPath!=null) {
                                    msgBody.setLocalUri(Uri.parse(MediaUtils.picb(((ImageMsgBody) xmppMsgBody).imgLocalPath)));
                                }
                                uuidJson.addProperty("uuid", chat.message.uuid);
                                msgBody.setExtra(uuidJson.toString());
                                rcMsgBody = msgBody;

                            } else if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody) {
                                VoiceMsgBody voiceMsg = new VoiceMsgBody();
                                voiceMsg.localPath = ((com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody) xmppMsgBody).localPath;
                                // The old numeric duration becomes a string field on the new voice
                                // body.
                                voiceMsg.duration = String.valueOf(((com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody) xmppMsgBody).duration);
                                voiceMsg.url = ((com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody) xmppMsgBody).url;
                                voiceMsg.hasListen = ((com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody) xmppMsgBody).hasListen;
                                uuidJson.addProperty("uuid", chat.message.uuid);
                                voiceMsg.extra = uuidJson.toString();
                                rcMsgBody = voiceMsg;

                            }
                            else if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.LinkMsgBody) {
                                LinkMsgBody linkMsgBody;
                                // FLink and ELink subtypes are checked before the plain link
                                // fallback so their extra fields are copied. All three then get
                                // the common title, desc, thumb, url and uuid extra.
                                if(xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody){
                                    FLinkMsgBody flinkMsgBody = new FLinkMsgBody();
                                    linkMsgBody = flinkMsgBody;
                                    flinkMsgBody.subtitle = ((com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody) xmppMsgBody).subtitle;
                                    flinkMsgBody.subdesc = ((com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody) xmppMsgBody).subdesc;
                                    flinkMsgBody.raised = ((com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody) xmppMsgBody).raised;
                                    flinkMsgBody.amount = ((com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody) xmppMsgBody).amount;
                                    flinkMsgBody.suburl = ((com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody) xmppMsgBody).suburl;
                                }else if(xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.ELinkMsgBody){
                                    ELinkMsgBody eLinkMsgBody = new ELinkMsgBody();
                                    linkMsgBody  = eLinkMsgBody;
                                    eLinkMsgBody.subtitle = ((com.solnovio.financing.im.model.message.msgbody.ELinkMsgBody)xmppMsgBody).subtitle;
                                    eLinkMsgBody.subdesc = ((com.solnovio.financing.im.model.message.msgbody.ELinkMsgBody)xmppMsgBody).subdesc;
                                }else{
                                    linkMsgBody  = new LinkMsgBody();
                                }
                                linkMsgBody.title = ((com.solnovio.financing.im.model.message.msgbody.LinkMsgBody) xmppMsgBody).title;
                                linkMsgBody.desc = ((com.solnovio.financing.im.model.message.msgbody.LinkMsgBody) xmppMsgBody).desc;
                                linkMsgBody.thumb = ((com.solnovio.financing.im.model.message.msgbody.LinkMsgBody) xmppMsgBody).thumb;
                                linkMsgBody.url = ((com.solnovio.financing.im.model.message.msgbody.LinkMsgBody) xmppMsgBody).url;
                                uuidJson.addProperty("uuid",chat.message.uuid);
                                linkMsgBody.extra = uuidJson.toString();
                                rcMsgBody = linkMsgBody;

                            } else if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) {
                                RequestMsgBody requestMsgBody = null;
                                // A class request that is neither refer nor share leaves
                                // requestMsgBody null, and its row is skipped.
                                if(xmppMsgBody instanceof ClassRequestMsgBody) {
                                    EntityRequestMsgBody entityRequestMsgBody = null;
                                    if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.RequestReferMsgBody) {
                                        entityRequestMsgBody = new RequestReferMsgBody();
                                    } else if (xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.RequestShareMsgBody) {
                                        entityRequestMsgBody = new RequestShareMsgBody();
                                    }
                                    if (entityRequestMsgBody != null) {
                                        requestMsgBody = entityRequestMsgBody;
                                        entityRequestMsgBody.thumb = ((ClassRequestMsgBody) xmppMsgBody).thumb;
                                        entityRequestMsgBody.subtitle = ((ClassRequestMsgBody) xmppMsgBody).subtitle;
                                        entityRequestMsgBody.subdesc = ((ClassRequestMsgBody) xmppMsgBody).subdesc;
                                        entityRequestMsgBody.url = ((ClassRequestMsgBody) xmppMsgBody).url;
                                        // The extra is written again below, at the same reqId
                                        // value, on the same object.
                                        uuidJson.addProperty("uuid",String.valueOf(((ClassRequestMsgBody) xmppMsgBody).reqId));
                                        entityRequestMsgBody.extra = uuidJson.toString();
                                    }
                                }else{
                                    if(xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.RequestIntroMsgBody){
                                        requestMsgBody = new RequestIntroMsgBody();
                                    }else if(xmppMsgBody instanceof com.solnovio.financing.im.model.message.msgbody.RequestHelloMsgBody){
                                        requestMsgBody = new RequestHelloMsgBody();
                                    }
                                }
                                if (requestMsgBody != null) {
                                    rcMsgBody = requestMsgBody;
                                    // Hello requests store the old desc as their title, matching
                                    // insertRequestHelloMsg, which puts the note in both fields.
                                    // Other requests copy title and desc separately.
                                    if(requestMsgBody instanceof RequestHelloMsgBody){
                                        requestMsgBody.title = ((com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) xmppMsgBody).desc;
                                    }else{
                                        requestMsgBody.title = ((com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) xmppMsgBody).title;
                                        requestMsgBody.desc =((com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) xmppMsgBody).desc;
                                    }
                                    requestMsgBody.reqId = ((com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) xmppMsgBody).reqId;
                                    requestMsgBody.actTitle = ((com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) xmppMsgBody).actTitle;
                                    requestMsgBody.result = ((com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) xmppMsgBody).result;
                                    // The reqId is stored as the uuid, which getHistoryList also
                                    // collects, so a re-delivered copy of the request is found by
                                    // the receive listener.
                                    uuidJson.addProperty("uuid",String.valueOf(((com.solnovio.financing.im.model.message.msgbody.RequestMsgBody) xmppMsgBody).reqId));
                                    requestMsgBody.extra = uuidJson.toString();
                                }
                            }
                            if(rcMsgBody!=null){
                                // The peer's user id comes from the row's jid through XMPPUtils
                                // and names the conversation, whichever direction the message
                                // went.
                                String friendId  = String.valueOf(XMPPUtils.getUserIdByJabberId(chat.jid));
                                String me = String.valueOf(AccountService.getInstance().userId);
                                RongIMDbHelper helper = RongIMDbHelper.getInstance();
                                // insertConversation is called for every converted row, not once
                                // per peer.
                                helper.insertConversation(friendId);
                                // Incoming rows use the peer as sender and MESSAGE_RECEIVE.
                                // Outgoing rows use the current user and MESSAGE_SEND. The content
                                // is stored as its encoded bytes decoded as UTF-8.
                                if (chat.direction == ChatModel.Direction.Incoming) {
                                    helper.insertMessage(chat, friendId, friendId, RongIMDbHelper.MESSAGE_RECEIVE, new String(rcMsgBody.encode(),"utf-8"), xmppMsgBody._notification);
                                    Log.i("------------------", chat.body);
                                } else {
                                    helper.insertMessage(chat, me, friendId, RongIMDbHelper.MESSAGE_SEND, new String(rcMsgBody.encode(), "utf-8"), xmppMsgBody._notification);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
               cursor.close();
               // The helper is closed only after the loop. An exception in one row is caught
               // inside the loop, so a bad row doesn't skip this close.
               RongIMDbHelper.getInstance().close();
            }
        };
        // A plain thread is used, with no result reported back to the caller.
        new Thread(runnable).start();

    }
}
