/*
 * Drives the app under Robolectric through a startup's detail screen and its hot-list row, against
 * the test backend at server.url(), and asserts what screens, popups, toasts and started intents
 * show. The static helpers chain together: openStartup taps a hot-list row, takes the started
 * detail activity and polls until a given text appears; screen and popupText flatten a window into
 * one searchable string; send drives the latest popup. loginAs and acceptRequest switch the
 * logged-in account. A test that asks a founder something therefore calls acceptRequest and then
 * loginAs back to the investor before it reopens a screen. Backend answers arrive asynchronously,
 * so most checks after a click go through waitFor on a Callable.
 */
package com.solnovio.financing.startup;

import static com.solnovio.financing.account.LoginTest.waitForNextScreen;
import static com.solnovio.financing.im.MessagesTest.find;
import static com.solnovio.financing.im.MessagesTest.followChat;
import static com.solnovio.financing.im.MessagesTest.latest;
import static com.solnovio.financing.startup.DiscoveryTest.openHotList;
import static com.solnovio.financing.startup.DiscoveryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.ImageListViewActivity;
import com.solnovio.financing.controller.common.ImageViewPagerActivity;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.controller.common.VideoPlayActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.MyFollowersActivity;
import com.solnovio.financing.controller.me.MyFollowingsActiviy;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.controller.startup.StartupListActivity;
import com.solnovio.financing.controller.startup.StartupTalksActivity;
import com.solnovio.financing.controller.startup.StartupViewersActivity;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.request.GetNotifications;
import com.solnovio.financing.model.User;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.NotifyService;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.view.common.WebViewWithProgress;
import com.solnovio.financing.view.startup.StartupListItemView2;
import com.solnovio.financing.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import io.rong.imlib.model.Message;

/** A startup's detail, follow, talk, business plan, media, its people, and sharing it. */
public class StartupTest extends AppTestBase {

