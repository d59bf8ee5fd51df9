/*
 * POST to "/sms/login" with trId, smsCode, deviceId and pushId, and any null field is dropped
 * under form encoding. fillAccessTokenParams runs for every request, so an access_token is added
 * only when one is already stored.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码登录，返回登录信息
 */
public class ReqSmsLogin extends BaseRequest {

    public String trId;
    public String smsCode;
    public String deviceId;
    public String pushId;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/sms/login";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("trId", trId);
        params.put("smsCode", smsCode);
        params.put("deviceId", deviceId);
        params.put("pushId", pushId);
        return params;
    }
}
