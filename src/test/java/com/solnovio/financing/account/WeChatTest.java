/*
 * Exercises WeChat sign-in and binding, where each WeChat answer comes back through
 * WXEntryActivity, which the test follows. weChatSignInWithoutAccount leads an unknown WeChat user
 * to RegistPhoneFragment. The first two tests leave that fragment two ways: skip the phone and
 * bind it later when asked, or log in with a phone account so a later WeChat sign-in goes straight
 * to that account. The last test binds WeChat from the profile of a user logged in by password.
 */
package com.solnovio.financing.account;

import static com.solnovio.financing.account.LoginTest.click;
import static com.solnovio.financing.account.LoginTest.logOut;
import static com.solnovio.financing.account.LoginTest.openLogin;
import static com.solnovio.financing.account.LoginTest.press;
import static com.solnovio.financing.account.LoginTest.top;
import static com.solnovio.financing.account.LoginTest.type;
import static com.solnovio.financing.account.LoginTest.waitForNextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.login.RegistPhoneFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.MyInfoActivity;
import com.solnovio.financing.controller.register.ValidatePhoneInputPhoneFragment;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Sign in with WeChat, bind WeChat and the phone. */
public class WeChatTest extends AppTestBase {

    static void waitForUser(final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AccountService account = AccountService.getInstance();
                // Checks run in order so a null account, user or name is never dereferenced; the
                // name is matched as a prefix, so any name starting with the given text passes.
                return account.isAuthed() && account.me != null && account.me.name != null && account.me.name.startsWith(name);
            }
        });
    }

    static RegistPhoneFragment weChatSignInWithoutAccount(final MainActivity main) throws Exception {
        LoginFragment login = openLogin(main);
        press(login, R.id.btnWeiXinLogin);
        follow(WXEntryActivity.class);   // WeChat answers through the app's callback screen
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return top(main) instanceof RegistPhoneFragment;
            }
        });
        // Returned so callers can choose between skipping the phone and logging in.
        return (RegistPhoneFragment) top(main);
    }

    @Test
    public void newWeChatUserSkipsThePhoneAndBindsItWhenAsked() throws Exception {
        RegistPhoneFragment regist = weChatSignInWithoutAccount(startApp());
        press(regist, R.id.btnIgnore);
        waitForNextScreen();
        final MainActivity main = follow(MainActivity.class);
        waitForUser("微信用户");
        // Skipping leaves the WeChat user with no bound phone, which is why the talk request below
        // asks for one.
        assertFalse(AccountService.getInstance().hasBindPhone());

        // 约谈 an investor asks for the phone first
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // panelTalked is not in the view tree at first, so it is awaited before the click.
                return main.findViewById(R.id.panelTalked) != null;
            }
        });
        click(main.findViewById(R.id.panelTalked));
        DialogConfirm ask = (DialogConfirm) ShadowDialog.getLatestDialog();
        assertEquals("绑定手机号", ask.lbTitle.getText().toString());
        click(ask.btnOk);
        Fragment phone = top(main);
        assertTrue(phone instanceof ValidatePhoneInputPhoneFragment);
        type(phone, R.id.txt_phone, "13900000077");
        press(phone, R.id.btn_register);
        // The code fragment replaces the phone fragment only after the backend answers, so any
        // other fragment on top means the send went through.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(top(main) instanceof ValidatePhoneInputPhoneFragment);
            }
        });
        Fragment code = top(main);
        type(code, R.id.txt_sms_code, server.lastSmsCode("13900000077"));
        press(code, R.id.btn_regist_next);
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().hasBindPhone();
            }
        });
        // An empty back stack shows the binding screens were all closed after success.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void weChatLinkedToAnAccountSignsStraightIn() throws Exception {
        final RegistPhoneFragment regist = weChatSignInWithoutAccount(startApp());
        // "登录": log in with the phone, which links the WeChat account to it
        press(regist, R.id.btnLogin);
        LoginFragment login = (LoginFragment) top(regist.getActivity());
        // Opened from RegistPhoneFragment, the login screen hides its WeChat button.
        assertEquals(View.GONE, login.getView().findViewById(R.id.btnWeiXinLogin).getVisibility());
        type(login, R.id.txtUserName, "13800000001");
        type(login, R.id.txtPassword, "123456");
        press(login, R.id.btnLogin);
        waitForNextScreen();
        // Logging out and signing in with WeChat again shows the link held: no phone screen this
        // time, straight to MainActivity as the phone account's user.
        MainActivity main = logOut(follow(MainActivity.class));

        press(openLogin(main), R.id.btnWeiXinLogin);
        follow(WXEntryActivity.class);   // WeChat answers through the app's callback screen
        waitForNextScreen();
        follow(MainActivity.class);
        waitForUser("张投资");
    }

    @Test
    public void bindWeChatInMyProfile() throws Exception {
        login("13800000002", "123456");
        MainActivity main = startApp();
        click(main.findViewById(R.id.ll_tab_my));
        click(main.findViewById(R.id.panelMy));
        final MyInfoActivity info = follow(MyInfoActivity.class);
        click(info.findViewById(R.id.panelWeChat));
        follow(WXEntryActivity.class);   // WeChat answers through the app's callback screen
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The binding completes after a backend answer, so the label is checked only once
                // the account reports WeChat as bound.
                return AccountService.getInstance().hasBindWx();
            }
        });
        assertEquals("已绑定", ((TextView) info.findViewById(R.id.lbWeChat)).getText().toString());
    }
}
