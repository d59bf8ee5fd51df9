/*
 * Builds a search at "/search/match" from a keyword and four flags that choose which kinds of
 * result to include. The HTTP method is left to the base class.
 */
package com.solnovio.financing.net.request;

import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqSearchMatch extends BaseRequest {

    public String  keyword;
    public boolean includeStartups;
    public boolean includeUsers;
    public boolean includeTags ;
    public boolean forRoles;

    @Override
    public String getUrl() {
        return super.getUrl() + "/search/match";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        // The booleans default to false, so each flag that is not set is put as false.
        params.put("includeStartups", includeStartups);
        params.put("includeUsers", includeUsers);
        params.put("includeTags", includeTags);
        params.put("forRoles", forRoles);
        return params;
    }
}
