/*
 * Singleton that holds the signed-in user's session: access token, expiry, user id, push id,
 * cached profile, bound accounts and the startups the user manages. A successful login writes the
 * token and ids to ConfigUtil, then calls initAccount. initAccount reads them back through
 * initAccountLocal and, when a token and a positive user id exist, starts server loads for
 * accounts, profile, preferences, managed startups and contacts, and starts the IM connection.
 * resetAccountInfo clears user config while carrying a fixed set of device-level settings across,
 * then calls initAccount again to reload the fields from what remains. Network callbacks fill me,
 * accounts and the startup fields later, so those may still hold old or null values right after a
 * load starts.
 */
package com.solnovio.financing.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.StartActivity;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.MyInvestorApplyActivity;
import com.solnovio.financing.controller.me.MyInvestorApplyResultActivity;
import com.solnovio.financing.controller.register.ValidatePhoneInputPhoneFragment;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Account;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.MyStartupInfo;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.model.WeChatUser;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.HttpCacheJsonResponseHandler;
import com.solnovio.financing.net.HttpJsonResponseHandler;
import com.solnovio.financing.net.IHttpResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.LoginRequest;
import com.solnovio.financing.net.request.ReqPushBind;
import com.solnovio.financing.net.request.ReqWXAPPBind;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.DeviceUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.JSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import io.rong.imlib.RongIMClient;

import java.util.List;

import org.json.JSONObject;

public class AccountService {
    /**
     * Created lazily by getInstance. It is public, so getMyLevel reads it directly instead of
     * going through this.
     */
    public static AccountService _instance;

    public static final String ACTION_RESET_ACCOUNT = "com.solnovio.financing.ResetAccount";

    /**
     * Null until initAccountLocal, a login registration or getAccessToken fills it. isAuthed
     * checks only this in-memory value, not the stored config.
     */
    private String access_token;

    /**
     * Lock object taken by isMyStartup and the op_startups callback around myOpStartups, so the
     * loop does not run while the list reference is being replaced.
     */
    private final Byte flagMyOpStartups = 0;

    public long userId;
    public long expireAt;
    public boolean deviceValid;
    public static String TAG = "AccountService";
    /**
     * Set to the first entry each time the op_startups load succeeds with a non-empty list, and
     * also by setMyOpStartup.
     */
    private Startup myOpStartup; // 当前管理的项目
    private List<Startup> myOpStartups; // 我管理的项目列表

    private MyStartupInfo myCreatedStartup; // 我创建的项目
    public User me;
    public List<Account> accounts;

    public static final String CFG_GET_ME_INFO_LAST_TIME = "getMeInfoLastTime";
    /**
     * In-memory copy. getPushId falls back to the config value when this is null or empty.
     */
    private String pushId; // 推送使用的设备id

    public static AccountService getInstance() {
        if(_instance == null) {
            _instance = new AccountService();
        }
        return _instance;
    }

    public String getAccessToken() {
        // Loaded from config only once. ConfigUtil is initialised with the application first if
        // needed, so this works even before initAccountLocal has run.
        if (access_token == null) {
            if(!ConfigUtil.isInit()) {
                ConfigUtil.init(SolnoVioApplication.getInstance());
            }
            access_token = ConfigUtil.getStringConfig("access_token", null);
        }
        return access_token;
    }

    public int getMyLevel() {
        // Returns 0 when there is no instance or no profile yet, for example before the cached or
        // server profile has been loaded.
        return _instance == null || _instance.me == null ? 0 : _instance.me.level;
    }

    public Startup getMyOpStartup() {
        return myOpStartup;
    }

    public List<Startup> getMyOpStartupList() {
        return myOpStartups;
    }

    public Startup getStartupById(long id) {
        // A linear search that returns the first startup with a matching id, or null when the list
        // is not loaded or has no match.
        if(myOpStartups == null) {
            return null;
        }
        for(Startup s : myOpStartups) {
            if(s.id == id) {
                return s;
            }
        }

        return null;
    }



    public void setMyOpStartupList(List<Startup> myOpStartups) {
        this.myOpStartups = myOpStartups;
    }

    public void setMyOpStartup(Startup myOpStartup) {
        this.myOpStartup = myOpStartup;
        // The list entry of the same startup is replaced too, so screens reading the list see it.
        for (int i = 0; myOpStartup != null && myOpStartups != null && i < myOpStartups.size(); i++) {
            // Null entries are skipped. Every entry with the same id is replaced, not just the
            // first one.
            if (myOpStartups.get(i) != null && myOpStartups.get(i).id == myOpStartup.id) {
                myOpStartups.set(i, myOpStartup);
            }
        }
    }

