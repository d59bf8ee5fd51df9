/*
 * GET request to "/my/lastCommitment" that passes the startup id and raising id as parameters
 * rather than in the path.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqGetFundRecord extends BaseRequest {
	public String raisingId;
	public long startupId;
	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public String getUrl() {
		return super.getUrl() + "/my/lastCommitment";
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("startupId", startupId);
		params.put("raisingId", raisingId);
		return params;
	}
}
