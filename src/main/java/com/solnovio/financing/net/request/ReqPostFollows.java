/*
 * POST counterpart of ReqDeleteFollows on the same "/follows" path. entityType and entityId go in
 * the body instead of the query string, with the enum sent by name when form encoded.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注
 */
public class ReqPostFollows extends BaseRequest {

    public Const.EntityType entityType;
    public long entityId;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/follows";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("entityType", entityType);
        params.put("entityId", entityId);
        return params;
    }
}
