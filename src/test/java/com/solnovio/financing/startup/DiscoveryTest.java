/*
 * Covers the discovery tab of the main screen. tapDiscovery switches to the tab, lets the delayed
 * banner load run, then taps a panel, and follow() picks up the activity that the panel started.
 * openHotList, rows and row let other test classes reach the hot startup list and a named row;
 * rows are read through the adapter, so rows that are off screen count too. The tests check the
 * banners and counters, the campaign pages and the login gate, the hot and success lists, paging
 * up to the backend's total, and hiding a startup by swiping its row. addStartups uses reflection
 * on StubServer's private store to add extra startups.
 */
package com.solnovio.financing.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.startup.StartupListActivity;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.common.RefreshLoadMoreListView;
import com.solnovio.financing.view.common.WebViewWithProgress;
import com.solnovio.financing.view.startup.StartupListItemView2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The discovery hub with the backend's banners and counters, its web pages, hot startups and success cases. */
public class DiscoveryTest extends AppTestBase {

    /** Taps a panel of the discovery tab (tab 1) of the main screen. */
    static void tapDiscovery(MainActivity main, int panelId) {
        main.findViewById(R.id.ll_tab_incubator).performClick();
        // The banners load 500 ms after the tab is first shown.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        main.findViewById(panelId).performClick();
    }

