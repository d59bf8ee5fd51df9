/*
 * Robolectric tests of push handling, driven by broadcasts of the push SDK's action
 * "com.igexin.sdk.action.<package>" with an "action" extra. One test rebuilds AccountService and
 * reruns initForMain, then checks that the client id stored in the "getui" preferences reaches the
 * test server for user 4. Another sends an action 10001 payload broadcast before and after login
 * and counts the matching notifications. The third waits for the IM welcome shown while no screen
 * is open, replays its tap intent through StartActivity to MainActivity, then sends action 100001
 * and waits for the tray to empty. Notifications are read from Robolectric's
 * ShadowNotificationManager.
 */
package com.solnovio.financing.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.StartActivity;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.UserConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

/** Push: the device's client id is bound to the account; IM notices shown in the background open the app and are cleared by a push. */
public class PushTest extends AppTestBase {

    @Before
    public void forgetUserConfig() {
        // Clears the static per-user config cache, so a former test's login state does not change
        // what the app does here.
        UserConfigUtil.clearCahceConfig();
    }

    @Test
    public void clientIdIsBoundToTheLoggedInAccount() throws Exception {
        login("13800000004", "123456");
        // the next start of the app: the push SDK hands over the device's client id again, now with a user logged in
        AccountService._instance = null;
        SolnoVioApplication.getInstance().initForMain();
        // The client id is the one the app stored in the "getui" preferences; the wait passes once
        // the test server's pushId for user 4 equals it.
        final String clientId = RuntimeEnvironment.getApplication().getSharedPreferences("getui", Context.MODE_PRIVATE).getString("clientid", null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return clientId.equals(server.pushId(4));
            }
        });
    }

    @Test
    public void pushPayloadShowsANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Action 10001 carries the text as a byte payload; the app shows it as the notification's
        // content text.
        Intent push = new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", "您有新的约谈请求".getBytes());
        app.sendBroadcast(push); // nobody logged in: no notification
        login("13800000003", "123456");
        app.sendBroadcast(push);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Notification n : tray.getAllNotifications()) {
                    if ("您有新的约谈请求".equals(String.valueOf(shadowOf(n).getContentText()))) {
                        // Once the matching notification is found, the wait ends only if tapping
                        // it would start StartActivity.
                        return StartActivity.class.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
                    }
                }
                return false;
            }
        });
        // Exact matches are counted, so a notice from the broadcast sent before login would make
        // the count 2 and fail.
        int shown = 0;
        for (Notification n : tray.getAllNotifications()) {
            shown += "您有新的约谈请求".equals(String.valueOf(shadowOf(n).getContentText())) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void imNoticeInBackgroundOpensMessagesAndPushClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // logged in with no screen shown: the assistant's welcome arrives in the background
        login("13800000005", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one notification is expected: the assistant's welcome, delivered while
                // no activity is shown.
                return tray.size() == 1;
            }
        });
        Notification notice = tray.getAllNotifications().get(0);
        assertEquals("天天投小秘书", shadowOf(notice).getContentTitle().toString());
        assertEquals("你好，陈机构！我是小秘书，有问题随时可以在这里问我。", shadowOf(notice).getContentText().toString());

        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        // Integer.MAX_VALUE is at least any real version number, so StartActivity treats the
        // current version as already seen.
        ConfigUtil.setConfig("lastInstallAppVersion", Integer.MAX_VALUE, true); // the welcome pages were seen
        // Building StartActivity from the notification's saved intent replays a tap on it.
        Robolectric.buildActivity(StartActivity.class, tap).setup();
        MainActivity main = follow(MainActivity.class);
        // The tap leads to MainActivity with the messages tab selected.
        assertTrue(main.findViewById(R.id.ll_tab_msg).isSelected());

        // Action 100001 carries no payload; the wait then expects every notification to be
        // cleared, not just the welcome.
        app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("action", 100001));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tray.size() == 0;
            }
        });
    }
}
