package com.solnovio.financing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.welcome.WelcomeActivity;
import com.solnovio.financing.utils.ConfigUtil;

/**
 * Launcher and landing point of notification taps. Shows the welcome pages once per installed
 * version, otherwise opens the main screen (logged in or as a guest) with the notification's extras.
 */
public class StartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ConfigUtil.getIntConfig("lastInstallAppVersion", 0) < version) {
            ConfigUtil.setConfig("lastInstallAppVersion", version, true);
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        finish();
    }
}
