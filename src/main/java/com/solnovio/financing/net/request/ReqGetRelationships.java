/*
 * GET to "/relationships" for userId, entityType and a list of entityIds. GET puts params in the
 * query string, so the list travels as JSON text: ids 3 and 5 become entityIds=%5B3%2C5%5D. A null
 * list is omitted.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户与一组实体的人脉关系
 */
public class ReqGetRelationships extends BaseRequest {

    public long userId;
    public Const.EntityType entityType;
    public List<Long> entityIds;

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/relationships";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("entityType", entityType);
        params.put("entityIds", entityIds);
        return params;
    }
}
