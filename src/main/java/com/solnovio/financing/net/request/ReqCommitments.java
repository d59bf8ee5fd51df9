/*
 * POST request that submits an investment commitment for a startup's raising. Ids, amount, share,
 * note, terms and the two flags are sent as one parameter map.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqCommitments extends BaseRequest {
	// {"startupId":0,"raisingId":"","amount":0,"share":0,"note":"","acceptAny":false,"leader":false,"clause":""}
	public long startupId;
	public String raisingId;
	public int amount;
	public float share;
	public String note;
	public boolean acceptAny;
	public boolean leader;
	public String clause;

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public String getUrl() {
		return super.getUrl() + "/commitments";
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// Primitive fields are boxed, so unset numbers go as 0 and unset flags as false, while
		// unset strings go as null.
		params.put("startupId", startupId);
        params.put("raisingId", raisingId);
        params.put("amount", amount);
        params.put("share", share);
        params.put("note", note);
        params.put("acceptAny", acceptAny);
        params.put("leader", leader);
        params.put("clause", clause);
		return params;
	}

}
