/*
 * POST to "/wxapp/bind" with trId and code. Both keys are always put in the map, but form encoding
 * drops whichever is null, so setting only one sends just that one.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前帐号绑定微信
 */
public class ReqWXAPPBind extends BaseRequest {

    public String trId;    //微信登录时得到的trId
    public String code;    //或微信授权返回的code

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/wxapp/bind";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("trId", trId);
        params.put("code", code);
        return params;
    }
}
