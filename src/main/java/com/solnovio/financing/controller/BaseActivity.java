/*
 * Base screen for the app's activities. On creation it runs main-process initialization if the
 * application has not done it yet. While resumed it listens for an account-reset broadcast that
 * clears account info and restarts the app. Each onResume and onPause pair reports page begin and
 * end, plus a matching custom key-value event, to the Tencent stat service. Back presses pop the
 * fragment back stack before closing the activity.
 */
package com.solnovio.financing.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.model.message.RequestHelloMsgBody;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.RongIMService;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.ToastUtil;
import com.tencent.stat.StatService;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.Properties;

public class BaseActivity extends FragmentActivity {

    /**
     * Active only between onResume and onPause, so the activity in the foreground handles an
     * expired-token broadcast: it toasts a re-login prompt, clears account data through the
     * application context and restarts the app from this activity.
     */
    private BroadcastReceiver resetAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("BaseActivity",
                    "received a broadcast that the use's  token is expired. so  will reset account info and restart app");
            AccountService accountService = AccountService.getInstance();
            ToastUtil.showLongToast(BaseActivity.this, "登录验证失效，请重新登录。");
            accountService.resetAccountInfo(SolnoVioApplication.getInstance());
            accountService.restartApp(BaseActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SolnoVioApplication.getInstance().isInitFormMain()) {
            //如果app没有初始化过主进程的东西，那么通过这个初始化下
            SolnoVioApplication.getInstance().initForMain();
        }
    }

    /**
     * Lets a subclass run FragmentActivity's creation while skipping the main-process
     * initialization done in onCreate above.
     */
    public void onCreateWithoutInitData(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The lookup needs an authenticated user and an initialized RongIM context; a null
        // provider for RequestHelloMsgBody means the custom templates are not registered, so
        // registerTemplate restores them.
        if (AccountService.getInstance().isAuthed()) {
            if (RongContext.getInstance() != null) {
                IContainerItemProvider.MessageProvider pro = RongContext.getInstance().getMessageTemplate(RequestHelloMsgBody.class);
                if (pro == null) {
                    RongIMService.getInstance().registerTemplate();
                }
            }
        }
        /**
         *添加账号重置广播监听
         */
        if (resetAccountReceiver != null) {
            // Must stay paired with unregisterReceiver in onPause, since Android throws when a
            // receiver that is not registered is unregistered.
            registerReceiver(resetAccountReceiver, new IntentFilter("com.solnovio.financing.ResetAccount"));
        }
        
        // 腾讯统计开始统计某个Activity的信息
        StatService.onResume(this);
		StatService.trackBeginPage(this, getActivityName());

        // 统计事件
        Properties props = new Properties();
        // The user info property is added only when a profile is loaded, while the page name is
        // sent every time.
        if (AccountService.getInstance().me!=null)
        	props.put("user_online_time", StatUtils.buildUserInfo(AccountService.getInstance().me));
        // 页面名称
        props.put("activity_time", getActivityName());
        StatService.trackCustomBeginKVEvent(this, "app_launch", props);
		
		
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resetAccountReceiver != null) {
            unregisterReceiver(resetAccountReceiver);
        }
        
        // 腾讯统计停止统计某个Activity的信息
        StatService.onPause(this);
        StatService.trackEndPage(this, getActivityName());
        
        // 统计事件
        Properties props = new Properties();
        // Builds the same properties as onResume, so the end event carries the keys of the begin
        // event it closes.
        if (AccountService.getInstance().me!=null)
        	props.put("user_online_time", StatUtils.buildUserInfo(AccountService.getInstance().me));
        props.put("activity_time", getActivityName());
        StatService.trackCustomEndKVEvent(this, "app_launch", props);
    }
    
	/**
	 * 获取当前Activity名称
	 */
	 private String getActivityName(){
		 // Example: com.solnovio.financing.controller.common.ImageListViewActivity becomes
		 // common.ImageListViewActivity; classes outside this package keep their full name.
		 String strActivity = this.getClass().getName();
         if (strActivity.startsWith("com.solnovio.financing.controller.")) {
        	 strActivity = strActivity.substring("com.solnovio.financing.controller.".length(), strActivity.length());
         }
        return strActivity;
    }
	
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        try {
			// popBackStackImmediate returns true when a fragment was popped, which consumes the
			// press; if it throws, for example after state was saved, the error is printed and the
			// default back handling runs.
			if (fm.popBackStackImmediate()) {
			    return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onBackPressed();
    }

}
