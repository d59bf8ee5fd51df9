/*
 * Account tests drive the login screens from the Me tab of MainActivity against the stub backend,
 * and their package-static helpers are imported by ProfileTest, RegisterTest and WeChatTest. click
 * and press idle the main looper after each action, so posted work and fragment transactions
 * finish before the next check. Screen changes are awaited before follow picks up the started
 * activity. Tests that need a logged-in user call login before startApp, and tests that end a
 * session server-side call the backend's URLs directly, then check the toast and the guest state.
 */
package com.solnovio.financing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.StartActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.MySettingActivity;
import com.solnovio.financing.controller.register.SmsLoginFragment;
import com.solnovio.financing.controller.register.SmsLoginValidateFragment;
import com.solnovio.financing.net.request.LoginRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.view.dialog.DialogEditTextWithImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;

/** Log in with a password or an SMS code from the Me tab, log out, be logged out. */
public class LoginTest extends AppTestBase {

    /** The fragment on top of the activity's screen. */
    static Fragment top(FragmentActivity activity) {
        // Idling first commits pending fragment transactions, so a fragment added by the click
        // just before is already listed; the last entry is taken as the one on top, and an
        // activity with no fragments makes get throw.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** Me tab -> 登录: the login screen over the main screen. */
    static LoginFragment openLogin(MainActivity main) {
        click(main.findViewById(R.id.ll_tab_my));
        click(main.findViewById(R.id.btnLogin));
        return (LoginFragment) top(main);
    }

    static void click(View view) {
        // Idling right after the click runs what the handler posted, so callers can check toasts
        // and fragments on the next line.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; nothing is idled here, since the press that follows does that.
     */
    static void type(Fragment screen, int field, String text) {
        ((EditText) screen.getView().findViewById(field)).setText(text);
    }

    static void press(Fragment screen, int button) {
        click(screen.getView().findViewById(button));
    }

    /** Waits until the app starts its next screen. */
    public static void waitForNextScreen() throws Exception {
        // Peeks rather than pops, so the started intent stays queued for the follow call that
        // comes next.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, so if the same text was already the latest before
                // the action, this returns at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the SMS code screen got its answer (the resend countdown starts at 40). */
    static void waitForSms(final Fragment screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(screen.getView()).contains("40");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the keyboard opens before the code is typed
    }

    /** Me tab -> 设置 -> 退出登录, then the app restarts as a guest. */
    static MainActivity logOut(MainActivity main) throws Exception {
        // Order matters: the Me tab must be open for panelSetting to exist, and the logout
        // restarts the app through StartActivity before MainActivity comes back as a guest.
        click(main.findViewById(R.id.ll_tab_my));
        click(main.findViewById(R.id.panelSetting));
        click(follow(MySettingActivity.class).findViewById(R.id.btnLogout));
        waitForNextScreen();
        follow(StartActivity.class);
        return follow(MainActivity.class);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        LoginFragment login = openLogin(startApp());
        type(login, R.id.txtUserName, "13800000001");
        type(login, R.id.txtPassword, "123456");
        press(login, R.id.btnLogin);
        waitForNextScreen();
        final MainActivity main = follow(MainActivity.class);
        assertTrue(AccountService.getInstance().isAuthed());
        click(main.findViewById(R.id.ll_tab_my));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.getWindow().getDecorView()).contains("张投资");
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void loginFormsRejectMissingOrWrongInput() throws Exception {
        MainActivity main = startApp();
        LoginFragment login = openLogin(main);
        type(login, R.id.txtUserName, "13800000001");
        press(login, R.id.btnLogin);
        // The empty-password check answers without waiting, unlike the wrong-account toast below,
        // which comes after a backend reply.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.txtUserName, "13900000009");
        type(login, R.id.txtPassword, "123456");
        press(login, R.id.btnLogin);
        waitForToast("账号或密码错误");
        assertFalse(AccountService.getInstance().isAuthed());

        // btnForgetPwd opens the SMS login; pressing its send button with no phone must toast and
        // leave SmsLoginFragment on top.
        press(login, R.id.btnForgetPwd);
        Fragment sms = top(main);
        press(sms, R.id.btn_register);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof SmsLoginFragment);
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        MainActivity main = startApp();
        press(openLogin(main), R.id.btnForgetPwd);
        Fragment phone = top(main);
        type(phone, R.id.txt_phone, "13800000002");
        press(phone, R.id.btn_register);
        press(top(main), R.id.btnBack);   // back before the code screen opens the keyboard
        // The idle lets the back navigation finish before the same phone fragment, still held as
        // phone, is pressed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        press(phone, R.id.btn_register);
        Fragment code = top(main);
        assertTrue(code instanceof SmsLoginValidateFragment);
        waitForSms(code);
        // The code is read from the stub server's record for this phone, not from any screen.
        type(code, R.id.txt_sms_code, server.lastSmsCode("13800000002"));
        press(code, R.id.btn_regist_next);
        waitForNextScreen();
        follow(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().me != null && "李创业".equals(AccountService.getInstance().me.name);
            }
        });
    }

