/*
 * Requests an SMS code by POST to "/sms/request" with country code, phone and type. Captcha values
 * are added only when a key is present. type is a plain String, so the TYPE constants are not
 * enforced.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import android.text.TextUtils;

import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class SMApplyRequest extends BaseRequest{

    public static final String TYPE_Register = "Register";          //注册
    public static final String TYPE_Login = "Login";                //登陆
    public static final String TYPE_BindDevice = "BindDevice";      //绑定设备
    public static final String TYPE_ChangeEmail = "ChangeEmail";    //邮箱切换
    public static final String TYPE_ChangePassword = "ChangePassword";  //更改密码
    public static final String TYPE_ResetPassword = "ResetPassword";    //重置密码

    public String countryCode;
    public String phone;
    public String type;
    public String captureKey;
    public String captureCode;

    public int getMethod() {
        return Method.POST;
    }

    public String getUrl() {
        return super.getUrl() + "/sms/request";
    }

    @Override
    public Map<String, Object> getParams() {
        // getParams switches on getMethod. 1 is the value of Volley's Method.POST, so with the
        // POST returned above the map is built; any other method would make this return null.
        int method = getMethod();
        Map<String, Object> params;
        switch (method) {
            case 1:
                params = getHashParams();
                break;
            default:
                params = null;
                break;
        }
        return params;
    }

    private Map<String, Object> getHashParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", countryCode);
        params.put("phone", phone);
        params.put("type", type);
        // The captcha pair is added only when captureKey is non-empty, and captureCode goes along
        // even if it is null. The map keys read "captcha" while the fields read "capture".
        if (!TextUtils.isEmpty(captureKey)) {
            params.put("captchaKey", captureKey);
            params.put("captchaCode", captureCode);
        }
        return params;
    }
}
