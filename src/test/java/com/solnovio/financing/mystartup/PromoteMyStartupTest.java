/*
 * Tests promoting a startup from the Me tab. promotionPanel puts the guide fragment over the main
 * screen, checks its BP hint and its copy button, then moves on to the promotion panel, whose
 * share buttons the tests tap. assertWeChatAnswered waits for an activity start, follows it to
 * WXEntryActivity and checks the type and error code that were delivered. With a single startup,
 * the friend share goes out directly; after putDraft adds a second startup on the backend, the
 * timeline share first opens a chooser that lists both. A user with no startup gets a toast
 * instead.
 */
package com.solnovio.financing.mystartup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.ShareMyStartupForPromotionActivity;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.view.common.StartupListView;
import com.solnovio.financing.view.startup.CreateStartupGuideFragment;
import com.solnovio.financing.view.startup.MyStartupPromotionFragment;
import com.solnovio.financing.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The founder promotes the startup to WeChat through the guide and the promotion panel.
 * Nothing in the app opens the guide (CreateStartupGuideFragment.startGuide has no caller), so the
 * test opens it over the main screen, as that call would.
 */
public class PromoteMyStartupTest extends MyStartupTestBase {

    @Test
    public void sharesStartupToFriendsThenPicksOneOfTwo() throws Exception {
        MainActivity main = meTab("13800000002");
        waitText(main, "云帆科技");
        View guide = promotionPanel(main);
        // The copy button in the guide puts the address on the system clipboard as the first item
        // of the primary clip.
        assertEquals("plans@company.example", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        guide.findViewById(R.id.btnShareToFriend).performClick();
        assertWeChatAnswered();

        // with a second startup the founder picks which one to promote
        putDraft("第二项目");
        // With two startups this button starts the chooser instead of sharing; the wait polls for
        // any started activity, and follow() then checks its class.
        guide.findViewById(R.id.btnShareToTimeline).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        ShareMyStartupForPromotionActivity choose = follow(ShareMyStartupForPromotionActivity.class);
        StartupListView startups = (StartupListView) choose.findViewById(R.id.lsStartups);
        // Idling the main looper runs pending work on the main thread, so the adapter holds both
        // startups before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, startups.startupAdapter.getCount());
        // Row 1 is the new draft, and its first text is the startup's name; tapping that row
        // shares the draft.
        assertEquals("第二项目", texts(startups.getChildAt(1)).get(0));
        startups.getChildAt(1).performClick();
        assertWeChatAnswered();
    }

    @Test
    public void withoutStartupAsksToCreateOne() throws Exception {
        // This user has no startup, so the member-share button is refused with a toast.
        View panel = promotionPanel(meTab("13800000001"));
        panel.findViewById(R.id.btnShareToMember).performClick();
        waitToast("你还没有创建项目，请先创建项目。");
    }

    /** The guide (BP hint, the address copied), then 下一步 to the promotion panel. */
    static View promotionPanel(MainActivity main) throws Exception {
        // startGuide adds the guide fragment to the main screen; top() then commits pending work
        // and takes the last fragment in the manager.
        CreateStartupGuideFragment.startGuide(main);
        View guide = top(main, CreateStartupGuideFragment.class);
        // Tapping the no-BP label must make its description visible.
        guide.findViewById(R.id.lbNoBp).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.lbNoBpDesc).getVisibility());
        guide.findViewById(R.id.lbCopyEmail).performClick();
        assertEquals("已复制", ((TextView) guide.findViewById(R.id.lbCopyEmail)).getText().toString());
        // After Next, the promotion panel is the last fragment, and its view is returned so
        // callers can reach its share buttons.
        guide.findViewById(R.id.panelNext).performClick();
        return top(main, MyStartupPromotionFragment.class);
    }

    /**
     * Idles the main looper so pending fragment transactions are committed, requires the most
     * recently added fragment to be of the given type, and returns its view.
     */
    static View top(MainActivity main, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        Fragment f = fragments.get(fragments.size() - 1);
        assertEquals(type, f.getClass());
        return f.getView();
    }

    /** WeChat (its stand-in) took the share and answered through the app's callback screen. */
    static void assertWeChatAnswered() throws Exception {
        // A share starts an activity, and the wait ends as soon as one is queued.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent answer = follow(WXEntryActivity.class).getIntent();
        assertEquals(2, answer.getIntExtra("wx_type", 0));   // a message sent to WeChat
        // The default of -1 keeps a missing error extra from passing as 0.
        assertEquals(0, answer.getIntExtra("wx_errCode", -1));
    }

    /** The backend gets a second startup of mine (a new draft). */
    static void putDraft(String name) throws Exception {
        // Sends a form-encoded PUT with the name and the current access token in the body; any
        // response other than HTTP 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/camps/applications/draft").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(("name=" + URLEncoder.encode(name, "UTF-8") + "&access_token="
                + AccountService.getInstance().getAccessToken()).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }
}
