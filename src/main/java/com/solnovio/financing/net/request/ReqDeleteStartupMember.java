/*
 * DELETE request that removes one startup member role, identified by the role id in the path, with
 * no parameters.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

/*
	DELETE
	URL	/roles/{role_id}
*/


public class ReqDeleteStartupMember extends BaseRequest{
	public long roleId;

	@Override
	public String getUrl() {
		return super.getUrl() + "/roles/" + String.valueOf(roleId);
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
