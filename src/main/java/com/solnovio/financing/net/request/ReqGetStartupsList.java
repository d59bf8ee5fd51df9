/*
 * Describes a GET for one startup list, with the list identifier as the last path segment and the
 * filters, page and since as parameters. getCacheKey names a result page by the URL, three filter
 * lists and the page. clone returns a copy whose lists can be changed without touching this
 * request.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.utils.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创业公司list请求
 */
public class ReqGetStartupsList extends BaseRequest {

    //ListId 根据其来获取对应的url地址 不对应地址则需要单独给出url地址 万不得已才用。
    public Const.Startups listId;

    public List<Long> cates;
    public List<String> fundStages;
    public List<Long> residences;
    public String geo;
    public int page;    //分页默认为0
    public long since;  //某些列表请求需要传入上次请求获得的 以前时间
    /**
     * isFilterByPrefer is neither sent nor part of the cache key; clone is the only shown code
     * that reads it.
     */
    public boolean isFilterByPrefer;

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        // listId is concatenated as its string form, so an unset listId puts "null" in the path.
        return super.getUrl() + "/startups_list/" + listId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("cates", cates);
        params.put("fundStages", fundStages);
        params.put("residences", residences);
        params.put("geo", geo);
        params.put("page", page);
        params.put("since", since);
        return params;
    }

    /**
     * geo and since are sent but are not part of the key, so requests that differ only in them
     * share a key.
     */
    public String getCacheKey() {
        String key = getUrl() + ":"
                + RequestUtils.getArrayCacheKey(cates) + ":"
                + RequestUtils.getArrayCacheKey(fundStages)+ ":"
                + RequestUtils.getArrayCacheKey(residences)+ ":"
                + String.valueOf(page);
        return key;
    }

    @Override
    public ReqGetStartupsList clone() {
        // Each non-null list is copied into a new ArrayList, and null lists stay null in the
        // clone. listId and geo are shared references.
        ReqGetStartupsList clone = new ReqGetStartupsList();
        clone.listId = listId;
        if (cates != null) {
            clone.cates = new ArrayList<>();
            clone.cates.addAll(cates);
        }
        if (fundStages != null) {
            clone.fundStages = new ArrayList<>();
            clone.fundStages.addAll(fundStages);
        }
        if (residences != null) {
            clone.residences = new ArrayList<>();
            clone.residences.addAll(residences);
        }
        clone.geo = geo;
        clone.page = page;
        clone.since = since;
        clone.isFilterByPrefer = isFilterByPrefer;
        return clone;
    }
}
