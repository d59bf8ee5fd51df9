/*
 * POST to the same "/startups/{startId}/members" path as ReqPostStartupAddMember, but with no
 * userId. The member is described by userName, email, title and desc, and any of these left null
 * is dropped from a form-encoded body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加不是用户的项目成员
 */
public class ReqPostStartupMember extends BaseRequest {

    public long startId;
    public String userName;
    public String email;
    public String title;
    public String desc;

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
        params.put("userName", userName);
        params.put("email", email);
        params.put("title", title);
        params.put("desc", desc);
        return params;
    }
}
