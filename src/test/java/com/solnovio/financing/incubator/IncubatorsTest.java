/*
 * Robolectric tests of the incubator screens, reached from MainActivity's incubator tab. Helpers
 * open IncubatorActivity, switch to its all tab and wait for the total line, or pick a preset city
 * in SelectCityActivity and pause and resume the list so it reloads the match. fillProject and
 * pick fill the project form through its text fields and list dialogs. The searches here (find,
 * collect, gridItems) look at hidden views too, unlike MessagesTest.find. Map markers are read by
 * reflection from AMap's private "markers" list. The @Before step clears the cached per-user
 * settings.
 */
package com.solnovio.financing.incubator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.incubator.IncubatorActivity;
import com.solnovio.financing.controller.incubator.IncubatorDetailActivity;
import com.solnovio.financing.controller.incubator.IncubatorMapActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.common.TourGuideWindow;
import com.solnovio.financing.view.dialog.DialogTextList;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.incubator.IncubatorAppliedLoginView;
import com.solnovio.financing.view.incubator.SelectCityActivity;
import com.solnovio.financing.view.startup.IncubatorGridItemView;
import com.solnovio.financing.view.startup.IncubatorListItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Incubators from the discovery tab (jobs 24-29): browse, match to a city, apply, map, detail, my applications. */
@Config(qualifiers = "h1600dp") // a tall screen: every row of the lists in view
public class IncubatorsTest extends AppTestBase {

    @Before
    public void freshProcess() {
        // A new process starts with no per-user settings in memory (matched city, match flags).
        UserConfigUtil.clearCahceConfig();
    }

    @Test
    public void browseAllIncubators() throws Exception {
        // The all tab lists four incubators, two in each of the two preset cities.
        View root = showAll(openIncubators().get());
        assertTrue(texts(root).containsAll(Arrays.asList("北创空间", "中关村孵化营", "浦江创业园", "张江加速器")));
    }

