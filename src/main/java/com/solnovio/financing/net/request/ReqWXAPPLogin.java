/*
 * Posts a login to "/wxapp/login" with a code plus the device and push ids.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqWXAPPLogin extends BaseRequest {

    public String code;
    public String deviceId;
    public String pushId;

    @Override
    public String getUrl() {
        return super.getUrl() + "/wxapp/login";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, Object> getParams() {
        // All three values are put even when null.
        Map<String, Object> parmas = new HashMap<>();

        parmas.put("code", code);
        parmas.put("deviceId", deviceId);
        parmas.put("pushId", pushId);

        return parmas;
    }
}
