/*
 * Holds the filter option groups used for user filter selection and starts a network request to
 * fetch them. loadFilter sends ReqGetFilters only while filterOptions is null and passes the
 * response to the caller's handler; nothing here assigns filterOptions, so the caller must store
 * the result through setFilterOptions.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.solnovio.financing.net.IHttpResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.ReqGetFilters;
import com.solnovio.financing.utils.Log;

import java.util.List;

public class FilterService {
	// 筛选项, 用于用户筛选项选择.
	private FilterOptions filterOptions;

	private static FilterService instance;

	public static FilterService getInstance() {
		if (instance == null) {
			instance = new FilterService();
		}
		return instance;
	}

	public FilterOptions getFilterOptions() {
		return filterOptions;
	}

	public void setFilterOptions(FilterOptions filterOptions) {
		this.filterOptions = filterOptions;
	}

	public void loadFilter(Context ctx, IHttpResponseHandler handler) {
		// Once options are set, this only logs a warning and never calls the handler, so callers
		// must read getFilterOptions instead of waiting for a callback.
		if (filterOptions != null) {
			Log.w("FilterService", "filter options has loaded, should try to fetch it by filterOptions property");
		} else {
			ReqGetFilters req = new ReqGetFilters();
			NetworkManager.startQuery(req, handler);
		}
	}

	public static class FilterOptions {
		public List<FilterGroup> startup;
		public List<FilterGroup> user;
		public List<FilterGroup> incubator;
	}

	public static class FilterGroup {
		public String key;
		public String label;
		public List<FilterItem> options;
	}

	public static class FilterItem {
		public String label;
		public String val;
	}
}