    /** The discovery tab's "焦点项目" list, once its first page is shown. */
    public static StartupListActivity openHotList(MainActivity main) throws Exception {
        // The ranking panel starts StartupListActivity, and the wait requires at least one row so
        // callers can look a row up by name right away.
        tapDiscovery(main, R.id.panelRankingList);
        final StartupListActivity list = follow(StartupListActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() > 0;
            }
        });
        return list;
    }

    /** The startup rows of the list, as its adapter draws them when scrolled to. */
    static List<StartupListItemView2> rows(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.lsStartups);
        List<StartupListItemView2> out = new ArrayList<StartupListItemView2>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView without a view to recycle builds every row fresh, so rows beyond the visible
            // area are included; views that are not startup rows are skipped.
            View row = lv.getAdapter().getView(i, null, lv);
            if (row instanceof StartupListItemView2) {
                out.add((StartupListItemView2) row);
            }
        }
        return out;
    }

    /**
     * Returns the first row whose texts include the name; otherwise it fails with the list's
     * visible texts in the message.
     */
    public static StartupListItemView2 row(Activity list, String name) {
        for (StartupListItemView2 row : rows(list)) {
            if (texts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + texts(list.findViewById(R.id.lsStartups)));
    }

    /**
     * Reads the URL last loaded into the web view held by WebViewWithProgress from its Robolectric
     * shadow.
     */
    static String loadedUrl(WebViewActivity web) {
        return shadowOf(((WebViewWithProgress) web.findViewById(R.id.webViewWithProgress)).webView).getLastLoadedUrl();
    }

    @Test
    public void hubShowsBannersAndCountersFromBackend() throws Exception {
        login("13800000001", "123456");
        MainActivity main = startApp();
        // Waits until the app has stored a positive investor count in the user config, so the
        // counters have arrived before the tab is opened.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserConfigUtil.getIntConfig("investors", 0) > 0;
            }
        });
        // Passing the tab's own id as the panel reselects the tab after the banner idle.
        tapDiscovery(main, R.id.ll_tab_incubator);
        final ViewPager pages = (ViewPager) main.findViewById(R.id.vPages);
        // The backend supplies exactly one banner page.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pages.getChildCount() == 1;
            }
        });
        List<String> hub = texts(main.findViewById(R.id.panelRankingList).getRootView());
        // The counters are shown as 4位 and 3个; on failure the message lists the hub's texts.
        assertTrue(hub.toString(), hub.contains("4位") && hub.contains("3个"));
        // Tapping the banner opens its page in WebViewActivity.
        pages.getChildAt(0).performClick();
        WebViewActivity web = follow(WebViewActivity.class);
        assertTrue(texts(web.getWindow().getDecorView()).contains("创业者招募"));
    }

    @Test
    public void campaignPagesOpenInTheBrowserAndInvestingNeedsLogin() throws Exception {
        // The campaign pages open without a login.
        MainActivity main = startApp();
        tapDiscovery(main, R.id.panel3650);
        WebViewActivity web = follow(WebViewActivity.class);
        assertTrue(texts(web.getWindow().getDecorView()).contains("申请10万元投资款"));
        // The loaded URL is the backend's base followed by the campaign path and c=fapp.
        assertEquals(server.url() + "/enroll/3650.html?c=fapp", loadedUrl(web));

        main.findViewById(R.id.panelTrunk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For a guest, the investing panel puts LoginFragment in the content area and starts no
        // activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
        assertTrue(shadowOf(main.getApplication()).getNextStartedActivity() == null);

        login("13800000001", "123456");
        main.findViewById(R.id.panelTrunk).performClick();
        // After login the same panel opens the ingress page instead.
        assertEquals(server.url() + "/app/ingress.html?c=fapp", loadedUrl(follow(WebViewActivity.class)));

        // With the investors' edition installed, the panel offers to switch to it instead.
        PackageInfo ttt = new PackageInfo();
        ttt.packageName = "com.solnovio.ttt";
        ttt.applicationInfo = new ApplicationInfo();
        ttt.applicationInfo.packageName = ttt.packageName;
        // Installs a package for the investors' edition and makes a launcher activity resolve for
        // it, so the app can detect that package and start it.
        shadowOf(main.getPackageManager()).installPackage(ttt);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.applicationInfo = ttt.applicationInfo;
        launcher.activityInfo.packageName = ttt.packageName;
        launcher.activityInfo.name = "com.solnovio.ttt.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.solnovio.ttt"), launcher);
        main.findViewById(R.id.panelTrunk).performClick();
        // The panel now shows a popup asking whether to switch, and its first button launches the
        // other package.
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(popup).contains("是否切换到创享投资版？"));
        popup.findViewById(R.id.panelBtn1).performClick();
        assertEquals("com.solnovio.ttt", shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void hotStartupsAndSuccessCasesComeFromBackend() throws Exception {
        MainActivity main = startApp();
        // The seeded backend fills the hot list with six startups.
        StartupListActivity hot = openHotList(main);
        assertTrue(texts(hot.getWindow().getDecorView()).contains("焦点项目"));
        assertEquals(6, rows(hot).size());
        // A row is found by name, and it also shows the startup's description.
        assertTrue(texts(row(hot, "云帆科技")).contains("面向中小企业的协同办公SaaS"));

        tapDiscovery(main, R.id.panelSucceeds);
        // The success-cases panel reuses StartupListActivity and must show exactly two rows.
        final StartupListActivity cases = follow(StartupListActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(cases).size() == 2;
            }
        });
        assertTrue(texts(row(cases, "安付金融")).toString().contains("融资成功：￥5000万"));
        // A seeded startup that appears in the hot list does not appear among the success cases.
        assertFalse(texts(cases.getWindow().getDecorView()).contains("云帆科技"));
    }

    @Test
    public void pagingStopsAtTheBackendsCount() throws Exception {
        // 20 extra startups plus the 6 seeded ones make 26, more than the first page, which holds
        // 20.
        addStartups(20);
        MainActivity main = startApp();
        final StartupListActivity hot = openHotList(main);
        assertEquals(20, rows(hot).size());
        final RefreshLoadMoreListView lv = (RefreshLoadMoreListView) hot.findViewById(R.id.lsStartups);
        // Selecting the last item moves the list to its end, which makes it load the next page;
        // reaching 26 rows means the other 6 arrived.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(hot).size() == 26;
            }
        });
        Set<String> names = new HashSet<String>();
        for (StartupListItemView2 row : rows(hot)) {
            names.add(row.startup.name);
        }
        // 26 distinct names show that the second page added new startups and repeated none.
        assertEquals(26, names.size());
        // At the end again, no further page is asked for (a load would start within this layout pass).
        lv.setSelection(lv.getAdapter().getCount() - 1);
        // A manual measure and layout at the current size runs the layout pass right away instead
        // of waiting for a frame.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        assertFalse(lv.isLoading());
    }

    /** More startups on the backend than one page holds: copies of a seed startup. */
    @SuppressWarnings("unchecked")
    static void addStartups(int n) throws Exception {
        // StubServer keeps its data in a private field named store, which is reached by
        // reflection.
        Field f = StubServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        Field s = store.getClass().getDeclaredField("startups");
        s.setAccessible(true);
        synchronized (store) {
            Map<Long, JsonObject> startups = (Map<Long, JsonObject>) s.get(store);
            for (int i = 1; i <= n; i++) {
                // Each copy is a deep copy of seeded startup 205 with a new id and name; for
                // example, n = 20 adds ids 5001 to 5020, named 新项目1 to 新项目20, keyed by those ids.
                JsonObject copy = startups.get(205L).deepCopy();
                copy.addProperty("id", 5000 + i);
                copy.addProperty("name", "新项目" + i);
                startups.put(5000L + i, copy);
            }
        }
    }

    /** No screen of the app opens a list with hiding on (isEnableHidden), so the list is opened as such a caller would. */
    @Test
    public void aSwipedAwayStartupLeavesTheListForGood() throws Exception {
        login("13800000001", "123456");
        StartupListActivity hot = hotListWithHiding();
        ListView lv = (ListView) hot.findViewById(R.id.lsStartups);
        // Takes child 1, the second row on screen, and keeps its name and id for the later checks.
        StartupListItemView2 row = (StartupListItemView2) lv.getChildAt(1);
        String name = row.startup.name;
        long id = row.startup.id;
        long t = SystemClock.uptimeMillis();
        // A drag from x = 300 to x = 20 at y = 40, one event every 20 ms, is a 280-pixel left
        // swipe across the row.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 120},
                {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}};
        for (int i = 0; i < moves.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, moves[i][0], moves[i][1], 40, 0));
        }
        // The row slides out over the next frames, then asks once whether to hide it.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        // Drawing the list once lets the slide finish, so the confirm dialog exists before it is
        // read.
        lv.draw(new Canvas(Bitmap.createBitmap(lv.getWidth(), lv.getHeight(), Bitmap.Config.ARGB_8888)));
        DialogConfirm confirm = (DialogConfirm) ShadowDialog.getLatestDialog();
        // The prompt quotes the startup's name.
        assertTrue(confirm.lbDesc.getText().toString().startsWith("确认要隐藏“" + name + "”吗？"));
        confirm.btnOk.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        // The list drops from 6 rows to 5, and the hidden name is gone.
        assertEquals(5, rows(hot).size());
        assertFalse(names(hot).contains(name));

        final String hidden = String.valueOf(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the backend's preferences until the hides value contains the id as a
                // substring.
                JsonElement hides = query(new GetRequest("/me/prefer", null)).getAsJsonObject().get("hides");
                return hides != null && hides.getAsString().contains(hidden);
            }
        });
        // A freshly opened list, loaded again from the backend, still leaves the startup out.
        assertFalse(names(hotListWithHiding()).contains(name));
    }

    static StartupListActivity hotListWithHiding() throws Exception {
        // Opens the hot list directly with the hot filter and hiding turned on; setup() runs the
        // whole lifecycle, and the wait makes sure the first page has arrived.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupListActivity.class)
                .putExtra(StartupListActivity.INTENT_STRING_FILTER, "/startups_list/Hot")
                .putExtra(StartupListActivity.INTENT_IS_ENABLE_HIDDEN, true);
        final StartupListActivity list = Robolectric.buildActivity(StartupListActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() > 0;
            }
        });
        return list;
    }

    /**
     * Returns the startup names of all adapter rows in order, taken from each row's bound startup.
     */
    static List<String> names(Activity list) {
        List<String> out = new ArrayList<String>();
        for (StartupListItemView2 row : rows(list)) {
            out.add(row.startup.name);
        }
        return out;
    }
}
