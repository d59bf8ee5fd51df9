/*
 * Incubator list request that queries by fixed fields: residence ids, free, invest and open
 * values, a geo value with a distance, and the page number.
 */
package com.solnovio.financing.net.request;

import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqGetIncubatorsByField extends BaseRequest {
	public List<Long> residences;
	public Integer free;
	public Integer invest;
	public Integer open;
	public String geo;
	public Integer distance;
	public int page;

	@Override
	public String getUrl() {
		return super.getUrl() + "/incubators";
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Boxed fields stay null until set and are put into the map anyway. The list goes under
		// the singular key "residence".
		params.put("residence", residences);
        params.put("free", free);
        params.put("invest", invest);
        params.put("open", open);
        params.put("geo", geo);
        params.put("distance", distance);
        params.put("page", page);
		return params;
	}
}
