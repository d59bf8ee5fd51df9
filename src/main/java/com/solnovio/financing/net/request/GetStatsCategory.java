/*
 * GET request for category statistics at "/stats/category" under the base URL, with no parameters
 * of its own.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

public class GetStatsCategory extends BaseRequest {

    @Override
    public String getUrl() {
        return super.getUrl() + "/stats/category";
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
