/*
 * DELETE request that removes one media item of a startup. Both ids go into the path, and no
 * parameters are sent.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

/*
	DELETE
	URL	/startups/{startup_id}/media/{mediaId}
*/


public class ReqDeleteMedia extends BaseRequest{
	public long startupId;
	public long mediaId;

	@Override
	public String getUrl() {
		// For example, startupId 3 and mediaId 9 give the base URL + "/startups/3/media/9".
		return super.getUrl() + "/startups/" +String.valueOf(startupId) + "/media/" + String.valueOf(mediaId);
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