    public MyStartupInfo getMyCreatedStartup(Context ctx) {
        // On first access the value is read from the "me.createdStartup" cache and then kept in
        // memory. A cache miss leaves it null, so the cache is tried again on the next call.
        if(myCreatedStartup == null) {
            String cache = CacheService.getInstance().getCache(ctx, "me.createdStartup");
            if (cache != null) {
                myCreatedStartup = GSONUtil.getGsonInstence().fromJson(cache, MyStartupInfo.class);
            }
        }
        return myCreatedStartup;
    }

    public void setMyCreatedStartup(Context ctx, MyStartupInfo info) {
        this.myCreatedStartup = info;
        // A null info removes the cache entry, so a later getMyCreatedStartup cannot bring the old
        // value back.
        if(info != null) {
            CacheService.getInstance().putCache(ctx, "me.createdStartup", GSONUtil.getGsonInstence().toJson(info));
        } else {
            CacheService.getInstance().clearCache("me.createdStartup");
        }
        this.myCreatedStartup = info;
    }

    public void setPushId(Context ctx, String pushId) {
        // The id is stored in memory and in config before binding. bindPushId then sends nothing
        // if the id is empty or no token is held.
        this.pushId = pushId;
        ConfigUtil.setConfig("pushId", pushId, true);
        bindPushId(ctx.getApplicationContext(), pushId);

    }

    public String getPushId() {
        // Example: an in-memory empty string is treated like null, so the stored "pushId" config
        // value is returned instead.
        return pushId != null && pushId.length() > 0 ? pushId : ConfigUtil.getStringConfig("pushId", null);
    }

