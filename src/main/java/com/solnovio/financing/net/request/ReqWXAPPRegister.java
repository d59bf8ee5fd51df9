/*
 * POST to "/wxapp/register" with trId, deviceId and pushId, the last two being the same device
 * fields ReqSmsLogin sends. Null fields are left out of a form-encoded body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录后不绑定手机号，直接注册，返回登录信息
 */
public class ReqWXAPPRegister extends BaseRequest {

    public String trId;
    public String deviceId;
    public String pushId;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/wxapp/register";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("trId", trId);
        params.put("deviceId", deviceId);
        params.put("pushId", pushId);
        return params;
    }
}
