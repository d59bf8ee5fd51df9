/*
 * Generic GET request whose path and parameters are supplied by the caller. The path is appended
 * to the base URL, and the parameter map is returned as given.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

/**
 * get 请求混合
 *
 */
public class GetRequest extends BaseRequest {
	public String url;
	public Map<String, Object> params;
	
	public GetRequest(String url, Map<String, Object> params){
		this.url = url;
		this.params = params;
	}
	
	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public String getUrl() {
		// For example, url "/stats" yields the base URL followed by "/stats".
		return super.getUrl() + url;
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}
}