    public boolean isAuthed() {
        if(access_token != null && access_token.length() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 是否已经绑定了微信帐号
     * @return
     */
    public boolean hasBindWx() {
        boolean hasBindWx = false;
        // Returns true on the first account whose type is WxApp. A null or empty list gives false.
        if(accounts != null && accounts.size() != 0) {
            for (Account a : accounts) {
                if (a.type == Const.AccountType.WxApp) {
                    hasBindWx = true;
                    break;
                }
            }
        }

        return hasBindWx;
    }

    /**
     * des: 判断是否已经绑定了手机号码。
     * 判断方式是获取绑定的帐号，然后遍历。查看是否有类型为手机号的项目。
     */
    public boolean hasBindPhone() {
        boolean hasBindPhone = false;
        if(accounts != null && accounts.size() != 0) {
            for (Account a : accounts) {
                // Same scan as hasBindWx, but it looks for an account of type Mobile.
                if (a.type == Const.AccountType.Mobile) {
                    hasBindPhone = true;
                    break;
                }
            }
        }

        return hasBindPhone;
    }

    /**
     * des: 验证是否已经绑定了手机号。
     * 如果没有绑定，会询问是否前往绑定界面。
     * @return true 表示已经绑定了手机
     */
    public boolean checkHasBindPhone(final Context ctx) {
        // Returns false as soon as the dialog is shown. It does not wait for the user's choice.
        // Choosing to bind starts the phone validation screen.
        boolean hasBindPhone = true;

        if(hasBindPhone() == false) {
            new DialogConfirm(ctx).show("绑定手机号", "约谈，询价等服务需要验证你的手机号", "立即绑定",
                    new DialogConfirm.OnClickListener() {
                        @Override
                        public boolean onClick(final AlertDialog dialog) {
                            ValidatePhoneInputPhoneFragment.startValidatePhone(ctx);
                            return false;
                        }
                    }, "取消", null, true
            );
            hasBindPhone = false;
        }

        return hasBindPhone;
    }

    /**
     * 获取帐号信息的本地的方式。包括accessToken, 过期时间, 是否信任当前绑定的设备, userId等
     * @param ctx
     */
    public void initAccountLocal(final Context ctx) {
        final Context ctxApp = ctx.getApplicationContext();

        // Each value falls back to its default when not stored: null token, expiry 0, device not
        // valid, user id 0, null push id.
        access_token = ConfigUtil.getStringConfig("access_token", null);
        expireAt = ConfigUtil.getLongConfig("expireAt", 0);
        deviceValid = ConfigUtil.getBooleanConfig("deviceValid", false);
        userId = ConfigUtil.getLongConfig("userId", 0);
        pushId = ConfigUtil.getStringConfig("pushId", null);

        // 获取用户本地缓存信息
        if(isAuthed()) {
            String strMe = CacheService.getInstance().getCache(ctxApp, "me");
            if (strMe != null) {
                me = GSONUtil.getGsonInstence().fromJson(strMe, User.class);
            } else {
                me = new User();
                me.id = userId;
            }
        } else {
            me = null;
        }

    }

    /**
     * des:初始化帐号信息。
     * 1、获取登录成功后保存于本地的信息
     * 2、登录后获取帐号、用户信息、偏好设置、我管理的项目、联系人等信息
     * @param oldContext
     */
    public void initAccount(final Context oldContext) {
        // 获取帐号信息的本地的方式
        initAccountLocal(oldContext);

        Context context = oldContext.getApplicationContext();

        // 判断当前帐号是否登录注册过
        if(TextUtils.isEmpty(access_token) || userId <= 0) return;

        // Reached only when both a token and a positive user id are stored. The accounts load and
        // the IM start get the caller's context, and the later loads get the application context.
        loadMyAccount(oldContext, null);

        // 启动连接到融云IM
        RongIMService.getInstance().startIM(oldContext);

        // 刷新从服务器获取帐号的信息
        loadMyInfoFormServer(context, null);
        // 获取偏好设置
        PreferService.getInstance().loadMyPrefer(context, null);
        // 获取我可以管理的项目列表
        loadMyOpStartupsFromServer(context, null);
        // 从服务器上获取联系人
        ContactService.getInstance().getContactFromServer(context);
        // 初始化帐号配置参数
        initMyConfigFromServer(context);
    }

    public void initMyConfigFromServer(Context context) {

    }

    /**
     * 将设备ID与后台系统绑定
     */
    public void bindPushId(final Context ctx, String pushId) {
        // An empty id or a signed-out user sends no request. The reply body is not used.
        if(pushId == null || pushId.length() == 0) {
            return;
        }

        if(!this.isAuthed()) {
            return;
        }

        ReqPushBind req = new ReqPushBind();
        req.pushId = pushId;
        NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(ctx.getApplicationContext()) {
            @Override
            public boolean onSuccessJson(JsonElement resJson) {
                return false;
            }
        });
    }

    /**
     * 从服务器获取我的用户信息，并缓存起来
     */
    public void loadMyInfoFormServer(final Context context, final UiSafeHttpResponseHandler handler) {
        // 记录获取用户信息的时间
         ConfigUtil.setConfig(CFG_GET_ME_INFO_LAST_TIME, System.currentTimeMillis(), false);
        // The last-time config is written before this request starts, so it records the attempt,
        // not a successful reply.
        NetworkManager.startQuery(new GetRequest("/me", null), new HttpJsonResponseHandler(handler) {
            @Override
            public boolean onSuccessJson(JsonElement resJson) {
                // Replaces me with the server copy and caches the raw JSON under "me", which
                // initAccountLocal reads on the next start.
                me = GSONUtil.getGsonInstence().fromJson(resJson, User.class);
                CacheService.getInstance().putCache(context, "me", resJson.toString());
                return false;
            }
        });
    }

    /**
     * 当登录成功后。注册账号信息。
     * 这里包括保存本地、重新加载用户信息
     */
    public boolean registerLoginSuccessedInfo(Context ctx, JsonObject root) {
        boolean success = true;

        // Both token and userId must be present. expireAt and deviceValid keep their previous
        // values when the reply lacks them.
        if(root == null || !root.has("token") || !root.has("userId")) {
            Log.e(TAG, "regist login successed info failed, the params is empty");
            return false;
        }

        access_token = root.get("token").getAsString();
        if(root.has("expireAt")) {
            expireAt = root.get("expireAt").getAsLong();
        }
        if(root.has("deviceValid")) {
            deviceValid = root.get("deviceValid").getAsBoolean();
        }
        if(root.has("userId")) {
            userId = root.get("userId").getAsLong();
        }
        // The values are persisted before initAccount because initAccountLocal re-reads all four
        // from config. Without this step the new token would be overwritten by the old stored one.
        // A userId of 0 or less returns false, leaves the new token in memory and persists
        // nothing.
        if(userId > 0) {
            // 本地化帐号信息
            ConfigUtil.setConfig("access_token", access_token, true);
            ConfigUtil.setConfig("expireAt", expireAt, true);
            ConfigUtil.setConfig("deviceValid", deviceValid, true);
            ConfigUtil.setConfig("userId", userId, true);
            // 重新加载用户的信息
            initAccount(ctx);
        } else {
            success = false;
        }

        return success;
    }

    /**
     * org.json variant. Missing keys fall back to null, 0 or false, so a reply without userId
     * fails. All four fields are overwritten either way.
     */
    public boolean registerLoginSuccessedInfo(Context ctx, JSONObject root) {
        boolean success = true;
        access_token = JSONUtil.getString(root, "token", null);
        expireAt = JSONUtil.getLong(root, "expireAt", 0);
        deviceValid = JSONUtil.getBoolean(root, "deviceValid", false);
        userId = JSONUtil.getLong(root, "userId", 0);
        if(userId > 0) {
            // 本地化帐号信息
            ConfigUtil.setConfig("access_token", access_token, true);
            ConfigUtil.setConfig("expireAt", expireAt, true);
            ConfigUtil.setConfig("deviceValid", deviceValid, true);
            ConfigUtil.setConfig("userId", userId, true);
            // 重新加载用户的信息
            initAccount(ctx);
        } else {
            success = false;
        }

        return success;
    }

    /**
     * 将用户信息与联系人信息合并
     * @param contact
     * @param user
     */
    public void fillWithUser(ContactModel contact, User user) {
        // Copies only these seven profile fields. Other contact fields are left as they were.
        contact.id = user.id;
        contact.photo = user.photo;
        contact.name = user.name;
        contact.achievement = user.achievement;
        contact.founder = user.founder;
        contact.leader = user.leader;
        contact.level = user.level;
    }

    private void login(Context ctx, String account, String password,
                       UiSafeHttpResponseHandler handler) {
        LoginRequest request = new LoginRequest();
        request.countryCode = "0086";
        request.account = account;
        request.password = password;
        request.deviceId = DeviceUtil.getInstance(ctx).getIMEI();
        // Reads the in-memory pushId field directly, so an id held only in config is not sent
        // unless initAccountLocal or setPushId has loaded it.
        request.pushId = getInstance().pushId;

        // A non-null reason stops the login: it is shown as a toast and logged, and no request is
        // sent.
        String reason = request.validate();
        if(reason != null) {
            ToastUtil.showToast(ctx, reason);
            Log.e(TAG, "无法登录，reason：" + reason);
        } else {
            NetworkManager.startQuery(request, handler);
        }
    }

    /**
     * 判断是否为当前帐号管理的项目
     * @param id
     * @return
     */
    public boolean isMyStartup(long id) {
        // The null and empty check runs outside the lock. Only the loop holds it.
        if(myOpStartups == null || myOpStartups.size() == 0) {
            return false;
        }
        synchronized (flagMyOpStartups) {
            for (Startup s : myOpStartups) {
                if (s.id == id) {
                    return true;
                }
            }
        }
        return false;
    }



    public void loadMyOpStartupsFromServer(final Context context, final IHttpResponseHandler handler) {

        // A signed-out caller gets only a log line. No request is started and the handler is not
        // called.
        if(!isAuthed()) {
            android.util.Log.e(TAG, "不能获取我管理的项目信息，请先确保已经登录");
            return;
        }
        context.getApplicationContext();

        GetRequest request = new GetRequest("/op_startups", null);
        // The reply is cached under "/op_startups".
        NetworkManager.startQuery(request, new HttpCacheJsonResponseHandler(handler, "/op_startups") {
            @Override
            public boolean onSuccessJson(JsonElement res, boolean hasRsponsed) {
                JsonObject jsonObject = res.getAsJsonObject();
                synchronized (flagMyOpStartups) {
                    Gson gson = GSONUtil.getGsonInstence();

                    // Expects an object whose "data" holds the list. Each successful load resets
                    // myOpStartup to the first entry, which replaces any choice made through
                    // setMyOpStartup. An empty list leaves myOpStartup unchanged.
                    myOpStartups = gson.fromJson(jsonObject.get("data"), new TypeToken<List<Startup>>() {}.getType());

                    if(myOpStartups != null && myOpStartups.size() > 0) {
                        myOpStartup = myOpStartups.get(0);
                    }
                }

                return false;
            }
        });
    }

    public void loadMyAccount(final Context context, final UiSafeHttpResponseHandler handler) {

        // Cached under "/accounts", which resetAccountInfo clears on logout.
        NetworkManager.startQuery(new GetRequest("/accounts", null),
                new CacheJsonResponseHandler(context, handler, "/accounts") {
            @Override
            public boolean onSuccessJson(JsonElement res, boolean hasRsponsed) {
                JsonObject jsonObject = res.getAsJsonObject();
                Gson gson = GSONUtil.getGsonInstence();
                // Replaces the list that hasBindWx and hasBindPhone scan.
                accounts = gson.fromJson(jsonObject.get("data"),
                        new TypeToken<List<Account>>(){}.getType());
                return false;
            }
        });
    }


    /**
     * 手动退出系统
     * @param context 界面上下文
     */
    public void logout(final Context context) {
        GetRequest req = new GetRequest("/logout", null);
        // Local state is reset and the app restarted only after the server confirms. On failure,
        // the error text is shown as a toast before the base handler runs.
        NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(context) {

            @Override
            public boolean onSuccessJson(JsonElement resJson) {
                resetAccountInfo(context);
                // 重启动系统
                restartApp(context.getApplicationContext());
                return false;
            }

            @Override
            public boolean onFailure(int res, String jsonObject) {
                ToastUtil.showToast(context, jsonObject);
                return super.onFailure(res, jsonObject);
            }
        });
    }

