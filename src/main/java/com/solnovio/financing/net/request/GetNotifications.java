/*
 * GET request for the notification list, one page at a time, sending the access token, the since
 * time and the page number as parameters.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class GetNotifications extends BaseRequest {
    /**
     * since
     *
     单位为毫秒
     本次请求最新返回的通知项的时间，首次请求时，取当前系统时间
     */
    public long since;

    public int page;

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/notifications";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The base class adds the token parameters first, and since and page are then added to the
        // same map.
        fillAccessTokenParams(params);
        params.put("since", since);
        params.put("page", page);
        return params;
    }
}
