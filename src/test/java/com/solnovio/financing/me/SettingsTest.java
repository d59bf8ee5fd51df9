/*
 * Exercises two entries on the settings screen opened from the Me tab: the upgrade check and the
 * welcome-pages replay. The upgrade check compares the installed versionName with the backend's
 * release, so the update test lowers the shadow package info's versionName between its two clicks
 * to turn the second check into an offer. waitForDialog polls through AppTestBase.waitFor until
 * the latest dialog shows the expected text. It then returns that dialog, which lets callers cast
 * it and press its buttons. The welcome test jumps the pager to its last page and checks that
 * entering closes only the welcome screen.
 */
package com.solnovio.financing.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.me.MySettingActivity;
import com.solnovio.financing.controller.welcome.WelcomeActivity;
import com.solnovio.financing.service.FileStoreService;
import com.solnovio.financing.view.dialog.DialogConfirm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Settings: check for an update and install it; replay the welcome pages. */
public class SettingsTest extends AppTestBase {

    /**
     * Taps the settings panel through MeTabTest.tapOnMeTab, then follows the activity that tap
     * started and returns it.
     */
    static MySettingActivity openSettings() {
        MeTabTest.tapOnMeTab(R.id.panelSetting);
        return follow(MySettingActivity.class);
    }

    /**
     * Polls until ShadowDialog's latest dialog is showing and its decor view's texts contain the
     * given text. An older dialog with other text does not satisfy the wait.
     */
    static Dialog waitForDialog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The null check covers the time before any dialog has been shown.
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateCheckOffersOnlyANewerVersionAndInstallsIt() throws Exception {
        // The first check runs with the app's own version, which is newer than the backend's
        // release, so only the up-to-date dialog appears.
        MySettingActivity settings = openSettings();
        // The backend's release is 0.9 and this app is 1.0.
        settings.findViewById(R.id.panelCheckUpgrade).performClick();
        waitForDialog("已是最新版本");
        // With no newer release, the new-version flag stays INVISIBLE.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.vCheckUpgradeNewFlag).getVisibility());

        // An older install is offered the release and downloads it into the app's folder.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(settings.getPackageName()).versionName = "0.8";
        // With versionName now 0.8, release 0.9 counts as newer, so the check shows a
        // DialogConfirm offer instead.
        settings.findViewById(R.id.panelCheckUpgrade).performClick();
        DialogConfirm offer = (DialogConfirm) waitForDialog("修复若干问题");
        assertEquals("新版本", offer.lbTitle.getText().toString());
        // Confirming starts the download. The test waits for the follow-up dialog before it reads
        // the started activities.
        offer.btnOk.performClick();
        waitForDialog("安装失败了？");
        // The install intent must be ACTION_VIEW with the APK MIME type and must point at
        // update.apk under FileStoreService.getSDRootDir(). That file must hold the backend's
        // body, "release 0.9".
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(FileStoreService.getSDRootDir(), "update.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("release 0.9", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void welcomePagesReplayAndCloseBackToSettings() throws Exception {
        MySettingActivity settings = openSettings();
        settings.findViewById(R.id.panelWelcomePage).performClick();
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        ViewPager pages = (ViewPager) welcome.findViewById(R.id.vpWelcome);
        // Jumps straight to the last page without smooth scrolling. Idling the main looper lets
        // the pager lay that page out before its texts are read.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(pages).contains("入驻孵化器"));
        // A pager child's index need not match its page position, so every child is checked and
        // btnEnter is clicked only where it is VISIBLE.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View enter = pages.getChildAt(i).findViewById(R.id.btnEnter);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        // Entering from a replay must finish only the welcome screen: no new activity is started,
        // and settings stays open.
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
