/*
 * POST to "/plan_applies" for a startup's plan, carrying startupId and a note. startupId is sent
 * as 0 when unset, and a null note is dropped under form encoding.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 索要项目的商业计划书
 */
public class ReqPostPlanApply extends BaseRequest {

    public long startupId;
    public String note;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/plan_applies";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("startupId", startupId);
        params.put("note", note);
        return params;
    }
}
