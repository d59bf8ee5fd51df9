/*
 * GET request for one user's profile. The user id goes into the path, and no parameters are sent.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

public class GetUserInfoReq extends BaseRequest {
    /**
     * 用户id
     */
    public long userId;

    /**
     * With this constructor, userId stays 0 until the caller sets the public field.
     */
    public GetUserInfoReq() {}

    public GetUserInfoReq(long userId) {
        this.userId = userId;
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return  super.getUrl() + "/users/" + userId;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

}
