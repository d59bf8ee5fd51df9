/*
 * Covers the sign-up path reached from the login screen. The agreement link is checked first.
 * Registration then runs through three fragments on MainActivity (phone, SMS code, name and
 * password), followed by RegisterCompleteInfoActivity for job and company. Each fragment step
 * waits for the next fragment to be on top, since the move follows a backend answer.
 */
package com.solnovio.financing.account;

import static com.solnovio.financing.account.LoginTest.click;
import static com.solnovio.financing.account.LoginTest.openLogin;
import static com.solnovio.financing.account.LoginTest.press;
import static com.solnovio.financing.account.LoginTest.top;
import static com.solnovio.financing.account.LoginTest.type;
import static com.solnovio.financing.account.LoginTest.waitForNextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.register.RegisterCompleteInfoActivity;
import com.solnovio.financing.controller.register.RegisterUserInfoFragment;
import com.solnovio.financing.controller.register.RegisterValidateFragment;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.view.common.WebViewWithProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Register by SMS code, then complete the profile; the agreement page. */
public class RegisterTest extends AppTestBase {

    @Test
    public void agreementLinkShowsTheTerms() throws Exception {
        press(openLogin(startApp()), R.id.btnServiceAgreement);
        WebViewActivity terms = follow(WebViewActivity.class);
        // The window text shows the terms title, while the web view is checked separately for the
        // asset URL it last loaded.
        assertTrue(texts(terms.getWindow().getDecorView()).contains("天天投服务协议"));
        WebViewWithProgress page = (WebViewWithProgress) terms.findViewById(R.id.webViewWithProgress);
        assertEquals("file:///android_asset/html/terms_user.html", shadowOf(page.webView).getLastLoadedUrl());
        // Opening the asset throws if the bundled page is absent, so this proves the URL points to
        // a real file.
        terms.getAssets().open("html/terms_user.html").close();
    }

    @Test
    public void registerBySmsCodeThenCompleteTheProfile() throws Exception {
        final MainActivity start = startApp();
        press(openLogin(start), R.id.btnRegister);
        Fragment phone = top(start);
        type(phone, R.id.txt_phone, "13900000011");
        press(phone, R.id.btn_register);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The move to the code fragment waits on the backend's answer to the SMS request.
                return top(start) instanceof RegisterValidateFragment;
            }
        });
        Fragment code = top(start);
        // The SMS code comes from the stub server's record for the number typed above.
        type(code, R.id.txt_sms_code, server.lastSmsCode("13900000011"));
        press(code, R.id.btn_regist_next);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return top(start) instanceof RegisterUserInfoFragment;
            }
        });
        Fragment info = top(start);
        type(info, R.id.txtUserName, "孙注册");
        type(info, R.id.txtPassword, "abc123");
        press(info, R.id.btn_register);
        waitForNextScreen();

        RegisterCompleteInfoActivity complete = follow(RegisterCompleteInfoActivity.class);
        ((EditText) complete.findViewById(R.id.editJob)).setText("产品经理");
        click(complete.findViewById(R.id.btnSubmit));
        // Submitting with only the job filled is refused with this toast, checked without any
        // wait.
        assertEquals("请填写所在公司", ShadowToast.getTextOfLatestToast());
        ((EditText) complete.findViewById(R.id.editCompany)).setText("星河科技");
        click(complete.findViewById(R.id.btnSubmit));
        // With both fields set, the submit leads on to MainActivity.
        waitForNextScreen();
        final MainActivity main = follow(MainActivity.class);
        click(main.findViewById(R.id.ll_tab_my));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.getWindow().getDecorView()).contains("孙注册");
            }
        });
        // The current role holds the company as its startup's name and the job as its title, as
        // entered above.
        Role role = AccountService.getInstance().me.getCurrentRole();
        assertEquals("星河科技", role.startup.name);
        assertEquals("产品经理", role.title);
    }
}
