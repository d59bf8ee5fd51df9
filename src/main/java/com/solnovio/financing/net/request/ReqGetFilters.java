/*
 * Static-resource GET for the filters JSON file, with no parameters.
 */
package com.solnovio.financing.net.request;

public class ReqGetFilters extends GetStaticResourceRequest {
    public ReqGetFilters() {
        super("/static/filters.json", null);
    }
}
