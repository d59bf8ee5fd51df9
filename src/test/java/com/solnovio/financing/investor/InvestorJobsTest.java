/*
 * Drives the investor screens of the main activity under Robolectric, as a guest, a founder, an
 * investor and a new WeChat user. Covers the hot list, the 推荐 match list, the 人脉 network list,
 * search, preferences, profiles, follow, meeting requests and startup referrals. Each test logs in
 * through a helper, starts the app and taps views found by their text. It waits on conditions and
 * checks toasts, popups, dialogs and fragments. Some tests then log in as the receiving user and
 * read the newest notification from the backend, to confirm what the action sent.
 */
package com.solnovio.financing.investor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.investor.InvestorOrgsDetailActivity;
import com.solnovio.financing.controller.investor.ReferStartup2VcfirmActivity;
import com.solnovio.financing.controller.investor.InvestorSearchActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.prefer.MyPreferActivity;
import com.solnovio.financing.controller.register.ValidatePhoneInputPhoneFragment;
import com.solnovio.financing.controller.relation.MyRelationshipActivity;
import com.solnovio.financing.fragment.investor.InvestorListFragment;
import com.solnovio.financing.net.request.GetNotifications;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqWXAPPLogin;
import com.solnovio.financing.net.request.ReqWXAPPRegister;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.view.incubator.CreateStarupActivity;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.investor.InvestorItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The investor jobs: lists, match, network, search, preferences, profile, follow, say hello, refer a startup. */
@Config(qualifiers = "h1200dp")
public class InvestorJobsTest extends AppTestBase {

    @Test
    public void guestOpensInvestorFromHotListAndSeesProfile() throws Exception {
        // No login: a guest can open an investor's profile from the hot list.
        MainActivity main = startApp();
        row(main, "赵资本").findViewById(R.id.panelContentItem).performClick();
        InvestorDetailActivity detail = follow(InvestorDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "赵资本", "关注消费与文娱的成长期投资", "任职公司", "南岭基金");
    }

