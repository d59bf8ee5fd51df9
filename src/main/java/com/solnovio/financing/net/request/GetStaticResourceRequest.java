/*
 * GET request for static resources. The address is built from the scheme, host and port of the
 * configured staticUrl, followed by the given path, and any path inside staticUrl is dropped.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.utils.ConfigUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * get 静态资源请求混合
 *
 * 静态请求使用配置中的staticUrl的协议、主机和端口作为头地址
 */
public class GetStaticResourceRequest extends BaseRequest {
	public String url;
	public Map<String, Object> params;
	
	public GetStaticResourceRequest(String url, Map<String, Object> params){
		this.url = url;
		this.params = params;
	}
	
	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public String getUrl() {
		String s = ConfigUtil.getStringConfig("staticUrl", null);
		try {
			URL u = new URL(s);
			if (u.getPort()  > 0)
				return u.getProtocol() + "://" + u.getHost() + ":" + u.getPort() + url;
			else 
				return u.getProtocol() + "://" + u.getHost() + url;
		} catch (MalformedURLException e) {
			// An unparsable staticUrl falls back to the normal base URL plus the same path.
			e.printStackTrace();
			return super.getUrl() + url;
		}

	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}
}
