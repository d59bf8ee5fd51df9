/*
 * Posts a transaction id and an SMS code to "/sms/validate" to check the code.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验短信验证码
 */
public class SMValidateRequest extends BaseRequest {

    public String trId;
    public String smsCode;

    public int getMethod() {
        return Method.POST;
    }

    public String getUrl() {
        return super.getUrl() + "/sms/validate";
    }

    @Override
    public Map<String, Object> getParams() {
        // 1 is Volley's Method.POST value, so with the POST returned above the map is built. Any
        // other method would make getParams return null.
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
        params.put("trId", trId);
        params.put("smsCode", smsCode);
        return params;
    }
}
