/*
 * Checks for a newer app build and offers to install it. loadUpgradeInfo sends a check request
 * carrying the installed version name and leaves the reply to the caller's handler. The caller
 * then passes the parsed UpdateInfo to checkUpgrade, which compares versions and shows a confirm
 * dialog; on confirmation, the download URL goes to DialogUpdate. An UpdateInfo that led to a
 * dialog is kept for getUpdaeInfo.
 */
package com.solnovio.financing.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigInteger;

import com.solnovio.financing.model.UpdateInfo;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.ReqCheckUpdate;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.dialog.DialogUpdate;

public class UpdateService {
    private static UpdateService _instance;

    public static UpdateService getInstance(){
        if (null == _instance) {
            _instance = new UpdateService();
        }
        return _instance;
    }
    private UpdateInfo updaeInfo;

    public UpdateInfo getUpdaeInfo() {
        return updaeInfo;
    }

    public void loadUpgradeInfo(Context context, UiSafeHttpResponseHandler responseHandler) {
        ReqCheckUpdate req = new ReqCheckUpdate();
        try {
            // If the package lookup fails, the exception is only printed, and the request goes out
            // with v left unset.
            req.v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        NetworkManager.startQuery(req, responseHandler);
    }

    public boolean checkUpgrade(final Context ctx, final UpdateInfo updateInfo) {
        String curVersion = null;
        try {
            curVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String newVersion = updateInfo.ver;

        // Versions are compared part by part, numerically where both parts are numbers: "2.1" ranks
        // above "2.0", and "1.10" ranks above "1.9".
        if ( (compareVersion(newVersion, curVersion)) > 0 || ConfigUtil.getBooleanConfig("forceUpgrade", false)) {
            // Kept only when a dialog is shown; a check that shows no dialog leaves the previous
            // value in place.
            this.updaeInfo = updateInfo;
            // A forced update gets a single button and a non-cancelable dialog, and its download
            // is also started non-cancelable. Otherwise a second button, with no listener, lets
            // the user put the update off.
            if (updateInfo.force) {
                new DialogConfirm(ctx).show(updateInfo.title, updateInfo.desc,"开始升级", new DialogConfirm.OnClickListener() {
                    @Override
                    public boolean onClick(AlertDialog dialog) {
                        startupUpdate(ctx, updateInfo.url, false);
                        return false;
                    }
                },null,null, false);

            } else {
                new DialogConfirm(ctx).show(updateInfo.title, updateInfo.desc, "开始升级", new DialogConfirm.OnClickListener() {
                    @Override
                    public boolean onClick(AlertDialog dialog) {
                        startupUpdate(ctx, updateInfo.url, true);
                        return false;
                    }
                }, "暂不升级", null, true);
            }
            return true;
        }
        return false;
    }

    private void startupUpdate(Context context, String apkUrl, boolean cancalable) {
        new DialogUpdate(context).startUpdate(apkUrl, cancalable);
    }

    /**
     * Callers should use only the sign: negative, zero or positive as a ranks below, equal to or
     * above b. Missing parts count as "0", so "1.2" equals "1.2.0". Digit-only parts go through
     * BigInteger, so long numbers cannot overflow. Any other part falls back to String.compareTo,
     * so "0-beta" ranks above "0" because it is longer with the same prefix.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            if (sa.matches("\\d+") && sb.matches("\\d+")) {
                c = new BigInteger(sa).compareTo(new BigInteger(sb));
            } else {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
