/*
 * Static-resource GET for the specials data at a fixed path. The nested types match a reply
 * holding two lists of items, each with an id, a name and a logo.
 */
package com.solnovio.financing.net.request;

import java.util.List;
import java.util.Map;

public class ReqGetDataSpecials extends GetStaticResourceRequest {
	
	private ReqGetDataSpecials(String url, Map<String, Object> params)
	{
		super(url, params);
		
	}
	public ReqGetDataSpecials()
	{
		this("/api/data/specials", null);
	}

	public static class ResponseSpecials {
		public List<SpecialItem> specials;
		public List<SpecialItem> colleges;
	}

	public static class SpecialItem {
		public long id;
		public String name;
		public String logo;
	}
}
