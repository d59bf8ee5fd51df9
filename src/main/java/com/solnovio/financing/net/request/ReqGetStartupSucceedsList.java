package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新成功案例
 */
public class ReqGetStartupSucceedsList extends BaseRequest {

    public List<Long> cates;
    public int page;    //分页默认为0

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/succeeds";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("cates", cates);
        params.put("page", page);
        return params;
    }

    /**
     * The key combines the URL with the cates selection and page, so each has its own cache entry.
     */
    public String getCacheKey() {
        return getUrl() + "?cates=" + cates + "&page=" + page;
    }
}
