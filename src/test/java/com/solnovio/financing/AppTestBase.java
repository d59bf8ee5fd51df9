package com.solnovio.financing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solnovio.financing.net.IRequest;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.LoginRequest;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.service.ReferedInvestorsService;
import com.solnovio.financing.service.WeChatService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.UserConfigUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;
import stubserver.StubServer;

/** Runs the app under Robolectric against the replacement backend on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each case starts as a new install would: the app keeps these per process, and this JVM runs many apps. */
    @Before
    public void pointAppAtServer() {
        opened.clear();
        AccountService._instance = null;
        ReflectionHelpers.setStaticField(PreferService.class, "instance", null);
        ReflectionHelpers.setStaticField(ReferedInvestorsService.class, "instance", null);
        ReflectionHelpers.setStaticField(WeChatService.class, "instance", null);
        ConfigUtil.clearSavedConfig(RuntimeEnvironment.getApplication());
        UserConfigUtil.clearCahceConfig();
        ConfigUtil.setConfig("serverUrl", server.url(), true);
        ConfigUtil.setConfig("staticUrl", server.url(), true);
    }

    /** Starts the app from its launcher as a returning user (the welcome pages already seen) and returns the main screen. */
    protected static MainActivity startApp() {
        ConfigUtil.setConfig("lastInstallAppVersion", Integer.MAX_VALUE, true);
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName())).setup();
        return follow(MainActivity.class);
    }

    /** Logs in through the app's own login request, as LoginFragment does on success. */
    protected static void login(String phone, String password) throws Exception {
        LoginRequest request = new LoginRequest();
        request.account = phone;
        request.password = password;
        request.deviceId = "test-device";
        AccountService.getInstance().registerLoginSuccessedInfo(RuntimeEnvironment.getApplication(),
                query(request).getAsJsonObject());
    }

    /** The backend's answer to one of the app's requests, sent as the app sends it. */
    protected static JsonElement query(IRequest request) throws Exception {
        final JsonElement[] answer = new JsonElement[1];
        NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                answer[0] = response;
                return false;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /** Runs the main looper until no request of the app is in flight and every answer is handled. */
    protected static void settle() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Field queueField = NetworkManager.class.getDeclaredField("mRequestQueue");
                queueField.setAccessible(true);
                Object queue = queueField.get(null);
                if (queue == null) {
                    return true;
                }
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Set<?> requests = (Set<?>) current.get(queue);
                synchronized (requests) {
                    return requests.isEmpty();
                }
            }
        });
    }

    /** Answers and IM messages of one case are not left to arrive in the next. */
    @After
    public void settleRequests() throws Exception {
        settle();
        RongIMClient.getInstance().logout();
    }

    /** Like waitFor, with the main looper's clock running on, so delayed steps happen (dialogs closing, then their callbacks). */
    protected static void waitWithClock(final Callable<Boolean> condition) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return false;
            }
        });
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; serverUrl=" + ConfigUtil.getStringConfig("serverUrl", null));
            }
            Thread.sleep(20);
        }
    }

    /** The screens open showed in this case, which a start that clears the task closes, as Android does. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The next activity the app started, created and shown; its controller, so a test can come back to the screen later. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<?> screen : opened) {
                screen.pause().stop().destroy();
            }
            opened.clear();
        }
        ActivityController<T> screen = Robolectric.buildActivity(expected, next).setup();
        opened.add(screen);
        return screen;
    }

    /** The next activity the app started, created and shown, once its first requests are answered. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        T activity = open(expected).get();
        try {
            settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    /** Every visible text on the screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
