package com.solnovio.financing.mystartup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the my-startup tests share: the Me tab, my startup's editor, waiting for a text or a toast. */
public abstract class MyStartupTestBase extends AppTestBase {

    /** Logs in, starts the app and opens the Me tab. */
    static MainActivity meTab(String phone) throws Exception {
        login(phone, "123456");
        return openMeTab(startApp());
    }

    static MainActivity openMeTab(final MainActivity main) throws Exception {
        main.findViewById(R.id.ll_tab_my).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.panelAddStartup) != null;
            }
        });
        return main;
    }

    /** From the Me tab, taps my startup's card and returns its editor once the startup is shown. */
    static MyStartupEditDetail openMyStartup(final MainActivity main, String name) throws Exception {
        waitText(main, name);
        main.findViewById(R.id.panelMyStartup).performClick();
        MyStartupEditDetail detail = follow(MyStartupEditDetail.class);
        waitText(detail, name);
        return detail;
    }

    /** Like waitFor, but the main looper's clock runs on too, so delayed steps (progress dialogs closing, then their callbacks) happen. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void waitText(final Activity activity, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    static void waitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }
}
