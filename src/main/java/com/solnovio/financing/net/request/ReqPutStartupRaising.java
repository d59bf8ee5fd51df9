/*
 * Updates a startup's raising with a PUT, with the startup id in the path and four raising values
 * in the body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqPutStartupRaising extends BaseRequest {

    public long startupId;
    /**
     * The fields are boxed, so any left unset are put as null. purpose is a String here, not an
     * int.
     */
    public Integer pfund;
    public Long amount;
    public Integer level;
    public String purpose;

    @Override
    public int getMethod() {
        return Method.PUT;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/startups/" + startupId + "/raising";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("pfund", pfund);
        params.put("amount", amount);
        params.put("purpose", purpose);
        params.put("level", level);
        return params;
    }

}
