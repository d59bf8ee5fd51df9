/*
 * Tests the Me tab under Robolectric: followings, meeting requests, the contacts network, sharing
 * to WeChat and feedback. Tests log in as seeded phone accounts and either tap into a Me-tab panel
 * or open screens directly. Some set backend state through requests, then check what the screens
 * list. The network tests swap the fake address book between steps, and networkResult waits for
 * the result screen's intent before following it.
 */
package com.solnovio.financing.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.FeedbackActivity;
import com.solnovio.financing.controller.me.MyFollowingsActiviy;
import com.solnovio.financing.controller.me.MyTalksActivity;
import com.solnovio.financing.controller.relation.MyRelationshipActivity;
import com.solnovio.financing.controller.relation.MyRelationshipResultActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.PostIntrosReq;
import com.solnovio.financing.service.FollowService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.view.investor.InvestorItemView;
import com.solnovio.financing.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The Me tab: my followings, my meeting requests, my contacts network, share the app, feedback. */
public class MeTabTest extends AppTestBase {

    /** Starts the app, opens the Me tab and taps one of its panels. */
    static MainActivity tapOnMeTab(int panel) {
        // The idle lets the tab switch build the Me page; otherwise the panel lookup could run
        // before the panel exists.
        MainActivity main = startApp();
        main.findViewById(R.id.ll_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(panel).performClick();
        return main;
    }

    static void waitForText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }

    /** The first view of the given type under root whose texts include text. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Unlike the InvestorJobsTest helper, this checks the view itself before its children and
        // does not skip hidden views. The outermost match wins.
        if (type.isInstance(root) && texts(root).contains(text)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void followedStartupAndInvestorShowInMyFollowings() throws Exception {
        login("13800000001", "123456");
        final MainActivity main = startApp();
        // Follow 赵资本 from the investors list, and 康途医疗 as its detail page does.
        waitForText(main.getWindow().getDecorView(), "赵资本");
        final InvestorItemView row = find(main.getWindow().getDecorView(), InvestorItemView.class, "赵资本");
        row.findViewById(R.id.panelFollower).performClick();
        // Follows the startup through FollowService directly, with id 202 and name 康途医疗, the same
        // call its detail page makes.
        FollowService.getInstance().follow(main, Const.EntityType.Startup, 202, "康途医疗", false, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 202L boxes to a Long; an int literal would box to Integer, which never equals a
                // Long entry.
                return row.findViewById(R.id.vFollower).isSelected()
                        && PreferService.getInstance().followedStartupsIds.contains(202L);
            }
        });
        main.findViewById(R.id.ll_tab_my).performClick();
        // Each count is 2: the follow made here plus one already in the backend for this account
        // (王天使 and 云帆科技, as the assertions below show).
        waitForText(main.getWindow().getDecorView(), "2个投资人、2个项目");
        main.findViewById(R.id.panelFocus).performClick();
        MyFollowingsActiviy followings = follow(MyFollowingsActiviy.class);
        View screen = followings.getWindow().getDecorView();
        waitForText(screen, "项目 2");
        waitForText(screen, "投资人 2");
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("赵资本", "王天使")));
        // The followings screen opens on investors; btnTabStartups switches the list to startups.
        followings.findViewById(R.id.btnTabStartups).performClick();
        shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("康途医疗", "云帆科技")));
    }

    @Test
    public void myMeetingRequestsListEachStartupOnce() throws Exception {
        login("13800000003", "123456");
        startApp();
        // No entry point leads here in the app; the screen is opened directly.
        MyTalksActivity talks = Robolectric.buildActivity(MyTalksActivity.class).setup().get();
        waitForText(talks.getWindow().getDecorView(), "没有约谈记录");

        // A one-element array serves as the counter, because the anonymous handler can only
        // capture a final local but may change the array's content.
        final int[] sent = {0};
        // Startup 202 is requested twice on purpose; the list must still show it once.
        for (long startup : new long[]{202, 203, 202}) {
            PostIntrosReq req = new PostIntrosReq();
            req.startupId = startup;
            req.note = "想约谈";
            NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(talks) {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    sent[0]++;
                    return false;
                }
            });
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0] == 3;
            }
        });
        // A new activity is built so the list is loaded after all three requests have succeeded.
        talks = Robolectric.buildActivity(MyTalksActivity.class).setup().get();
        View screen = talks.getWindow().getDecorView();
        waitForText(screen, "学而教育");
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.contains("康途医疗"));
        // indexOf equals lastIndexOf only when the name occurs exactly once in the screen's texts.
        assertEquals(shown.indexOf("康途医疗"), shown.lastIndexOf("康途医疗"));

        // Opened again, the cached first page is followed by the fresh one, which lists them again.
        talks = Robolectric.buildActivity(MyTalksActivity.class).setup().get();
        settle();
        assertTrue(texts(talks.getWindow().getDecorView()).contains("学而教育"));
    }

    @Test
    public void uploadingMyAddressBookShowsMyNetwork() throws Exception {
        // 李创业's number is written with a country code, spaces and dashes, while the login numbers
        // have neither.
        addressBook(new Object[][]{{"李创业", "+86 138-0000-0002"}, {"老同学", "139 1234 5678"}});
        login("13800000005", "123456");
        MainActivity main = tapOnMeTab(R.id.panelRelationship);
        MyRelationshipActivity relationship = follow(MyRelationshipActivity.class);
        relationship.findViewById(R.id.btnStart).performClick();
        // The result screen shows the rank 1 and the ranking line, and the upload screen finishes
        // itself.
        List<String> shown = texts(networkResult().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1", "你的人脉在好友中排第1名")));
        assertTrue(relationship.isFinishing());

        // Once uploaded, the network is matched again on entry, here against a book without app users.
        addressBook(new Object[][]{{"老同学", "139 1234 5678"}});
        // This time no btnStart tap is made: once uploaded, entering the screen leads straight to
        // the result.
        main.findViewById(R.id.panelRelationship).performClick();
        follow(MyRelationshipActivity.class);
        MyRelationshipResultActivity result = networkResult();
        assertTrue(texts(result.getWindow().getDecorView()).contains("你的通讯录中还没有好友加入，邀请好友一起来拓展人脉"));
        // With no friends found, the investors button is hidden and only sharing is offered.
        assertEquals(View.GONE, result.findViewById(R.id.btnInvestors).getVisibility());
        result.findViewById(R.id.btnShare).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拓展人脉"));
    }

    static void addressBook(Object[][] contacts) {
        RoboCursor book = new RoboCursor();
        book.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        book.setResults(contacts);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, book);
    }

    static MyRelationshipResultActivity networkResult() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity reads the next started intent without removing it, so
                // follow can still take it.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MyRelationshipResultActivity.class.getName());
            }
        });
        return follow(MyRelationshipResultActivity.class);
    }

    @Test
    public void sharingTheAppReachesWeChat() throws Exception {
        tapOnMeTab(R.id.panelShare);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(texts(share.getWindow().getDecorView()).contains("把天天投推荐给\n正在创业或投资的朋友吧！"));
        share.findViewById(R.id.btnShareSession).performClick();
        // Tapping the session button dismisses the share dialog before WeChat is reached.
        assertFalse(share.isShowing());
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The intent to WeChat carries the send-message command in its wx_type extra.
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, toWeChat.getIntExtra("wx_type", 0));
        assertTrue(follow(WXEntryActivity.class).isFinishing());
    }

    @Test
    public void feedbackNeedsTextAndReachesTheBackend() throws Exception {
        tapOnMeTab(R.id.panelFeedback);
        final FeedbackActivity feedback = follow(FeedbackActivity.class);
        feedback.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.editContent)).setText("  希望增加夜间模式 ");
        ((EditText) feedback.findViewById(R.id.editContact)).setText("qq 12345");
        feedback.findViewById(R.id.btnSend).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.feedbacks().size() == 1;
            }
        });
        // The server recorded the content with the surrounding spaces removed and the contact
        // exactly as typed.
        Map<String, Object> sent = server.feedbacks().get(0);
        assertEquals("希望增加夜间模式", sent.get("content"));
        assertEquals("qq 12345", sent.get("contact"));
        waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "感谢您的反馈");
        // Idling one second of clock time lets the thanks dialog's delayed close run, which
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(feedback.isFinishing());
    }
}
