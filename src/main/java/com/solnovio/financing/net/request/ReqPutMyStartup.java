/*
 * Sends a PUT that updates a startup, with the id in the path and the profile fields in the body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqPutMyStartup extends BaseRequest {

    public long startupId;
    public String logo;
    public String concept;
    public String product;
    public Long categoryId;
    public String fundStage;
    public String stage;
    public List<Long> market;
    public String residence;
    public Integer pbp;
    public Integer pfund;

    public String cate; //已废弃
    public String name; //已废弃
    public String type; //已废弃

    @Override
    public int getMethod() {
        return Method.PUT;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/startups/" + startupId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // cate, name and type are never put, so setting them changes nothing in the body.
        params.put("logo", logo);
        params.put("concept", concept);
        params.put("product", product);
        // Two keys differ from their field names: categoryId is sent as "category" and market as
        // "markets".
        params.put("category", categoryId);
        params.put("fundStage", fundStage);
        params.put("stage", stage);
        params.put("pbp", pbp);
        params.put("markets", market);
        params.put("residence", residence);
        params.put("pfund", pfund);
        return params;
    }
}
