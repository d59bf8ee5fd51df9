/*
 * POST to "/camps/applications" with the chosen campIds. Form encoding sends the list as JSON text
 * such as "[1,2]", while a JSON body sends it as an array.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请入驻孵化器
 */
public class ReqPostCampsApplications extends BaseRequest {

    public List<Long> campIds;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/camps/applications";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("campIds", campIds);
        return params;
    }
}
