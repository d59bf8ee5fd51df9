/*
 * GET request for the funding records of one raising of a startup. Both ids go into the path, and
 * no parameters are sent.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

public class GetFundRecordReq extends BaseRequest {
	public String raisingId;
	public long startupId;

	@Override
	public String getUrl() {
		// For example, startupId 7 and raisingId "r1" give the base URL +
		// "/startups/7/raisings/r1/records".
		return super.getUrl() + "/startups/" + startupId + "/raisings/" + raisingId + "/records";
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