    /**
     * The checks run in the form's own order. An empty form first reports the missing name; once
     * everything but the domain is filled, it reports the missing domain.
     */
    @Test
    public void founderGetsInvestorsMatchedToNewStartup() throws Exception {
        loginNewWeChatUser();
        MainActivity main = startApp();
        tap(main.getWindow().getDecorView(), "推荐");
        tap(main.getWindow().getDecorView(), "开始匹配");
        CreateStarupActivity form = follow(CreateStarupActivity.class);
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请填写项目名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editName)).setText("康复云");
        ((EditText) form.findViewById(R.id.editCity)).setText("上海");
        ((EditText) form.findViewById(R.id.editJob)).setText("CEO");
        ((EditText) form.findViewById(R.id.editIntro)).setText("康复医疗的在线平台");
        form.findViewById(R.id.panelFundState).performClick();
        // The stage and domain pickers open as dialogs, so the option is tapped in the latest
        // dialog's view tree.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "种子轮");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请选择项目所属行业！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.panelDomain).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "医疗健康");
        form.findViewById(R.id.btnSubmit).performClick();
        waitWithClock(finished(form));
        // Back on the main screen, the 推荐 page lists the investors who fit the startup.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The matched list is found by its filter argument containing "/investors/matched". Its
        // view then holds only investors matched to the startup just created.
        View matched = listFragment(main, "/investors/matched").getView();
        waitForTexts(matched, "王天使", "陈机构");
        assertFalse(texts(matched).contains("赵资本"));
    }

    @Test
    public void networkPageListsInvestorsFromUploadedContacts() throws Exception {
        loginAndWait("13800000006");
        MainActivity main = startApp();
        tap(main.getWindow().getDecorView(), "人脉");
        tap(main.getWindow().getDecorView(), "开启人脉");
        // The two column names are the raw values of Phone.DISPLAY_NAME and Phone.NUMBER, so the
        // fake cursor answers a normal phone-number query. It must be registered before btnStart
        // reads the contacts.
        RoboCursor book = new RoboCursor();
        book.setColumnNames(Arrays.asList("display_name", "data1"));
        book.setResults(new Object[][]{{"陈总", "138 0000 0005"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, book);
        final MyRelationshipActivity relation = follow(MyRelationshipActivity.class);
        relation.findViewById(R.id.btnStart).performClick();
        waitWithClock(finished(relation));
        // The investors tab rebuilds its network page shortly after the upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The network list is the investor list whose filter contains "connected=1".
        View network = listFragment(main, "connected=1").getView();
        waitForTexts(network, "陈机构");
        assertFalse(texts(network).contains("赵资本"));
    }

    @Test
    public void searchFindsInvestorByName() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.btnTitleSearch).performClick();
        InvestorSearchActivity search = follow(InvestorSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.txtSearch);
        keyword.setText("创");
        // Idles the looper 700 ms of clock time, so any work the text change posted with a delay
        // up to that long has run before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitForTexts(search.findViewById(R.id.lsUsers), "王天使");
        // 李创业 contains the keyword 创, so his absence shows that founders are left out of the
        // search results.
        assertFalse(texts(search.findViewById(R.id.lsUsers)).contains("李创业"));
        // A founder is no investor: his name finds nothing.
        keyword.setText("李创业");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(visible(search.findViewById(R.id.panelEmpty)));
        assertFalse(texts(search.findViewById(R.id.lsUsers)).contains("王天使"));
    }

    @Test
    public void investorSetsPreferencesFromHotListHeader() throws Exception {
        loginAndWait("13800000006");
        MainActivity main = startApp();
        tap(main.getWindow().getDecorView(), "立即设置");
        MyPreferActivity prefer = follow(MyPreferActivity.class);
        View page = prefer.getWindow().getDecorView();
        waitForTexts(page, "医疗健康");
        ((CheckBox) find(page, TextView.class, "医疗健康")).setChecked(true);
        tap(page, "下一步");
        ((CheckBox) prefer.findViewById(R.id.ckbPreA)).setChecked(true);
        tap(page, "下一步");
        ((EditText) prefer.findViewById(R.id.txtExtra)).setText("只看有临床数据的项目");
        tap(page, "保存");
        waitWithClock(finished(prefer));
        // Reads the saved preferences back from the backend. The array fields are compared as
        // compact JSON text, so their order and formatting are part of the check.
        JsonObject saved = query(new GetRequest("/me/prefer", null)).getAsJsonObject();
        assertEquals("[3]", saved.get("cates").toString());
        assertEquals("[\"PreA\"]", saved.get("stages").toString());
        assertEquals("只看有临床数据的项目", saved.get("extra").getAsString());
    }

    @Test
    public void followAndUnfollowInvestorFromRowAndProfile() throws Exception {
        loginAndWait("13800000002");
        MainActivity main = startApp();
        // The backend has 李创业 following 张投资: the row shows it, and a tap unfollows.
        final View followed = row(main, "张投资").findViewById(R.id.vFollower);
        waitFor(selected(followed, true));
        row(main, "张投资").findViewById(R.id.panelFollower).performClick();
        waitFor(selected(followed, false));
        // After the unfollow from the row, the profile offers panelFollow, so the two screens
        // agree on the follow state.
        InvestorDetailActivity detail = openProfile(main, "张投资");
        waitFor(visible(detail.findViewById(R.id.panelFollow)));
        detail = openProfile(main, "王天使");
        detail.findViewById(R.id.panelFollow).performClick();
        waitFor(visible(detail.findViewById(R.id.panelFollowing)));
        // Opened again, the profile reads the follow back from the backend.
        detail = openProfile(main, "王天使");
        waitFor(visible(detail.findViewById(R.id.panelFollowing)));
        detail.findViewById(R.id.panelFollowing).performClick();
        waitFor(visible(detail.findViewById(R.id.panelFollow)));
        detail = openProfile(main, "王天使");
        waitFor(visible(detail.findViewById(R.id.panelFollow)));
    }

    @Test
    public void founderSaysHelloAndInvestorSeesRequest() throws Exception {
        loginAndWait("13800000002");
        MainActivity main = startApp();
        InvestorItemView investor = row(main, "赵资本");
        investor.findViewById(R.id.panelTalked).performClick();
        // Tapping panelTalked opens a popup whose content holds txtNote and btnSend. Sending an
        // empty note is rejected with a toast.
        View box = latestPopup().getContentView();
        box.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入约谈内容。", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.txtNote)).setText("想和您聊聊云帆科技的融资");
        box.findViewById(R.id.btnSend).performClick();
        waitFor(selected(investor.findViewById(R.id.vTalked), true));
        // After sending, the latest popup's content is a TextView with the success text, replacing
        // the note box.
        assertEquals("约谈发送成功", ((TextView) latestPopup().getContentView()).getText().toString());
        // Logging in as the receiving user lets the test read the request from that user's
        // notifications; the newest one comes first.
        login("13800000004", "123456");
        JsonObject note = query(new GetNotifications()).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("HelloApply", note.get("type").getAsString());
        assertEquals("想和您聊聊云帆科技的融资", note.get("message").getAsString());
        assertEquals("李创业", note.getAsJsonObject("user").get("name").getAsString());
    }

    @Test
    public void founderRefersStartupAndInvestorIsMarkedReferred() throws Exception {
        loginAndWait("13800000002");
        MainActivity main = startApp();
        // Referring needs the founder's startup, which AccountService loads after login. Without
        // this wait, the refer menu could act as if there were no project.
        waitForMyStartup();
        InvestorItemView investor = row(main, "王天使");
        assertFalse(investor.findViewById(R.id.vRefered).isShown());
        investor.findViewById(R.id.panelMore).performClick();
        // panelMore opens a menu popup; 提交项目 there opens a second popup with the note box.
        tap(latestPopup().getContentView(), "提交项目");
        View box = latestPopup().getContentView();
        box.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入项目优势", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.txtNote)).setText("付费企业已过百家");
        box.findViewById(R.id.btnSend).performClick();
        // The vRefered mark shows on the row once the referral succeeds, starting from the hidden
        // state checked above.
        waitWithClock(visible(investor.findViewById(R.id.vRefered)));
        login("13800000003", "123456");
        JsonObject note = query(new GetNotifications()).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("StartupRefered", note.get("type").getAsString());
        assertEquals("付费企业已过百家", note.get("message").getAsString());
    }

    @Test
    public void founderRefersStartupToVcFirmInvestor() throws Exception {
        loginAndWait("13800000002");
        MainActivity main = startApp();
        waitForMyStartup();
        // The investor's profile leads to the firm she works at.
        InvestorDetailActivity detail = openProfile(main, "陈机构");
        waitForTexts(detail.getWindow().getDecorView(), "远山资本");
        // The firm logo on the profile opens the firm's page. vAppliedLayout there opens the list
        // of firm members to refer to.
        detail.findViewById(R.id.imgLogo).performClick();
        InvestorOrgsDetailActivity firm = follow(InvestorOrgsDetailActivity.class);
        firm.findViewById(R.id.vAppliedLayout).performClick();
        ReferStartup2VcfirmActivity members = follow(ReferStartup2VcfirmActivity.class);
        tap(members.getWindow().getDecorView(), "陈机构");
        final PopupWindow box = latestPopup();
        ((EditText) box.getContentView().findViewById(R.id.txtNote)).setText("SaaS赛道头部项目");
        box.getContentView().findViewById(R.id.btnSend).performClick();
        // Closing the popup marks the referral as sent. The captured box is polled until it is no
        // longer showing.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return !box.isShowing();
            }
        });
        login("13800000005", "123456");
        JsonObject note = query(new GetNotifications()).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("StartupRefered", note.get("type").getAsString());
        assertEquals("SaaS赛道头部项目", note.get("message").getAsString());
    }

    @Test
    public void guestIsSentToLoginForActionsAndNetwork() throws Exception {
        MainActivity main = startApp();
        InvestorItemView investor = row(main, "王天使");
        investor.findViewById(R.id.panelFollower).performClick();
        assertNotNull(shown(main, LoginFragment.class));
        // Each login screen is popped before the next action, so every shown check finds a login
        // screen opened by that action.
        main.getSupportFragmentManager().popBackStackImmediate();
        investor.findViewById(R.id.panelTalked).performClick();
        assertNotNull(shown(main, LoginFragment.class));
        main.getSupportFragmentManager().popBackStackImmediate();
        tap(main.getWindow().getDecorView(), "人脉");
        // As a guest, the 人脉 tab shows a login prompt instead of a list. Its 开始匹配 button leads to
        // login too.
        waitForTexts(main.getWindow().getDecorView(), "登录后查看你人脉圈中的投资人");
        tap(main.getWindow().getDecorView(), "开始匹配");
        assertNotNull(shown(main, LoginFragment.class));
    }

    @Test
    public void investorCannotActOnSelfAndNeedsProjectToRefer() throws Exception {
        loginAndWait("13800000001");
        MainActivity main = startApp();
        InvestorItemView me = row(main, "张投资");
        me.findViewById(R.id.panelFollower).performClick();
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
        me.findViewById(R.id.panelTalked).performClick();
        assertEquals("不能约谈自己", ShadowToast.getTextOfLatestToast());
        // Referring to oneself is refused at the 提交项目 step of the more menu, not when the menu
        // opens.
        me.findViewById(R.id.panelMore).performClick();
        tap(latestPopup().getContentView(), "提交项目");
        assertEquals("不能向自己提交项目", ShadowToast.getTextOfLatestToast());
        // 张投资 manages no startup: referring to someone else offers to create one.
        row(main, "王天使").findViewById(R.id.panelMore).performClick();
        tap(latestPopup().getContentView(), "提交项目");
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitForTexts(dialog.getWindow().getDecorView(), "你还没有项目哦");
        // The dialog's 创建项目 button opens the startup edit screen, which follow then picks up.
        tap(dialog.getWindow().getDecorView(), "创建项目");
        follow(EditMyStarupActivity.class);
    }

    @Test
    public void userWithoutBoundPhoneIsAskedToBindBeforeHello() throws Exception {
        // This account comes from a WeChat sign-up with no phone, so saying hello asks for a phone
        // binding first.
        loginNewWeChatUser();
        MainActivity main = startApp();
        row(main, "赵资本").findViewById(R.id.panelTalked).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitForTexts(dialog.getWindow().getDecorView(), "绑定手机号");
        tap(dialog.getWindow().getDecorView(), "立即绑定");
        assertNotNull(shown(main, ValidatePhoneInputPhoneFragment.class));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and waits until the app knows the user's accounts and preferences, as a returning user's app does. */
    private static void loginAndWait(String phone) throws Exception {
        // Both accounts and preferences must be loaded before the app starts. Screens such as the
        // hot list header and the follow marks read them.
        login(phone, "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().accounts != null && PreferService.getInstance().getPrefer(RuntimeEnvironment.getApplication()) != null;
            }
        });
    }

    private static void waitForMyStartup() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getMyOpStartup is non-null once the logged-in user's startup has loaded.
                return AccountService.getInstance().getMyOpStartup() != null;
            }
        });
    }

    /** Signs up through WeChat, so the new account has no bound phone. */
    private static void loginNewWeChatUser() throws Exception {
        ReqWXAPPLogin wx = new ReqWXAPPLogin();
        // System.nanoTime makes the code differ from call to call, so no two sign-ups send the
        // same WeChat code.
        wx.code = "code" + System.nanoTime();
        ReqWXAPPRegister register = new ReqWXAPPRegister();
        // The register request takes the trId returned by the login request. Its response is then
        // stored through AccountService as a successful login.
        register.trId = query(wx).getAsJsonObject().get("trId").getAsString();
        AccountService.getInstance().registerLoginSuccessedInfo(RuntimeEnvironment.getApplication(), query(register).getAsJsonObject());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().accounts != null;
            }
        });
    }

    private static InvestorDetailActivity openProfile(MainActivity main, String name) throws Exception {
        // Opens the profile by tapping the row's content panel and returns the activity that this
        // started.
        row(main, name).findViewById(R.id.panelContentItem).performClick();
        return follow(InvestorDetailActivity.class);
    }

    /** The investor row showing this name, once the list has loaded it. */
    private static InvestorItemView row(FragmentActivity activity, final String name) throws Exception {
        final View root = activity.getWindow().getDecorView();
        // Waits until the name appears anywhere in the window before searching, so rows loaded
        // late are still found.
        waitForTexts(root, name);
        return find(root, InvestorItemView.class, name);
    }

    /** The innermost visible view of this type whose texts include the given one. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Hidden subtrees are skipped entirely, so rows in pages that are not shown cannot match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Children are searched before the view itself, so the deepest match wins. With nested
        // rows, the row is returned rather than the list that contains it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) && texts(view).contains(text) ? type.cast(view) : null;
    }

    /** Taps the view showing this text, as a finger would: the nearest view that takes the tap. */
    private static void tap(View root, String text) throws Exception {
        waitForTexts(root, text);
        View view = find(root, TextView.class, text);
        // Climbs from the text view to the first ancestor with a click listener, as a real tap on
        // that text would hit it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs what the click posted, such as popups, dialogs or fragment commits, before
        // the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForTexts(final View root, final String... wanted) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).containsAll(Arrays.asList(wanted));
            }
        });
    }

    private static InvestorListFragment listFragment(FragmentActivity activity, String path) throws Exception {
        // Tries up to 100 times, idling 50 ms of clock time between tries, so up to 5 seconds of
        // main-looper time before failing.
        for (int i = 0; i < 100; i++) {
            for (Fragment f : allFragments(activity.getSupportFragmentManager())) {
                // Only fragments whose view exists count; the filter argument must contain the
                // given path.
                if (f instanceof InvestorListFragment && f.getView() != null
                        && f.getArguments().getString(InvestorListFragment.ARG_STRING_FILTER).contains(path)) {
                    return (InvestorListFragment) f;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("no investor list for " + path);
    }

    /**
     * Collects fragments depth-first, each one followed by its nested fragments. Null entries in
     * the manager's list are skipped.
     */
    private static List<Fragment> allFragments(FragmentManager fm) {
        List<Fragment> out = new ArrayList<Fragment>();
        for (Fragment f : fm.getFragments()) {
            if (f != null) {
                out.add(f);
                // Only fragments attached to a host are searched for child fragments.
                if (f.getHost() != null) {
                    out.addAll(allFragments(f.getChildFragmentManager()));
                }
            }
        }
        return out;
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles first so a fragment the last tap added has been committed before the search. Only
        // the activity's top-level fragments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static PopupWindow latestPopup() {
        // Idles first so a popup posted by the last tap is shown and counted as the latest.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Each factory returns a condition that reads the view or activity at every call, so polling
     * sees changes made after the condition was built.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> selected(final View view, final boolean selected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.isSelected() == selected;
            }
        };
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }
}
