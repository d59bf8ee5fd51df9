/*
 * GET of "/users/{userId}/followings" with type and page in the query string. userId appears only
 * in the path, type is sent by enum name and omitted when null, and page is 0 unless set.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户关注的项目或人，分页
 */
public class ReqGetFollowings extends BaseRequest {

    public long userId;
    public Const.Followable type;
    public int page;

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/users/" + userId + "/followings";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("page", page);
        return params;
    }
}
