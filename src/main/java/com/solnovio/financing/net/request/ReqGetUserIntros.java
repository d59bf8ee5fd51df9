/*
 * GET of "/users/{userId}/intros" for one page. userId appears only in the path, and page goes in
 * the query string, 0 when never set.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户发出的约谈，分页
 */
public class ReqGetUserIntros extends BaseRequest {

    public long userId;
    public int page;

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/users/" + userId + "/intros";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return params;
    }
}
