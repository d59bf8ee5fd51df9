/*
 * POST to "/hellos" with userId and message. userId is a boxed Long, so unlike the primitive ids
 * elsewhere, a null value is simply left out under form encoding.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 向投资人打招呼
 */
public class ReqPostHellos extends BaseRequest {

    public Long userId;
    public String message;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/hellos";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("message", message);
        return params;
    }
}
