/*
 * GET to "/check_update" with v as its only own param, placed in the query string next to
 * access_token. A null v is dropped, leaving at most the token.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查新版本，返回UpdateInfo
 */
public class ReqCheckUpdate extends BaseRequest {

    public String v;    //当前安装的版本名

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/check_update";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("v", v);
        return params;
    }
}
