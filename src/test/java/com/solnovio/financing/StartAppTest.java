/*
 * Drives the app's start the way a device does: StartActivity is built from a launcher intent, and
 * then each screen it starts is built in turn. The first test takes a new user through the welcome
 * pager to the main screen. It waits there for an investor's name from the backend to render and
 * checks that no one is logged in. The second test saves a login, drops the in-memory account and
 * re-initialises, then starts again to show the session comes back from storage.
 */
package com.solnovio.financing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.welcome.WelcomeActivity;
import com.solnovio.financing.service.AccountService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The app's start: launcher, welcome pages, main screen with the backend's investors; a saved login survives. */
public class StartAppTest extends AppTestBase {

    /**
     * Package-visible so StartApp can start from the same intent; MAIN plus LAUNCHER with an
     * explicit class name matches what a home screen sends.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
    }

    @Test
    public void newUserSeesWelcomeThenInvestorTab() throws Exception {
        Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        final ViewPager pages = (ViewPager) welcome.findViewById(R.id.vpWelcome);
        // Passing false jumps straight to the last page without a scroll animation, e.g. index 2
        // when the adapter has 3 pages.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(pages).contains("立即体验");
            }
        });
        // The pager keeps neighbouring pages as children too, so every child is searched and only
        // the enter button that is visible is clicked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View enter = pages.getChildAt(i).findViewById(R.id.btnEnter);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        final MainActivity main = follow(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.getWindow().getDecorView()).contains("赵资本");
            }
        });
        assertFalse(AccountService.getInstance().isAuthed());
    }

    @Test
    public void savedLoginLandsOnMainScreenLoggedIn() throws Exception {
        login("13800000001", "123456");
        // A new process: nothing in memory but what was saved.
        AccountService._instance = null;
        SolnoVioApplication.getInstance().initForMain();
        startApp();
        assertTrue(AccountService.getInstance().isAuthed());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().me != null && "张投资".equals(AccountService.getInstance().me.name);
            }
        });
    }
}