    /**
     * 提示登录已经失效
     * @param context
     */
    public void showLoginExpiredToask(Context context) {
        ToastUtil.showLongToast(context, "登录已经失效，请重新登录。");
    }

    /**
     * 清除与用户账户相关的信息，包括配置、IM登录、管理项目、偏好设置
     * @param context
     */
    public void resetAccountInfo(final Context context) {
        final Context ctxApp = context.getApplicationContext();
        // 对原有的参数进行一次缓存
        int lastInstallAppVersion = ConfigUtil.getIntConfig("lastInstallAppVersion", 0);
        boolean isUploadContacts = ConfigUtil.getBooleanConfig("isUploadContacts", false);
        String pushId = ConfigUtil.getStringConfig("pushId", null);
        boolean new_vTabMeItemPreferNewFlag = ConfigUtil.getBooleanConfig("new_vTabMeItemPreferNewFlag",
                false);
        boolean new_vTabMeItemRelationNewFlag = ConfigUtil.getBooleanConfig("new_vTabMeItemRelationNewFlag", false);
        boolean new_lbTabMyNewFlag = ConfigUtil.getBooleanConfig("new_lbTabMyNewFlag", false);
        boolean new_filterByPrefer = ConfigUtil.getBooleanConfig("new_filterByPrefer", false);
        boolean new_hideStartup = ConfigUtil.getBooleanConfig("new_hideStartup", false);
        long lLastTimeShowShareAppDialog = ConfigUtil.getLongConfig("lLastTimeShowShareAppDialog", 0);
        // 清空与用户相关的参数
        ConfigUtil.clearSavedConfig(ctxApp);
        ConfigUtil.setConfig("lastInstallAppVersion", lastInstallAppVersion, true);
        if(pushId != null) {
            ConfigUtil.setConfig("pushId", pushId, true);
        }
        ConfigUtil.setConfig("isUploadContacts", isUploadContacts, true);
        ConfigUtil.setConfig("new_vTabMeItemPreferNewFlag",
                new_vTabMeItemPreferNewFlag, true);
        ConfigUtil.setConfig("new_vTabMeItemRelationNewFlag",
                new_vTabMeItemRelationNewFlag, true);
        ConfigUtil.setConfig("new_lbTabMyNewFlag",
                new_lbTabMyNewFlag, true);
        ConfigUtil.setConfig("new_filterByPrefer",
                new_filterByPrefer, true);
        ConfigUtil.setConfig("new_hideStartup",
                new_hideStartup, true);
        ConfigUtil.setConfig("lLastTimeShowShareAppDialog",
                lLastTimeShowShareAppDialog, true);
        //==============清除缓存================//
        // 断开融云链接，重置账号IM信息
        RongIMService.getInstance().updateFromOldVersion = false;
        // The IM logout runs only when a client instance exists.
        if(RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().logout();
        }
        // 清除管理的项目
        myOpStartup = null;
        myOpStartups = null;
        // Goes through setMyCreatedStartup with null, so the "me.createdStartup" cache entry is
        // removed too.
        setMyCreatedStartup(ctxApp, null);
        accounts = null;
        CacheService.getInstance().clearCache("/accounts");
        // Sets the notification service's last server fetch time back to 0.
        NotifyService.getInstance().lastGetNotifFromServer = 0;
        // 清除配置文件
        UserConfigUtil.clearCahceConfig();
        // 清除偏好设置数据
        PreferService.getInstance().clear();
        // 初始化帐号数据
        initAccount(ctxApp);
    }



