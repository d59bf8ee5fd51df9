/*
 * POST to "/startups/{startId}/members" for an existing user: startId only forms the path, while
 * userId and title go in the body. It shares its path with ReqPostStartupMember, which sends
 * userName and email instead of a userId.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 把已有用户加为项目成员
 */
public class ReqPostStartupAddMember extends BaseRequest {

    public long startId;
    public long userId;
    public String title;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/startups/" + startId + "/members";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("title", title);
        return params;
    }
}