    @Test
    public void pickCityAndSeeItsIncubators() throws Exception {
        ActivityController<IncubatorActivity> incubators = openIncubators();
        final View root = incubators.get().getWindow().getDecorView();
        root.findViewById(R.id.btnMatch).performClick();
        final SelectCityActivity city = follow(SelectCityActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return city.findViewById(R.id.lbLocation).getVisibility() == View.VISIBLE;
            }
        });
        // The stand-in location (assets/location.json) is in 北京; the user picks 上海 instead.
        assertEquals("北京", ((TextView) city.findViewById(R.id.lbLocation)).getText().toString());
        // Preset cities are Buttons, matched by type and text.
        find(city.getWindow().getDecorView(), Button.class, "上海").performClick();
        // Picking a preset finishes the city screen at once, with no network wait.
        assertTrue(city.isFinishing());
        // Pausing and resuming replays the return from the finished city screen, which is when the
        // list reloads its match.
        incubators.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both incubators of the chosen city come back selected, hence the count of 2.
                return texts(root).contains("已选择2家孵化器");
            }
        });
        List<String> shown = texts(root.findViewById(R.id.panelMyMatchIncubators));
        assertTrue(shown.contains("上海") && shown.contains("浦江创业园") && shown.contains("张江加速器"));
        assertFalse(shown.contains("北创空间"));
    }

    @Test
    public void applyToTwoAndSeeBothInMyApplications() throws Exception {
        login("13800000007", "123456");
        // matchCity selects both 北京 incubators, so the application covers two.
        final View root = matchCity(openIncubators(), "北京");
        root.findViewById(R.id.btnApplyJoin).performClick();
        // No project yet: the app asks for one first, then sends the application.
        Activity edit = follow(EditMyStarupActivity.class);
        fillProject(edit, "周氏课堂");
        // The title bar's back asks to save the edits, as the device's back does.
        edit.findViewById(R.id.btn_back).performClick();
        // The back button only opens the save question; the form stays open until it is answered.
        assertFalse(edit.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        // The right title button saves the project, after which the pending application is sent.
        edit.findViewById(R.id.panelRightButton).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                // Once the application is sent, the selection is cleared and the button falls back
                // to its prompt.
                return texts(root).contains("请选择孵化器");
            }
        });
        // Each grid item that now shows its applied marker is counted; both were applied to.
        assertEquals(2, appliedItems(root));
        PopupWindow done = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(done.getContentView()).contains("你已成功申请入驻2家孵化器"));
        // The success note closes by itself; as every match is now applied to, the guide is shown once.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(done.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof TourGuideWindow);
        root.findViewById(R.id.btnTitleTabRecord).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains("共2个申请记录");
            }
        });
        List<String> records = texts(root.findViewById(R.id.applied_list_layout));
        assertTrue(records.containsAll(Arrays.asList("北创空间", "中关村孵化营")));
        assertEquals(2, Collections.frequency(records, "待审核"));
    }

    @Test
    public void mapShowsOneMarkerPerIncubatorNearMe() throws Exception {
        View root = showAll(openIncubators().get());
        root.findViewById(R.id.btnFilter).performClick();
        final IncubatorMapActivity map = follow(IncubatorMapActivity.class);
        // This is the map's own marker list, not a copy, so the waits below see markers as they
        // are added or removed.
        final List<Marker> markers = markers(map);
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return markers.size() > 0;
            }
        });
        // The two 北京 incubators lie within half a screen of the stand-in location; the 上海 ones don't.
        assertEquals(2, markers.size());
        for (Marker marker : markers) {
            // A delta of 0.02 degrees keeps each marker near 39.98, 116.32, which rules out the 上海
            // incubators.
            assertEquals(39.98, marker.getPosition().latitude, 0.02);
            assertEquals(116.32, marker.getPosition().longitude, 0.02);
        }
        List<String> pages = texts(map.findViewById(R.id.viewPager));
        assertTrue(pages.contains("北创空间") && pages.contains("中关村孵化营"));
    }

    @Test
    public void openIncubatorDetail() throws Exception {
        View root = showAll(openIncubators().get());
        // The click goes to the item's content panel, which opens the detail screen.
        find(root, IncubatorListItemView.class, "北创空间").findViewById(R.id.panelContentItem).performClick();
        IncubatorDetailActivity detail = follow(IncubatorDetailActivity.class);
        final View page = detail.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(page).contains("吴导师");
            }
        });
        List<String> shown = texts(page);
        assertTrue(shown.containsAll(Arrays.asList("北创空间", "详细介绍", "依托高校实验室，为早期技术团队提供办公、导师与融资对接",
                "提供的服务", "导师辅导", "孵化案例", "创业导师", "招募条件", "技术型团队", "申请入驻")));
    }

    @Test
    public void applyToOneFromItsDetail() throws Exception {
        login("13800000002", "123456");
        View root = showAll(openIncubators().get());
        find(root, IncubatorListItemView.class, "北创空间").findViewById(R.id.panelContentItem).performClick();
        final IncubatorDetailActivity detail = follow(IncubatorDetailActivity.class);
        final View page = detail.getWindow().getDecorView();
        detail.findViewById(R.id.vAppliedLayout).performClick();
        // The detail screen starts the form for a result. Robolectric does not link the two
        // activities, so the test builds the form from the intent and later hands its result back
        // by hand.
        ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
        final EditMyStarupActivity edit = Robolectric.buildActivity(EditMyStarupActivity.class, next.intent).setup().get();
        fillProject(edit, "云帆协同");
        edit.findViewById(R.id.panelRightButton).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The result code the form set is passed on with no data intent.
        shadowOf(detail).receiveResult(next.intent, shadowOf(edit).getResultCode(), null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After the result arrives, the detail page switches to "已申请".
                return texts(page).contains("已申请");
            }
        });
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .contains("你已成功申请入驻北创空间"));
    }

    @Test
    public void guestIsSentToLogInToApplyOrSeeRecords() throws Exception {
        ActivityController<IncubatorActivity> incubators = openIncubators();
        final View root = matchCity(incubators, "北京");
        final IncubatorActivity activity = incubators.get();
        root.findViewById(R.id.btnApplyJoin).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loginShown(activity);
            }
        });
        // Popping the login fragment returns to the list; no activity was started for the login.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Nothing selected: the button stays grey and does nothing.
        for (IncubatorGridItemView item : gridItems(root)) {
            item.findViewById(R.id.panelCheckbox).performClick();
        }
        assertTrue(texts(root).contains("请选择孵化器"));
        root.findViewById(R.id.btnApplyJoin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loginShown(activity));
        // The records tab asks a guest to log in instead of loading.
        root.findViewById(R.id.btnTitleTabRecord).performClick();
        // A null text makes find return the first view of the type, so this only checks that the
        // login view is present.
        assertNotNull(find(root.findViewById(R.id.applied_list_layout), IncubatorAppliedLoginView.class, null));
        // So does the apply button of an incubator's detail.
        find(root, IncubatorGridItemView.class, "北创空间").findViewById(R.id.panelContentItem).performClick();
        final IncubatorDetailActivity detail = follow(IncubatorDetailActivity.class);
        detail.findViewById(R.id.vAppliedLayout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loginShown(detail);
            }
        });
    }

    @Test
    public void typedCityMustHaveIncubators() throws Exception {
        openIncubators().get().findViewById(R.id.btnMatch).performClick();
        final SelectCityActivity city = follow(SelectCityActivity.class);
        EditText edit = (EditText) city.findViewById(R.id.editCity);
        // An empty city field is refused with a toast before any search.
        city.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入项目所在的城市", ShadowToast.getTextOfLatestToast());
        edit.setText("拉萨");
        city.findViewById(R.id.btnSubmit).performClick();
        // A city without incubators shows the empty label and keeps the screen open.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return city.findViewById(R.id.lbEmpty).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(city.isFinishing());
        edit.setText("上海");
        city.findViewById(R.id.btnSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return city.isFinishing();
            }
        });
        // An accepted typed city is saved under "matchCity" in the per-user config.
        assertEquals("上海", UserConfigUtil.getStringConfig("matchCity", ""));
    }

    @Test
    public void findHereSearchesWhereTheMapWasMoved() throws Exception {
        View root = showAll(openIncubators().get());
        root.findViewById(R.id.btnFilter).performClick();
        final IncubatorMapActivity map = follow(IncubatorMapActivity.class);
        final List<Marker> markers = markers(map);
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return markers.size() == 2;
            }
        });
        // Drag the map far to the east (out to sea) and search there.
        MapView mapView = (MapView) map.findViewById(R.id.map);
        // All events share the same down time t. Down at x=300, twenty moves of 100 px each to the
        // left, and up at 300 − 20×100 = −1700 drag the content west, so the map shows ground
        // further east.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 20; i++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 300 - i * 100, 100, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, -1700, 100, 0));
        map.findViewById(R.id.btnFindHere).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return "在该区域未找到孵化器".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The search there returned nothing, so the marker list was emptied.
        assertEquals(0, markers.size());
    }

    // ---- how a user gets there

    static ActivityController<IncubatorActivity> openIncubators() throws Exception {
        final MainActivity main = startApp();
        main.findViewById(R.id.ll_tab_incubator).performClick();
        // The tab's content is built asynchronously, so the panel is awaited before it is clicked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.panelIncubator) != null;
            }
        });
        main.findViewById(R.id.panelIncubator).performClick();
        return open(IncubatorActivity.class);
    }

    static View showAll(Activity incubators) throws Exception {
        final View root = incubators.getWindow().getDecorView();
        root.findViewById(R.id.btnTitleTabAll).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The all tab is ready once the total line shows all four incubators.
                return texts(root).contains("共4个孵化器");
            }
        });
        return root;
    }

    /** Recommend tab: picks a preset city and waits for its incubators, all of them selected. */
    static View matchCity(ActivityController<IncubatorActivity> incubators, String name) throws Exception {
        final View root = incubators.get().getWindow().getDecorView();
        root.findViewById(R.id.btnMatch).performClick();
        SelectCityActivity city = follow(SelectCityActivity.class);
        find(city.getWindow().getDecorView(), Button.class, name).performClick();
        incubators.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains("已选择2家孵化器");
            }
        });
        return root;
    }

    /** Fills the project form (EditMyStarupActivity / CreateStarupActivity): 北京, 教育 and 天使轮, or the given entries. */
    static void fillProject(Activity form, String name) {
        // Every form filled this way gets the same city, domain and stage unless the longer
        // overload is used.
        fillProject(form, name, "北京", "教育", "天使轮");
    }

    static void fillProject(Activity form, String name, String city, String domain, String stage) {
        ((EditText) form.findViewById(R.id.editName)).setText(name);
        ((EditText) form.findViewById(R.id.editCity)).setText(city);
        ((EditText) form.findViewById(R.id.editIntro)).setText("少儿编程课");
        ((EditText) form.findViewById(R.id.editJob)).setText("CEO");
        // Each panel click opens a list dialog; pick must follow it at once, because it reads the
        // latest dialog.
        form.findViewById(R.id.panelDomain).performClick();
        pick(domain);
        form.findViewById(R.id.panelFundState).performClick();
        pick(stage);
    }

    static void pick(String text) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The item view is found by its text, then its container is clicked, since the container
        // receives the tap.
        find(dialog, DialogTextList.DialogListItemView.class, text).findViewById(R.id.panelContainer).performClick();
    }

    static boolean loginShown(FragmentActivity activity) {
        // Every fragment is checked, so a login fragment anywhere in the activity counts.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                return true;
            }
        }
        return false;
    }

    static List<IncubatorGridItemView> gridItems(View view) {
        List<IncubatorGridItemView> out = new ArrayList<IncubatorGridItemView>();
        collect(view, IncubatorGridItemView.class, out);
        return out;
    }

    static int appliedItems(View root) {
        int n = 0;
        for (IncubatorGridItemView item : gridItems(root)) {
            // An item counts as applied when its applied marker is VISIBLE.
            if (item.findViewById(R.id.btnApplied).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(IncubatorMapActivity map) throws Exception {
        // The field is private, so it is made accessible first; getMap returns the AMap whose list
        // is read.
        Field field = AMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(((MapView) map.findViewById(R.id.map)).getMap());
    }

    /** The first view of the type that shows the text (any, for null). */
    static View find(View view, Class<?> type, String text) {
        List<View> out = new ArrayList<View>();
        collect(view, type, out);
        for (View v : out) {
            // texts(v) covers the view's descendants, so the text may appear anywhere inside the
            // item.
            if (text == null || texts(v).contains(text)) {
                return v;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> void collect(View view, Class<?> type, List<T> out) {
        // The root is checked first, then children in order, giving a depth-first pre-order list
        // that includes hidden views.
        if (type.isInstance(view)) {
            out.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
