/*
 * Incubator list request that turns the selected filter groups into parameters and builds a cache
 * key from the page and the filters. Each usable group's key maps to the list of its non-empty
 * option values, alongside the page number.
 */
package com.solnovio.financing.net.request;

import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.service.FilterService;
import com.solnovio.financing.utils.GSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqGetIncubators extends BaseRequest {
    public int page;
    private List<FilterService.FilterGroup> filters;

    @Override
    public String getUrl() {
        return super.getUrl() + "/incubators";
    }

    public String getCacheKey() {
        // The key joins the path, the page and the filters' JSON. For example, page 2 with no
        // filters gives "/incubators2", and different filter choices give different keys.
        String key = "/incubators" + String.valueOf(page);
        if (filters != null) {
            key += GSONUtil.getGsonInstence().toJson(filters);
        }
        return key;

    }

    public void setFilters(List<FilterService.FilterGroup> filters) {
        this.filters = filters;
    }

    public List<FilterService.FilterGroup> getFilters() {
        return filters;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        if (filters == null || filters.size() == 0) {
            // do nothing
        } else {
            for (FilterService.FilterGroup group : filters) {
                // A group is skipped when it has no options, or when its single option has an
                // empty value, so such a group adds no parameter.
                if (group.options == null || group.options.size() == 0
                        || (group.options.size() == 1 && "".equals(group.options.get(0).val))) {
                    continue;
                }
                List<String> items = new ArrayList<String>();
                // The list is put into the map before it is filled, and the map holds that same
                // list, so the later adds appear in it. A group with several options, some of them
                // empty, sends only the non-empty values.
                params.put(group.key, items);
                for (FilterService.FilterItem option : group.options) {
                    if ("".equals(option.val)) {
                        continue;
                    }
                    items.add(option.val);
                }
            }
        }
        return params;
    }
}