    /**
     * 重新启动应用
     * @param ctx
     */
    public void restartApp(Context ctx) {
        // 判断是否已登录
        if(AccountService.getInstance().isAuthed() == false) {
            // 如果不存在登录
            Intent intent = new Intent(ctx, StartActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting from the application context, and
            // together with FLAG_ACTIVITY_CLEAR_TASK it replaces the existing task. A signed-out
            // user goes to StartActivity and a signed-in user goes to MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } else {
            Intent intent = new Intent(ctx, MainActivity.class); // 跳转到主界面
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }


    /**
     * 显示我的投资人审核资料
     */
    public void showMyInvestorAuditInfo(Context ctx) {
        if(me == null) {
            return;
        }

        // A level above 0 opens the apply result screen, and any other level opens the apply form.
        // A null profile opens nothing.
        if(me.level > 0) { // 已经成功认证
            Intent intent = new Intent(ctx, MyInvestorApplyResultActivity.class);
            ctx.startActivity(intent);
        } else {
            Intent intent = new Intent(ctx, MyInvestorApplyActivity.class);
            ctx.startActivity(intent);
        }
    }

    /**
     * 暂时还没有绑定的手机号
     * @param ctx
     */
    public void saveWXLoginInfoWhenNoBind(Context ctx, String trId, WeChatUser wcUid) {
        // Records a pending WeChat login without a bound phone. hasWxLoginButNotBind needs both
        // stored values, and bindAccountWithWx sends this trId.
        ConfigUtil.setConfig("bNotBindPhone", true, false);
        ConfigUtil.setConfig("sTrId", trId, false);
    }

    /**
     * 清除关于微信登录流程中有关的参数
     * @param ctx
     */
    public void clearWXLoginInfoWhenNoBind(Context ctx) {
        ConfigUtil.removeConfig("bNotBindPhone");
        ConfigUtil.removeConfig("sTrId");
    }

    public boolean hasWxLoginButNotBind(Context ctx) {
        boolean whenNoBind = ConfigUtil.getBooleanConfig("bNotBindPhone", false);
        String trId = ConfigUtil.getStringConfig("sTrId", null);

        // True only when the flag is set and a trId is stored. Either value alone gives false.
        return whenNoBind && trId != null;
    }

    /**
     * 将当前登录的（在未绑定账号时）帐号与微信绑定
     *
     * @param ctx
     */
    public void bindAccountWithWx(Context ctx, UiSafeHttpResponseHandler handler) {
        // If no trId is stored, this is null and the request is still started with it.
        String trId = ConfigUtil.getStringConfig("sTrId", null);

        ReqWXAPPBind request = new ReqWXAPPBind();
        request.trId = trId;

        NetworkManager.startQuery(request, handler);
    }

    /**
     * 将当前登录的（在未绑定账号时）帐号与微信绑定
     * 使用code进行绑定。这种方式是App跳转到微信客户端之后，通过
     * 微信客户端的回调获取的
     * @param ctx
     */
    public void bindAccountWithWxCode(Context ctx, String code, UiSafeHttpResponseHandler handler) {
        // Binds with the code returned by the WeChat client callback. trId is left unset.
        ReqWXAPPBind request = new ReqWXAPPBind();
        request.code = code;

        NetworkManager.startQuery(request, handler);
    }

    /**
     * 初始化微信登录流程
     * @param ctx
     */
    public void startWechatLogin(Context ctx, String requestId) {
        if(requestId == null || requestId.length() == 0) {
            // An empty id is rejected before any WeChat request is built.
            throw new NullPointerException("the state param is empty");
        }

        SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for user info access. state carries requestId so the reply can be matched to
        // this login attempt.
        req.scope = "snsapi_userinfo";
        req.state = requestId;
        WeChatService.getInstance().getWxapi(ctx).sendReq(req);
    }

}
