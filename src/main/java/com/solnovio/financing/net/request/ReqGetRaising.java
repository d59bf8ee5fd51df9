/*
 * Describes a GET for the records of one raising of one startup. Both ids go into the path, and
 * getParams returns null, so no parameters are built.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

/**
 * 获取融资相关消息
 */
public class ReqGetRaising extends BaseRequest{

    public long startupId;
    public String raisingId;

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/startups/" + String.valueOf(startupId) + "/raisings/" + raisingId + "/records";
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
