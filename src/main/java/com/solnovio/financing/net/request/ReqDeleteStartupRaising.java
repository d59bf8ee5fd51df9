/*
 * DELETE request that removes the raising of the startup whose id is held in startId, with no
 * parameters.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

/*
	DELETE
	URL	/startups/{startup_id}/raising
*/


public class ReqDeleteStartupRaising extends BaseRequest{
	public long startId;

	@Override
	public String getUrl() {
		return super.getUrl() + "/startups/" +String.valueOf(startId) + "/raising";
	}

	@Override
	public int getMethod() {
		return Method.DELETE;
	}

	@Override
	public Map<String, Object> getParams() {
		return null;
	}

}
