/*
 * Shows the login sheet as a fragment laid over the activity's content area and handles both
 * password login and WeChat login. Password login validates a LoginRequest, shows a progress
 * dialog, stores the returned account through AccountService and then restarts the app. If a
 * WeChat identity is still waiting to be linked, it first binds that identity. WeChat login is
 * started through AccountService and answered by a broadcast that the inner receiver handles. That
 * receiver is registered in onCreateView and unregistered in onDestroyView. The WeChat reply
 * either logs in directly when it carries a token, or saves the unlinked WeChat user and opens
 * RegistPhoneFragment when it carries a trId. The pending WeChat info kept by AccountService is
 * the state shared with RegistPhoneFragment.
 */
package com.solnovio.financing.controller.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.register.RegisterFragment;
import com.solnovio.financing.controller.register.SmsLoginFragment;
import com.solnovio.financing.model.WeChatUser;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.LoginRequest;
import com.solnovio.financing.net.request.ReqWXAPPLogin;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.StatsService;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.DeviceUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.StatusBarUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.solnovio.financing.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LoginFragment extends Fragment {
    public static final String TAG = "LoginActivity";

    private ViewGroup contentView;

    private EditText txtUserName;
    private EditText txtPassword;
    private Button btnLogin;
    private Button btnRegister;
    private Button btnForgetPwd;
    private View btnServiceAgreement;
    private View btnClose;
    private View btnWeiXinLogin;

    /**
     * Hosting activity captured in onCreate. It is used to register and later unregister the
     * receiver, so both calls go through the same context.
     */
    private Context mContext;

    /**
     * Does nothing unless ctx is a FragmentActivity. The fragment is added, not replaced, so the
     * screen below stays alive, and back pops it off the "logon" entry.
     */
    public static void startLogin(Context ctx) {
        LoginFragment fragment = new LoginFragment();
        if (ctx instanceof FragmentActivity) {
            FragmentTransaction ft = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, fragment).addToBackStack("logon").commit();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.login_fragment, null);
        bindView();
        
        wxLoginReceiver = new WxLoginReceiver();
        // The permission argument means only senders holding that WeChat auth permission can
        // deliver this broadcast. The action must match the string passed to startWechatLogin
        // below.
        mContext.registerReceiver(wxLoginReceiver, new IntentFilter("com.solnovio.financing.WechatLogin"), WXEntryActivity.PERMISSION_WECHAT_AUTH, null);
        
        return contentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Tints the status bar to the popup background while this sheet is visible. onDestroy
        // restores the primary color.
        StatusBarUtils.compat(getActivity(), getResources().getColor(R.color.fs_pop_bg));
    }
    
    @Override
    public void onDestroyView() {
        if(wxLoginReceiver != null) {
            // Paired with the registration in onCreateView, so a rebuilt view registers a fresh
            // receiver and the old one is released.
            mContext.unregisterReceiver(wxLoginReceiver);
        }
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        StatusBarUtils.compat(getActivity(), getResources().getColor(R.color.colorPrimary));
        
    }

    private void bindView() {
        btnClose = contentView.findViewById(R.id.btnClose);
        txtUserName = (EditText) contentView.findViewById(R.id.txtUserName);
        txtPassword = (EditText) contentView.findViewById(R.id.txtPassword);
        btnLogin = (Button) contentView.findViewById(R.id.btnLogin);
        btnForgetPwd = (Button) contentView.findViewById(R.id.btnForgetPwd);
        btnRegister = (Button) contentView.findViewById(R.id.btnRegister);
        btnServiceAgreement = contentView.findViewById(R.id.btnServiceAgreement);
        btnWeiXinLogin = contentView.findViewById(R.id.btnWeiXinLogin);
        
        // Links each field to its clear button through ViewUtils.
        ViewUtils.editTextClearHelper(txtUserName, contentView.findViewById(R.id.btnClearAccount));
        ViewUtils.editTextClearHelper(txtPassword, contentView.findViewById(R.id.btnClearPassword));
        
        btnClose.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { close(); } });
        
        ViewUtils.onTouchStyleHelper(btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               gotoRegistorActivity();
            }
        });
        
        btnServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.showWebView(getActivity(), "天天投服务协议", "file:///android_asset/html/terms_user.html");
            }
        });

        btnForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgotten password goes to SMS login. It replaces the content area, unlike
                // startLogin, which adds.
                SmsLoginFragment fragment = new SmsLoginFragment();
                getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack("smsLogon").commit();
            }
        });
        
        ViewUtils.onTouchStyleHelper(btnWeiXinLogin);
        btnWeiXinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back as a broadcast with this action, which WxLoginReceiver
                // handles.
                AccountService.getInstance().startWechatLogin(getActivity(), "com.solnovio.financing.WechatLogin");
            }
        });

        // When an unlinked WeChat identity is already pending, such as when this sheet was opened
        // from RegistPhoneFragment, WeChat login is hidden. A password login then binds that
        // identity instead.
        if (AccountService.getInstance().hasWxLoginButNotBind(getActivity())) {
            btnWeiXinLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Pops the latest back-stack entry, which is this sheet when it was opened by startLogin.
     */
    private void close() { getFragmentManager().popBackStack(); }
    
    private void login() {
        LoginRequest request = new LoginRequest();
        // Country code is fixed, and account and password are trimmed, so surrounding spaces never
        // reach the server.
        request.countryCode = "0086";
        request.account = txtUserName.getText().toString().trim();
        request.password = txtPassword.getText().toString().trim();
        request.deviceId = DeviceUtil.getInstance(getActivity()).getIMEI();
        request.pushId = AccountService.getInstance().getPushId();
        // validate returns an error message or null. On a message, the toast is shown and no
        // request is sent.
        String validteInfo = request.validate();
        if(validteInfo != null) {
            ToastUtil.showToast(getActivity(), validteInfo);
            return;
        }
        // Final so the response handler can dismiss it. Each callback checks isShowing before
        // dismissing.
        final DialogProcessProgress waittingProgress = new DialogProcessProgress(getActivity(), R.style.dialogWaitting);
        waittingProgress.show();
        waittingProgress.updateInfo("登录中...");
        NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(getActivity()) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                Log.d("UiSafeHttpJsonResponseHandler", ">>>>>>>>>>>>>Login success:" + response.toString());
                if(waittingProgress.isShowing()) {
                    waittingProgress.dismiss();
                }
                JsonObject res = response.getAsJsonObject();
                // Saves the account from the response before stats are loaded or the app is
                // restarted.
                AccountService.getInstance().registerLoginSuccessedInfo(getActivity(), res);

                /**
                 * 获取用户的统计信息
                 */
                StatsService.loadStatsData(getActivity());
                
                // Case split: a pending WeChat identity is bound first, and restart happens after
                // binding succeeds. Otherwise the app restarts right away.
                if (AccountService.getInstance().hasWxLoginButNotBind(context)) {
                    bindWxToAccount(context);
                } else {
                    restartApp(context);
                }
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Super runs first, then the dialog is closed and the server's error text is
                // toasted.
                super.onFailure(statusCode, errorInfo);
                if(waittingProgress.isShowing()) {
                    waittingProgress.dismiss();
                }
                ToastUtil.showToast(getActivity(), errorInfo);
                return false;
            }
        });
    }

    private void bindWxToAccount(Context ctx) {
        // The progress handler gets its own loading and success messages and 0L.
        AccountService.getInstance().bindAccountWithWx(ctx, new ProgressBarResponseHandler(ctx, "关联微信中...", "关联成功", 0L) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // Pending WeChat info is cleared once linked, so later login screens show the
                // WeChat button again.
                AccountService.getInstance().clearWXLoginInfoWhenNoBind(context);
                restartApp(context);
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    private void restartApp(Context ctx) {
        try {
            // Keyboard hiding is best effort: every exception here is swallowed, so
            // AccountService.restartApp below is still reached.
            Activity acti = ActivityUtils.scanForActivity(ctx);
            View vFocus = acti.getCurrentFocus();
            if (vFocus != null) {
                try {
                    // Hides the keyboard from the focused view's window, so the keyboard does not
                    // stay up across the restart.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AccountService.getInstance().restartApp(getActivity());
    }
    
    private void gotoRegistorActivity() {
        RegisterFragment registerActivity = new RegisterFragment();
        // Registration replaces the content area under the "regist" back-stack name.
        getFragmentManager().beginTransaction().replace(android.R.id.content, registerActivity)
            .addToBackStack("regist").commit();
    }

    /**
     * Kept so onDestroyView can unregister the exact instance that was registered.
     */
    private WxLoginReceiver wxLoginReceiver;
    public class WxLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode reads as -1, so only an explicit 0 goes on. Every other code
            // returns silently.
            final int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                String authCode = intent.getStringExtra("code");
                // A success code without an auth code is reported to the user and no request is
                // sent.
                if(authCode == null || authCode.length() == 0) {
                    ToastUtil.showToast(context, "未获取到微信授权数据，请重试");
                    return;
                }
                ReqWXAPPLogin reqWXAPPLogin = new ReqWXAPPLogin();
                reqWXAPPLogin.code = authCode;
                reqWXAPPLogin.deviceId = DeviceUtil.getInstance(mContext).getIMEI();
                reqWXAPPLogin.pushId = AccountService.getInstance().getPushId();

                ProgressBarResponseHandler reponse = new ProgressBarResponseHandler(mContext, null, null, 0l) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        JsonObject res = response.getAsJsonObject();

                        // Reply with a token means the WeChat account is already linked.
                        // registerLoginSuccessedInfo returning false shows a toast and skips the
                        // restart.
                        if (res.has("token")) {
                            if(! AccountService.getInstance().registerLoginSuccessedInfo(mContext, res) ){
                                ToastUtil.showToast(mContext, "无法获取到登录的账户。");
                                return false;
                            } else {
                                AccountService.getInstance().restartApp(getActivity());
                            }
                        } else if (res.has("trId")) {
                            // Reply with a trId means no linked account. A reply with neither key
                            // does nothing.
                            String trId = res.get("trId").getAsString();
                            WeChatUser weChatUser = GSONUtil.getGsonInstence().fromJson(res.get("wechatUser"),
                                    WeChatUser.class);

                            // Saves the pending identity before opening RegistPhoneFragment. A
                            // later password login from there reads it in hasWxLoginButNotBind.
                            AccountService.getInstance().saveWXLoginInfoWhenNoBind(this.context, trId, weChatUser);
                            RegistPhoneFragment.startRegistPhone(getActivity(), trId, weChatUser);
                        }
                        return false;
                    };

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        // Shows the failure prefixed to errorInfo, then still lets the base
                        // handler process it.
                        ToastUtil.showToast(mContext, "登录失败：" + errorInfo);
                        return super.onFailure(statusCode, errorInfo);
                    }
                };
                NetworkManager.startQuery(reqWXAPPLogin, reponse);
            }
        }
    }
    
}
