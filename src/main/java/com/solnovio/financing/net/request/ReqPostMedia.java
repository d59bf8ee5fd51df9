/*
 * Posts one media item for a startup, with the startup id in the path and the media's scope, type
 * and link in the body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建相关消息
 */
public class ReqPostMedia extends BaseRequest{

    public long startupId;
    public Media media;

    @Override
    public String getUrl() {
        return super.getUrl() + "/startups/" + String.valueOf(startupId) + "/media";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, Object> getParams() {

        HashMap<String, Object> params = new HashMap<>();

        // media must be set before this runs, or reading its fields throws NullPointerException.
        params.put("mediaScope", media.scope);
        params.put("mediaType", media.type);
        params.put("link", media.link);
        return params;
    }
}