    @Test
    public void tooManySmsRequestsAskForTheImageCode() throws Exception {
        MainActivity main = startApp();
        press(openLogin(main), R.id.btnForgetPwd);
        Fragment phone = top(main);
        type(phone, R.id.txt_phone, "13800000003");
        // Five sends, each waited for and backed out of, use up the number's plain requests; the
        // sixth send below gets the image-code dialog instead of the code screen.
        for (int i = 0; i < 5; i++) {
            press(phone, R.id.btn_register);
            Fragment code = top(main);
            waitForSms(code);
            press(code, R.id.btnBack);
        }
        press(phone, R.id.btn_register);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof DialogEditTextWithImage;
            }
        });
        final DialogEditTextWithImage captcha = (DialogEditTextWithImage) ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The image is loaded after the dialog shows, so the answer is typed only once the
                // ImageView has a drawable.
                return ((ImageView) captcha.findViewById(R.id.validateCode)).getDrawable() != null;
            }
        });
        // A fixed wrong answer, so the backend refuses it with the toast awaited below.
        captcha.editSum.setText("0000");
        click(captcha.findViewById(R.id.btnSubmit));
        waitForToast("图形验证码错误");
        // asked again for the same key
        assertTrue(ShadowDialog.getLatestDialog() != captcha && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        login("13800000001", "123456");
        MainActivity main = logOut(startApp());
        assertFalse(AccountService.getInstance().isAuthed());
        click(main.findViewById(R.id.ll_tab_my));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void sessionEndedOnTheServerLogsOut() throws Exception {
        login("13800000001", "123456");
        MainActivity main = startApp();
        // Ends the session on the backend with the app's own token; the app learns of it only on
        // its next request, made by opening the Me tab.
        new URL(server.url() + "/logout?access_token=" + AccountService.getInstance().getAccessToken()).openStream().close();
        click(main.findViewById(R.id.ll_tab_my));
        waitForNextScreen();
        assertEquals("登录已经失效，请重新登录。", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountService.getInstance().isAuthed());
        // The expired session restarts the app, so the StartActivity intent is consumed here.
        follow(StartActivity.class);
    }

    @Test
    public void loginOnAnotherDeviceTakesTheChatAndLogsOut() throws Exception {
        login("13800000001", "123456");
        startApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the chat client is connected as this user, so the second device's
                // login has a session to displace.
                return RongIMClient.getInstance().getCurrentUserId() != null;
            }
        });
        // the same user on another device: its login, then its chat token
        LoginRequest other = new LoginRequest();
        other.account = "13800000001";
        other.password = "123456";
        other.deviceId = "other-device";
        // query logs the same account in as another device; that token then asks the backend for a
        // chat token, which is what takes the chat from this app.
        String token = query(other).getAsJsonObject().get("token").getAsString();
        new URL(server.url() + "/im/token?access_token=" + token).openStream().close();
        waitForNextScreen();
        assertEquals("登录验证失效，请重新登录。", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountService.getInstance().isAuthed());
        follow(StartActivity.class);
        follow(MainActivity.class);
    }
}
