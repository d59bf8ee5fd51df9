/*
 * Exercises the app's request classes end to end against the test backend. send() starts a query
 * through NetworkManager with a UiSafeHttpJsonResponseHandler, records either the JSON success or
 * an {errorCode, errorDesc} pair, and polls until one of them arrives, so each test reads the
 * result synchronously. The tests cover the local validate() checks, a wrong password, the chain
 * from SMS to registration, login and /me, a session the server has dropped, and a success body
 * that is not JSON. The stale-token test reads the shared AccountService and ConfigUtil state
 * after the 20104 answer.
 */
package com.solnovio.financing.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.StartActivity;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.LoginRequest;
import com.solnovio.financing.net.request.RegisterRequest;
import com.solnovio.financing.net.request.SMApplyRequest;
import com.solnovio.financing.net.request.SMValidateRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.DeviceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The app's account requests through NetworkManager against the replacement backend. */
public class AccountRequestsTest extends AppTestBase {

    @Test
    public void loginValidateReturnsFirstFailingCheck() {
        LoginRequest request = new LoginRequest();
        // validate() reports only the first missing field, so each assignment moves the message on
        // to the next check (account, then password, then device); null means the request may be
        // sent.
        assertEquals("请输入账户名", request.validate());
        request.account = "13800000001";
        assertEquals("请输入密码", request.validate());
        request.password = "123456";
        assertEquals("不能识别您的设备", request.validate());
        // The device id is the IMEI that DeviceUtil gives for the test application.
        request.deviceId = DeviceUtil.getInstance(RuntimeEnvironment.getApplication()).getIMEI();
        assertNull(request.validate());
    }

    @Test
    public void wrongPasswordHandsServerErrorToHandler() throws Exception {
        // A server-side error reaches onFailure carrying the backend's code and message.
        assertArrayEquals(new Object[]{20101, "账号或密码错误"}, (Object[]) send(loginRequest("13800000001", "654321")));
    }

    @Test
    public void registeredUserLogsInAndReadsHimself() throws Exception {
        String phone = "13900000077";
        SMApplyRequest sms = new SMApplyRequest();
        sms.countryCode = "0086";
        sms.phone = phone;
        sms.type = SMApplyRequest.TYPE_Register;
        // Applying for a registration SMS returns a transaction id, which ties the later validate
        // and register calls together.
        String trId = ((JsonElement) send(sms)).getAsJsonObject().get("trId").getAsString();

        SMValidateRequest check = new SMValidateRequest();
        check.trId = trId;
        // Picks a code that must differ from the one the server sent: if the sent code is 000000,
        // then 111111 is used, and otherwise 000000.
        check.smsCode = "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000";
        // A wrong code is answered through onFailure with code 20007.
        assertEquals(20007, ((Object[]) send(check))[0]);
        check.smsCode = server.lastSmsCode(phone);
        assertTrue(send(check) instanceof JsonElement);

        RegisterRequest register = new RegisterRequest();
        register.trId = trId;
        register.smsCode = check.smsCode;
        register.password = "abc123";
        register.deviceId = DeviceUtil.getInstance(RuntimeEnvironment.getApplication()).getIMEI();
        // Without a name, validate() stops at the real-name check even though phone, code,
        // password and device are all set.
        assertEquals("请输入您的真实姓名", register.validate());
        register.name = "孙新人";
        assertNull(register.validate());
        // A successful registration answers with a token.
        assertTrue(((JsonElement) send(register)).getAsJsonObject().has("token"));

        JsonObject session = ((JsonElement) send(loginRequest(phone, "abc123"))).getAsJsonObject();
        // The login answer is stored in AccountService, which is what lets the following /me
        // request be answered for this user.
        AccountService.getInstance().registerLoginSuccessedInfo(RuntimeEnvironment.getApplication(), session);
        JsonObject me = ((JsonElement) send(new GetRequest("/me", null))).getAsJsonObject();
        assertEquals("孙新人", me.get("name").getAsString());
        // The id from /me must equal the userId in the login answer.
        assertEquals(session.get("userId").getAsLong(), me.get("id").getAsLong());

        // The phone now has an account: a second registration is refused with the server's reason.
        assertArrayEquals(new Object[]{20501, "该手机号已注册，请直接登录"}, (Object[]) send(sms));
    }

    @Test
    public void staleTokenAnswers20104AndResetsTheAccount() throws Exception {
        // Logged out, a 20104 leaves the app where it is.
        assertEquals(20104, ((Object[]) send(new GetRequest("/me", null)))[0]);
        // With nobody logged in, no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        login("13800000001", "123456");
        // Waits until AccountService has loaded the user's profile with a name, so the later reset
        // is seen against a complete session.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().me != null && AccountService.getInstance().me.name != null;
            }
        });
        // The server forgets the session (as when it expires) while the app still holds the token.
        send(new GetRequest("/logout", null));
        // The server-side logout leaves the local token in place, so the app still counts itself
        // as authed.
        assertTrue(AccountService.getInstance().isAuthed());

        // The next request gets 20104, and the app then drops its auth state.
        assertArrayEquals(new Object[]{20104, "登录已经失效，请重新登录"}, (Object[]) send(new GetRequest("/me", null)));
        assertFalse(AccountService.getInstance().isAuthed());
        // The stored access token is removed, while the stored server URL is kept.
        assertNull(ConfigUtil.getStringConfig("access_token", null));
        assertEquals(server.url(), ConfigUtil.getStringConfig("serverUrl", null));
        // The toast text is the server's message with a full stop added.
        assertEquals("登录已经失效，请重新登录。", ShadowToast.getTextOfLatestToast());
        // The app starts over at StartActivity.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void successBodyThatIsNoJsonFailsInsteadOfCrashing() throws Exception {
        // A success response whose body is an image is reported as failure -1 with a parse message
        // instead of throwing.
        assertArrayEquals(new Object[]{-1, "数据无法解析"}, (Object[]) send(new GetRequest("/img/a.png", null)));
    }

    /**
     * Builds a complete login request with country code 0086, so validate() passes and only the
     * server decides the outcome.
     */
    private static LoginRequest loginRequest(String phone, String password) {
        LoginRequest request = new LoginRequest();
        request.countryCode = "0086";
        request.account = phone;
        request.password = password;
        request.deviceId = DeviceUtil.getInstance(RuntimeEnvironment.getApplication()).getIMEI();
        return request;
    }

    /** Sends the request as the app does; returns the JSON answer or {errorCode, errorDesc}. */
    private static Object send(IRequest request) throws Exception {
        // The one-element array lets the anonymous handler store the answer that this method
        // returns.
        final Object[] answer = new Object[1];
        NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onSuccessJson(JsonElement json) {
                answer[0] = json;
                // Both callbacks only record the answer and return false.
                return false;
            }

            @Override
            public boolean onFailure(int errorCode, String errorDesc) {
                answer[0] = new Object[]{errorCode, errorDesc};
                return false;
            }
        });
        // Polls until one of the two callbacks has run.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }
}
