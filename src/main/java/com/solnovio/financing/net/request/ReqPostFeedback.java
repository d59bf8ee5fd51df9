/*
 * POST to "/feedback" with content and contact in the body. A field left null is dropped when the
 * params are form encoded, so only the other field is sent.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class ReqPostFeedback extends BaseRequest {

    public String content;
    public String contact;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/feedback";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        return params;
    }
}
