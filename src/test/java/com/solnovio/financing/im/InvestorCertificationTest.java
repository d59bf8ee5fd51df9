/*
 * Robolectric tests of the investor-certification prompt. certifyFrom waits until AccountService
 * holds the logged-in user's profile with a name, shows DialogConfirm's prompt for a required
 * level and clicks "立即认证". Each test then follows whichever activity the app started. For account
 * 13800000002 that is MyInvestorApplyActivity, from which the test writes to the assistant chat
 * (target "189") and waits until the IM store marks the text SENT. For account 13800000001 it is
 * MyInvestorApplyResultActivity, whose labels are compared with that account's data. The @Before
 * step empties the static per-user config cache so one test's settings cannot reach the next.
 */
package com.solnovio.financing.im;

import static com.solnovio.financing.im.MessagesTest.find;
import static com.solnovio.financing.im.MessagesTest.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.im.ChatActivity;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.MyInvestorApplyActivity;
import com.solnovio.financing.controller.me.MyInvestorApplyResultActivity;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.dialog.DialogConfirm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.model.Message;

/** Investor certification: the "立即认证" prompt leads to the certification screen or, once certified, to its materials. */
public class InvestorCertificationTest extends AppTestBase {

    @Before
    public void forgetUserConfig() {
        // The per-user config cache is static and outlives a single test, so it is emptied before
        // each one.
        UserConfigUtil.clearCahceConfig();
    }

    /** The prompt a startup's fundraising view shows to a user whose level is too low, answered with "立即认证". */
    static void certifyFrom(MainActivity main, int needLevel) throws Exception {
        // Polls until the profile, name included, has been loaded, so the prompt and its click run
        // with the account state already in place rather than racing the login's network work.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().me != null && AccountService.getInstance().me.name != null;
            }
        });
        // needLevel is passed straight to the dialog; the tests use 1 and 2 and only check which
        // screen the click leads to.
        DialogConfirm.showStartInvestorAudit(main, needLevel);
        // The button is found by its text inside the latest dialog's window, using
        // MessagesTest.find, which skips views that are not visible.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即认证").performClick();
    }

    @Test
    public void uncertifiedUserAppliesByWritingToTheAssistant() throws Exception {
        login("13800000002", "123456");
        certifyFrom(startApp(), 1);
        MyInvestorApplyActivity apply = follow(MyInvestorApplyActivity.class);
        apply.findViewById(R.id.btnContactSecretary).performClick();
        ChatActivity chat = follow(ChatActivity.class);
        final View root = chat.getWindow().getDecorView();
        // The chat screen fills in asynchronously, so the test waits for both the "小秘书" title and
        // a visible input before typing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(root, "小秘书") != null && find(root, EditText.class) != null;
            }
        });
        ((EditText) find(root, EditText.class)).setText("我想认证为投资人");
        find(root, "发送").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: SENT comes from the IM client's local store through
                // latest("189"), while the text on screen shows that the chat list picked the
                // message up.
                return latest("189").getSentStatus() == Message.SentStatus.SENT && texts(root).contains("我想认证为投资人");
            }
        });
    }

    @Test
    public void certifiedInvestorSeesTheMaterials() throws Exception {
        login("13800000001", "123456");
        certifyFrom(startApp(), 2);
        MyInvestorApplyResultActivity result = follow(MyInvestorApplyResultActivity.class);
        // texts collects every string under the decor view, so these checks pass wherever in the
        // layout the values appear.
        List<String> shown = texts(result.getWindow().getDecorView());
        assertTrue(shown.contains("认证材料"));
        assertTrue(shown.contains("张投资"));
        // The type and privacy labels are read by id because the exact field matters, not merely
        // that the text appears somewhere.
        assertEquals("个人投资", ((TextView) result.findViewById(R.id.lbType)).getText().toString());
        assertEquals("领投、投资", ((TextView) result.findViewById(R.id.lbPrivacy)).getText().toString());
    }
}
