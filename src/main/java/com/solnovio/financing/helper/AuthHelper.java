/*
 * Checks that the user is logged in, and opens the login screen when they are not.
 */
package com.solnovio.financing.helper;

import android.app.Activity;
import android.content.Context;

import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ActivityUtils;

public class AuthHelper {

    /**
     * 已登录返回true；未登录时打开登录界面并返回false。
     */
    public static boolean checkLogin(Context ctx) {
        if (AccountService.getInstance().isAuthed()) {
            return true;
        }
        // Falls back to the plain context when no Activity can be found behind it.
        Activity activity = ActivityUtils.scanForActivity(ctx);
        LoginFragment.startLogin(activity != null ? activity : ctx);
        return false;
    }

    private AuthHelper() {
    }
}
