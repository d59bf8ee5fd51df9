/*
 * PUT to "/roles/{roleId}" changing title and desc. roleId appears only in the path, and because
 * PUT is neither GET nor DELETE, both fields travel in the request body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改项目成员的职务和介绍
 */
public class ReqPutStartupMember extends BaseRequest {

    public long roleId;
    public String title;
    public String desc;

    @Override
    public int getMethod() {
        return Method.PUT;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/roles/" + roleId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("desc", desc);
        return params;
    }
}
