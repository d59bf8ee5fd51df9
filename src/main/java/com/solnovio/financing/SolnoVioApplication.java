package com.solnovio.financing;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.solnovio.financing.db.EvcDbHelper;
import com.solnovio.financing.im.db.ImDbHelper;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.WeChatService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.EnumsUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

/**
 * The app process. Settings and the IM SDK are set up in every process; the rest only once in the
 * main process (here, or later from BaseActivity).
 */
public class SolnoVioApplication extends Application {

    private static SolnoVioApplication instance;
    private static Handler mainHandler;
    private boolean initFormMain = false;

    public static SolnoVioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        ConfigUtil.init(this);
        RongIM.init(this);
        if (isMainProcess()) {
            initForMain();
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public boolean isInitFormMain() {
        return initFormMain;
    }

    public void initForMain() {
        initFormMain = true;
        // A saved login without a recorded install version comes from an older build, whose
        // chats the IM service moves over on the first connect.
        if (ConfigUtil.getIntConfig("lastInstallAppVersion", 0) == 0
                && ConfigUtil.getStringConfig("access_token", null) != null) {
            ConfigUtil.setConfig("updateFromOldVersion", true, true);
        }
        EvcDbHelper.getInstance();
        ImDbHelper.getInstance();
        MediaUtils.displayDensity = getResources().getDisplayMetrics().density;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        EnumsUtils.init(this);
        PushManager.getInstance().initialize(this);
        WeChatService.getInstance().getWxapi(this);
        // Restores a saved login: token, cached user, then the account data and the IM connection.
        AccountService.getInstance().initAccount(this);
    }

    public static void postDelay(Runnable runnable) {
        mainHandler.postDelayed(runnable, 500);
    }
}
