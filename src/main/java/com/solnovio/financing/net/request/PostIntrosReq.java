/*
 * Builds a POST to the root URL plus "/intros" carrying startupId and note. startupId is a
 * primitive, so 0 is sent when it is unset, while a null note is left out when the params are form
 * encoded.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 约谈项目
 */
public class PostIntrosReq extends BaseRequest {

    public long startupId;
    public String note;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/intros";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("startupId", startupId);
        params.put("note", note);
        return params;
    }
}
