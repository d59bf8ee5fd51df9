package com.solnovio.financing.mystartup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
import com.solnovio.financing.service.AccountService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

/** Steps the my-startup tests share: the Me tab, my startup's editor, screens to come back to, waiting for a text or a toast. */
public abstract class MyStartupTestBase extends AppTestBase {

    /** Logs in, starts the app and opens the Me tab. */
    static MainActivity meTab(String phone) throws Exception {
        login(phone, "123456");
        return openMeTab(startApp());
    }

    static MainActivity openMeTab(final MainActivity main) throws Exception {
        main.findViewById(R.id.ll_tab_my).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.panelAddStartup) != null;
            }
        });
        return main;
    }

    /** As the founder, from the Me tab, taps my startup's card: its editor once the startup is shown. */
    static ActivityController<MyStartupEditDetail> openMyStartup(String phone, String name) throws Exception {
        MainActivity main = meTab(phone);
        waitText(main, name);
        main.findViewById(R.id.panelMyStartup).performClick();
        ActivityController<MyStartupEditDetail> detail = open(MyStartupEditDetail.class);
        waitText(detail.get(), name);
        return detail;
    }

    /** The screen opened for a result from `from`, shown. */
    static <T extends Activity> T openForResult(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The finished screen's result reaches the one that opened it. */
    static void returnResult(Activity child, Activity to) {
        if (!child.isFinishing()) {
            throw new AssertionError(child + " is still open");
        }
        shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The screen shows again after the one above it closed. */
    static <T extends Activity> T back(ActivityController<T> screen) {
        return screen.pause().stop().restart().start().resume().get();
    }

    static void waitText(final Activity activity, final String text) throws Exception {
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    static void waitToast(final String text) throws Exception {
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void waitFinished(final Activity activity) throws Exception {
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Taps a row of the list dialog shown last. */
    static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.panelItems);
        items.getChildAt(index).findViewById(R.id.panelContainer).performClick();
    }

    /** The backend's own answer to a GET, with the logged-in user's token. */
    static JsonObject serverGet(String path) throws Exception {
        URL url = new URL(server.url() + path + "?access_token=" + AccountService.getInstance().getAccessToken());
        InputStream in = url.openStream();
        try {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** A small PNG in the app's cache, as a gallery would hand over. */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void tapTitleButton(Activity activity) {
        activity.findViewById(R.id.panelRightButton).performClick();
    }
}
