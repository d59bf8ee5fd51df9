/*
 * Posts a new raising for a startup: startId goes into the path and the five raising values go
 * into the body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqPostStartupRaising extends BaseRequest {

    public long startId;
    public String fundStage;    //当前融资阶段
    public int purpose;         //融资目的
    public int pfund;           //已筹集
    public int level;           //投资难度等级
    public long amount;         //融资总金额

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/startups/" + startId + "/raising";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The numeric fields are primitives, so any left unset are put as 0 rather than being
        // absent. fundStage can be null.
        params.put("fundStage", fundStage);
        params.put("purpose", purpose);
        params.put("pfund", pfund);
        params.put("level", level);
        params.put("amount", amount);
        return params;
    }
}