    /** Opens a startup of the hot list and waits for its detail from the backend. */
    static StartupDetailActivity openStartup(StartupListActivity hot, String name, final String shown) throws Exception {
        // Taps the row's panelContentItem, not the row view itself; follow then gives back the
        // detail screen this tap started, and the test asserts on it.
        row(hot, name).findViewById(R.id.panelContentItem).performClick();
        final StartupDetailActivity detail = follow(StartupDetailActivity.class);
        // The detail fills in after the backend answers, so this polls for a text only loaded
        // content has. The first test passes a team member's name so the team section is there;
        // callers that need any loaded state pass the startup's own name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen(detail).contains(shown);
            }
        });
        return detail;
    }

    /**
     * texts gives a List, so toString joins every text under the decor view as "[a, b, c]";
     * callers only search it with contains, and the ", " separator can matter, as in the image
     * pager check.
     */
    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView()).toString();
    }

    /**
     * The parameters are final so the anonymous Callable can read them; each poll rebuilds the
     * whole screen string.
     */
    static void waitForScreen(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen(activity).contains(text);
            }
        });
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both give false; an id missing from the layout
     * makes findViewById return null and this throws.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The popup with a text field (约谈 / 申请查看商业计划): types the note and taps send. */
    static void send(String note) {
        // Reads the most recently shown popup from the application shadow, so a popup must already
        // be open: callers tap panelTalked or panelBPLimited first, and a second send reuses the
        // same popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.txtNote)).setText(note);
        // Validation and the request are left to the app: a blank or empty note is answered with a
        // toast, and an accepted one with a success text inside the popup, which tests then read
        // with popupText.
        popup.getContentView().findViewById(R.id.btnSend).performClick();
    }

    /**
     * Same flattening as screen, applied to the latest popup's content view, for example to find
     * 约谈发送成功 or the certified-investor notice.
     */
    static String popupText() {
        return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).toString();
    }

    /** Logs in and waits until the account (and its bound phone) is loaded, as it is once the user moves on. */
    static void loginAs(final String phone) throws Exception {
        // Every login in this class uses the password 123456.
        login(phone, "123456");
        // Polls instead of trusting login to have finished. Matching the phone keeps a me left
        // over from an earlier account from passing the wait at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                User me = AccountService.getInstance().me;
                return me != null && phone.equals(me.phone) && AccountService.getInstance().hasBindPhone();
            }
        });
    }

    /** As the founder: the request of this type in my notifications (read by the app's request), accepted; returns its JSON. */
    static JsonObject acceptRequest(String founderPhone, String type) throws Exception {
        // Leaves the session as the founder, so the caller must loginAs back to its investor
        // afterwards, as both callers do.
        loginAs(founderPhone);
        // Lists the founder's notifications through the app's GetNotifications request and acts on
        // the first one whose type matches, e.g. IntroApply for a meeting or PlanApply for the
        // business plan.
        for (JsonElement note : query(new GetNotifications()).getAsJsonObject().getAsJsonArray("data")) {
            if (type.equals(note.getAsJsonObject().get("type").getAsString())) {
                // A one-element array lets the anonymous handler raise a flag, since a captured
                // local must be final.
                final boolean[] done = new boolean[1];
                // Accepts through NotifyService, the same call the app makes, passing the
                // notification's id and Const.Audit.Accepted.
                NotifyService.getInstance().auditNotification(RuntimeEnvironment.getApplication(),
                        note.getAsJsonObject().get("id").getAsLong(), Const.Audit.Accepted,
                        new UiSafeHttpJsonResponseHandler(RuntimeEnvironment.getApplication()) {
                            @Override
                            public boolean onSuccessJson(JsonElement response) {
                                done[0] = true;
                                return false;
                            }
                        });
                // Blocks until the accept call has succeeded, so the investor's next login already
                // sees the new contact or grant.
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return done[0];
                    }
                });
                // The caller reads message from this JSON to check that the note the investor
                // typed reached the founder unchanged.
                return note.getAsJsonObject();
            }
        }
        // Reached when no notification of that type exists, e.g. the investor's request never
        // arrived.
        throw new AssertionError("no " + type + " for " + founderPhone);
    }

    /**
     * Anonymous visit: the loaded detail of 云帆科技 shows its full company name, a team member with a
     * role and the product text.
     */
    @Test
    public void startupFromHotListShowsNameAndTeam() throws Exception {
        StartupDetailActivity detail = openStartup(openHotList(startApp()), "云帆科技", "孙工程师");
        String screen = screen(detail);
        // Passes the whole screen string as the message, so a failure prints everything that was
        // shown.
        assertTrue(screen, screen.contains("云帆科技") && screen.contains("北京云帆科技有限公司")
                && screen.contains("李创业") && screen.contains("CTO") && screen.contains("在线审批、考勤与报表"));
    }

    /**
     * Following from the detail moves the startup into My followings, and unfollowing takes it out
     * again.
     */
    @Test
    public void followedStartupShowsUnderMyFollowingsUntilUnfollowed() throws Exception {
        login("13800000001", "123456");
        MainActivity main = startApp();
        final StartupDetailActivity detail = openStartup(openHotList(main), "康途医疗", "康途医疗");
        // Taps panelFollow only once it is visible, i.e. once the loaded detail shows the user as
        // not yet following.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(detail, R.id.panelFollow);
            }
        });
        detail.findViewById(R.id.panelFollow).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(detail, R.id.panelFollowing);
            }
        });
        // Switches the main screen to its My tab; idling the main looper runs the pending work
        // before panelFocus is looked up.
        main.findViewById(R.id.ll_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.panelFocus).performClick();
        MyFollowingsActiviy followings = follow(MyFollowingsActiviy.class);
        // Followed startups are listed under btnTabStartups of the followings screen.
        followings.findViewById(R.id.btnTabStartups).performClick();
        waitForScreen(followings, "康途医疗");

        // Unfollows on the same detail activity, which is still alive behind the followings
        // screen.
        detail.findViewById(R.id.panelFollowing).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(detail, R.id.panelFollow);
            }
        });
        // Opens a new followings screen rather than reusing the earlier one, whose list was loaded
        // before the unfollow.
        main.findViewById(R.id.panelFocus).performClick();
        final MyFollowingsActiviy again = follow(MyFollowingsActiviy.class);
        // Waits for the tab label 项目 1 so the list has loaded before checking that 康途医疗 is absent;
        // an absence check alone would pass before any data came.
        waitForScreen(again, "项目 1");
        assertFalse(screen(again).contains("康途医疗"));
    }

    /**
     * A meeting request needs a non-blank note, shows under the startup's talks, reaches the
     * founder as IntroApply and, once accepted, makes the two contacts.
     */
    @Test
    public void askedMeetingReachesTheFounder() throws Exception {
        login("13800000001", "123456");
        StartupListActivity hot = openHotList(startApp());
        row(hot, "云帆科技").findViewById(R.id.panelTalked).performClick();
        // A whitespace-only note is refused with a toast, and the popup stays open for the next
        // send.
        send("  ");
        assertEquals("请输入约谈内容。", ShadowToast.getTextOfLatestToast());
        send("想约您聊聊融资计划");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popupText().contains("约谈发送成功");
            }
        });

        // The hot list is still alive behind the closed popup and is reused for the row lookup.
        StartupDetailActivity detail = openStartup(hot, "云帆科技", "云帆科技");
        detail.findViewById(R.id.panelTalks).performClick();
        waitForScreen(follow(StartupTalksActivity.class), "张投资");

        // Account 13800000002 receives the IntroApply and accepts it; the stored message must
        // equal the note sent above.
        assertEquals("想约您聊聊融资计划", acceptRequest("13800000002", "IntroApply").get("message").getAsString());
        // Now a contact: the detail offers a chat with the founder.
        loginAs("13800000001");
        // Contact state arrives asynchronously after login; the id 2 checked here is also the
        // targetId expected on the chat below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ContactService.getInstance().isFriend(RuntimeEnvironment.getApplication(), 2);
            }
        });
        // Waits for 聊天 instead of the name, so the chat control is there before it is tapped.
        StartupDetailActivity contact = openStartup(hot, "云帆科技", "聊天");
        contact.findViewById(R.id.panelTalk).performClick();
        // getNextStartedActivity removes the queued intent and returns it; the default 0 would
        // show a missing targetId extra.
        assertEquals(2L, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("targetId", 0));
    }

    /**
     * Three refusals in a row: without login the tap opens LoginFragment, an uncertified account
     * gets a notice, and a startup without a manager gives a toast.
     */
    @Test
    public void meetingsNeedAnInvestorAndAFounderToAsk() throws Exception {
        StartupListActivity hot = openHotList(startApp());
        row(hot, "云帆科技").findViewById(R.id.panelTalked).performClick();
        // Idling commits the pending fragment transaction before findFragmentById looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hot.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);

        loginAs("13800000006");
        row(hot, "学而教育").findViewById(R.id.panelTalked).performClick();
        assertTrue(popupText().contains("仅认证投资人可约谈创业者"));

        loginAs("13800000001");
        row(hot, "速达电商").findViewById(R.id.panelTalked).performClick();
        send("你好");
        assertEquals("没有找到项目管理员。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncertifiedUserWritesToTheAssistantFromTheMeetingPrompt() throws Exception {
        loginAs("13800000006");
        StartupDetailActivity detail = openStartup(openHotList(startApp()), "学而教育", "学而教育");
        // Scoped to startupActionsView because findViewById on the whole activity returns the
        // first panelTalk in the view tree.
        detail.findViewById(R.id.startupActionsView).findViewById(R.id.panelTalk).performClick();
        assertTrue(popupText().contains("仅认证投资人可约谈创业者"));
        // panelBtn1 of the notice leads to the chat used below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.panelBtn1).performClick();
        waitForNextScreen();
        // followChat returns the chat screen started by the tap; the checks run on its decor view.
        final View chat = followChat().getWindow().getDecorView();
        // the assistant is everyone's contact: nothing covers the text box
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.findViewById(R.id.hiden_input_view).getVisibility() == View.GONE && find(chat, EditText.class) != null;
            }
        });
        ((EditText) find(chat, EditText.class)).setText("怎样认证为投资人？");
        find(chat, "发送").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // latest is called twice because it is null until the sent message is stored; the
                // test ends only once it reports SENT.
                return latest("189") != null && latest("189").getSentStatus() == Message.SentStatus.SENT;
            }
        });
    }

    /**
     * An investor opens the plan of 康途医疗 directly; 学而教育 first needs a note to its founder, and the
     * plan opens after that founder grants it.
     */
    @Test
    public void businessPlanOpensForInvestorsOrOnTheFoundersGrant() throws Exception {
        login("13800000001", "123456");
        StartupListActivity hot = openHotList(startApp());
        StartupDetailActivity open = openStartup(hot, "康途医疗", "康途医疗");
        open.findViewById(R.id.startupActionsView).findViewById(R.id.panelBP).performClick();
        ImageListViewActivity plan = follow(ImageListViewActivity.class);
        assertTrue(screen(plan).contains("商业计划"));
        // The plan page is handed to the WebView as data with a base URL, so its HTML is read from
        // the shadow's last loadDataWithBaseURL call.
        String page = shadowOf(((WebViewWithProgress) plan.findViewById(R.id.webViewWithProgress)).webView).getLastLoadDataWithBaseURL().data;
        // The plan image must be requested from the test server with an access_token query; the
        // page is the failure message.
        assertTrue(page, page.contains(server.url() + "/resources/startups/202/media/723@!picb?access_token="));

        final StartupDetailActivity limited = openStartup(hot, "学而教育", "学而教育");
        assertTrue(shown(limited, R.id.panelBPLimited));
        limited.findViewById(R.id.panelBPLimited).performClick();
        // An empty note gets a different toast text here than in the meeting popup.
        send("");
        assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
        send("请开放商业计划");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popupText().contains("申请发送成功！");
            }
        });

        // Account 13800000007 gets the PlanApply and grants it; the app is then checked as the
        // investor again.
        assertEquals("请开放商业计划", acceptRequest("13800000007", "PlanApply").get("message").getAsString());
        loginAs("13800000001");
        final StartupDetailActivity granted = openStartup(hot, "学而教育", "学而教育");
        // The limited panel hides only once the detail has reloaded with the grant.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shown(granted, R.id.panelBPLimited);
            }
        });
        granted.findViewById(R.id.startupActionsView).findViewById(R.id.panelBP).performClick();
        // Checks only that a plan screen started this time.
        assertTrue(follow(ImageListViewActivity.class) != null);
    }

    /**
     * Without login, screenshots, video and logo open full-screen viewers, the plan stays limited,
     * and followers ask for login.
     */
    @Test
    public void screenshotsVideoAndLogoOpenFullScreen() throws Exception {
        StartupDetailActivity detail = openStartup(openHotList(startApp()), "康途医疗", "康途医疗");
        assertTrue(shown(detail, R.id.panelBPLimited));
        detail.findViewById(R.id.panelImages).performClick();
        ImageViewPagerActivity images = follow(ImageViewPagerActivity.class);
        // screen joins texts with ", ", so a pager label 1 next to /1 reads 1, /1: one image,
        // showing the first.
        assertTrue(screen(images), screen(images).contains("1, /1"));

        detail.findViewById(R.id.panelVideo).performClick();
        VideoPlayActivity video = follow(VideoPlayActivity.class);
        final WebViewWithProgress player = (WebViewWithProgress) video.findViewById(R.id.webViewWithProgress);
        // The video page loads asynchronously; polls until the WebView has loaded any URL.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(player.webView).getLastLoadedUrl() != null;
            }
        });
        assertTrue(shadowOf(player.webView).getLastLoadedUrl().startsWith(server.url() + "/videos/mobile?url="));

        detail.findViewById(R.id.imgLogo).performClick();
        // The logo tap is checked through the queued intent alone, its component and imageUrl
        // extra.
        Intent logo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SingleImageShowActivity.class.getName(), logo.getComponent().getClassName());
        // startsWith, because more text may follow the image path in the URL.
        assertTrue(logo.getStringExtra("imageUrl").startsWith(server.url() + "/img/s202.png"));

        detail.findViewById(R.id.panelFollowers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Followers need login, so LoginFragment takes over the content area.
        assertTrue(detail.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
    }

    @Test
    public void followersAndViewersOfAStartup() throws Exception {
        login("13800000001", "123456");
        StartupDetailActivity detail = openStartup(openHotList(startApp()), "云帆科技", "云帆科技");
        detail.findViewById(R.id.panelFollowers).performClick();
        MyFollowersActivity followers = follow(MyFollowersActivity.class);
        // Waits for the total label before reading names, so the list has loaded.
        waitForScreen(followers, "共2个关注的人");
        assertTrue(screen(followers).contains("张投资") && screen(followers).contains("王天使"));

        detail.findViewById(R.id.panelViews).performClick();
        waitForScreen(follow(StartupViewersActivity.class), "张投资");
    }

    /**
     * Sharing to a WeChat session starts WXEntryActivity with wx_type 2.
     */
    @Test
    public void sharedStartupGoesToWeChat() throws Exception {
        StartupDetailActivity detail = openStartup(openHotList(startApp()), "云帆科技", "云帆科技");
        detail.findViewById(R.id.panelTitleShare).performClick();
        assertTrue(popupText().contains("分享项目"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnShareSession).performClick();
        // The share starts asynchronously; peekNextStartedActivity waits without taking the
        // intent, and getNextStartedActivity then takes it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // 0 is the default, so a missing wx_type extra fails here.
        assertEquals(2, answer.getIntExtra("wx_type", 0));
    }

    /**
     * Hot-list rows show whether the user follows each startup and its follower count, and the
     * row's panel toggles both without reloading the list.
     */
    @Test
    public void listRowsKnowMyFollowsAndToggleThem() throws Exception {
        loginAs("13800000001");
        StartupListActivity hot = openHotList(startApp());
        // vFollower is selected on rows the logged-in user already follows.
        assertTrue(row(hot, "云帆科技").findViewById(R.id.vFollower).isSelected());
        final StartupListItemView2 row = row(hot, "速达电商");
        assertEquals("1", ((TextView) row.findViewById(R.id.lbFollowerCount)).getText().toString());
        row.findViewById(R.id.panelFollower).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row.findViewById(R.id.vFollower).isSelected();
            }
        });
        // The count goes 1 to 2 on follow and back to 1 on unfollow, updated inside the same row.
        assertEquals("2", ((TextView) row.findViewById(R.id.lbFollowerCount)).getText().toString());
        row.findViewById(R.id.panelFollower).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !row.findViewById(R.id.vFollower).isSelected();
            }
        });
        assertEquals("1", ((TextView) row.findViewById(R.id.lbFollowerCount)).getText().toString());
    }
}
