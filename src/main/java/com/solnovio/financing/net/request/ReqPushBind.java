/*
 * POST to "/push/bind" carrying pushId. No user id is sent; only the access_token added by
 * EVCRequest accompanies pushId.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 把推送用的设备id绑定到当前帐号
 */
public class ReqPushBind extends BaseRequest {

    public String pushId;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/push/bind";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("pushId", pushId);
        return params;
    }
}
