/*
 * Builds the request for matched venture firms at "/vcfirms/matched". getParams turns the page and
 * filter groups into parameters, and getCacheKey adds the filters as JSON, so each page and filter
 * set gets its own key.
 */
package com.solnovio.financing.net.request;

import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.service.FilterService;
import com.solnovio.financing.utils.GSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqGetRecommendInvestorOrgs extends BaseRequest {

    public int page = 1;

    private List<FilterService.FilterGroup> filters;

    @Override
    public String getUrl() {
        return super.getUrl() + "/vcfirms/matched";
    }

    public String getCacheKey() {
        // No separator precedes the page, so page 3 gives "/vcfirms/matched3" before the filter
        // JSON is added.
        String cacheKey = "/vcfirms/matched" + String.valueOf(page);
        if (filters != null) {
            cacheKey += GSONUtil.getGsonInstence().toJson(filters);
        }
        return cacheKey;
    }

    public void setFilters(List<FilterService.FilterGroup> filters) {
        this.filters = filters;
    }

    public List<FilterService.FilterGroup> getFilters() {
        return filters;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("page", page);
        List<String> filterVals;
        if (filters != null && filters.size() != 0) {
            for (FilterService.FilterGroup group : filters) {
                // Groups with no options, or with a single empty-valued option, add no key to the
                // map.
                if ((group.options == null || group.options.size() == 0)
                        || (group.options.size() == 1 && "".equals(group.options.get(0).val))) {
                    continue;
                }
                filterVals = new ArrayList<>();
                // Empty values among several options are dropped, so "", "x" gives ["x"]. When two
                // groups share a key, only the later list remains.
                params.put(group.key, filterVals);
                for (FilterService.FilterItem item : group.options) {
                    if (!"".equals(item.val)) {
                        filterVals.add(item.val);
                    }
                }
            }
        }
        return params;
    }
}
