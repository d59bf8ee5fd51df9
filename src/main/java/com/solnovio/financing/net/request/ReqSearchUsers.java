/*
 * Describes a paged GET search of users at "/search/users", sending keyword and page.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import android.support.v4.util.ArrayMap;

import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

public class ReqSearchUsers extends BaseRequest {

    public String keyword;
    public int page;
    @Override
    public int getMethod() {
        return Method.GET;
    }

    public String getUrl() {
        return super.getUrl() + "/search/users";
    }

    @Override
    public Map<String, Object> getParams() {
        // The two-entry map is an ArrayMap. A null keyword is put as null, and an unset page as 0.
        Map<String, Object> params = new ArrayMap<>();
        params.put("keyword", keyword);
        params.put("page", page);
        return params;
    }
}
