/*
 * Describes a GET for one investor list: the list identifier becomes the last path segment, and
 * the filter fields become parameters. getCacheKey builds a key from the URL, the three filter
 * lists, the page and connected.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投资机构list请求
 */
public class ReqGetInvestorList extends BaseRequest {

    //ListId 根据其来获取对应的url地址 不对应地址则需要单独给出url地址 万不得已才用。
    public Const.Investors listId;

    public List<Long> cates;
    public List<String> fundStages;
    public List<Long> locations;
    public int level;
    public String geo;
    public int page;
    /**
     * connected starts at 0. It is both sent and part of the cache key.
     */
    public int connected = 0;

    @Override
    public int getMethod() {
        return Method.GET;
    }

    public String getUrl() {
        return super.getUrl() + "/investors_list/" + listId;
    }

    /**
     * The parts are joined with ":". level and geo are sent by getParams but left out of this key,
     * so two requests that differ only in them get the same key.
     */
    public String getCacheKey() {
        String key = getUrl() + ":" + RequestUtils.getArrayCacheKey(cates) + ":"
                + RequestUtils.getArrayCacheKey(fundStages)+ ":"
                + RequestUtils.getArrayCacheKey(locations)+ ":"
                + String.valueOf(page) + ":" + String.valueOf(connected);
        return key;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("cates", cates);
        params.put("fundStages", fundStages);
        params.put("locations", locations);
        params.put("level", level);
        params.put("geo", geo);
        params.put("page", page);
        params.put("connected", connected);
        return params;
    }
}
