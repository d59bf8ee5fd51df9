/*
 * Holds a table of enumeration constants loaded from JSON and answers lookups against it. init
 * starts a request whose handler fills constantMap, first from a cached or bundled copy and later
 * from the network. getStringByKey returns one entry as JSON text, and getListByKey parses an
 * entry holding an object into ordered EnumBean pairs; before the map is filled, lookups give null
 * or an empty list.
 */
package com.solnovio.financing.utils;

import android.content.Context;

import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class EnumsUtils {
	public static Context appContext = null;
	private static JsonObject jsonObject = null;
	private static Map<String, Object> constantMap;

	/**
	 * Must run before any lookup; only the application context is kept in the static field.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
		updateConstant();
	}

	/**
	 * Values are JsonElements, so a nested object comes back as its JSON text, ready for
	 * getListByKey to parse.
	 */
	public static String getStringByKey(String key) {
		if (constantMap != null && constantMap.containsKey(key))
			return constantMap.get(key).toString();
		else
			return null;
	}

	public static ArrayList<EnumBean> getListByKey(String key) {
		String value = getStringByKey(key);
		JsonObject json = null;
		ArrayList<EnumBean> list = null;
		// A missing key leaves value null and toString throws; the catch turns that, and any entry
		// not made of primitive values, into an empty list.
		try {
			json = GSONUtil.getGsonParser().parse(value.toString())
					.getAsJsonObject();
			list = new ArrayList<EnumBean>();
			for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
				String entryKey = entry.getKey();
				JsonElement entryValue = entry.getValue();
				EnumBean bean = new EnumBean(entryKey, entryValue.getAsString());
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<EnumBean>();
		}
		return list;
	}

	private static void updateConstant() {
		NetworkManager
				.startQuery(
						new GetStaticResourceRequest(
								"/static/enums.json", null),
						new CacheJsonResponseHandler(appContext,
								"static/enums.json") {
							@Override
							public boolean onStart() {
								boolean ret = super.onStart();
								// Without a cached copy, the bundled asset goes through
								// onSuccessJson so lookups work before the network answers.
								if (!hasCacheValue()) {
									// load from assets
									onSuccessJson(AssetUtils.readAsJsonElement(
											context, "data/constant.json"),
											true);
								}
								return ret;
							}

							@Override
							public boolean onSuccessJson(JsonElement response,
									boolean fromCache) {
								if (!response.isJsonNull()
										&& response.isJsonObject()) {
									try {
										EnumsUtils.jsonObject = GSONUtil.getGsonParser()
												.parse(response.toString())
												.getAsJsonObject();
										// Rebuilt whole on each object response, keeping the
										// document's key order; non-object responses leave the old
										// map in place.
										constantMap = new LinkedHashMap<String, Object>();
										for (Map.Entry<String, JsonElement> entry : EnumsUtils.jsonObject
												.entrySet()) {
											String entryKey = entry.getKey();
											JsonElement entryValue = entry.getValue();
											constantMap.put(entryKey, entryValue);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								return false;
							}
						});
	}

	/**
	 * Finds item key inside the group named value: for a group {"1":"Seed","2":"A"},
	 * getStringByKey("2", group) returns "A"; an unknown group or item gives null.
	 */
	public static String getStringByKey(String key, String value) {
		ArrayList<EnumBean> list = getListByKey(value);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			int i = 0;
			for (int m = list.size(); i < m; i++) {
				if (((EnumBean) list.get(i)).key.equals(key))
					return ((EnumBean) list.get(i)).value;
			}
			return null;
		}
	}

	/**
	 * Same lookup as getStringByKey(key, "FundStage").
	 */
	public static String getValueFromFundStage(String key) {
		ArrayList<EnumBean> list = getListByKey("FundStage");
		if (list == null || list.size() == 0) {
			return null;
		} else {
			int i = 0;
			for (int m = list.size(); i < m; i++) {
				if (((EnumBean) list.get(i)).key.equals(key))
					return ((EnumBean) list.get(i)).value;
			}
			return null;
		}
	}

	/**
	 * Same result as getListByKey("FundStage").
	 */
	public static ArrayList<EnumBean> getFundStageList() {
		String value = getStringByKey("FundStage");
		JsonObject json = null;
		ArrayList<EnumBean> list = null;
		try {
			json = GSONUtil.getGsonParser().parse(value.toString())
					.getAsJsonObject();
			list = new ArrayList<EnumBean>();
			for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
				String entryKey = entry.getKey();
				JsonElement entryValue = entry.getValue();
				EnumBean bean = new EnumBean(entryKey, entryValue.getAsString());
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<EnumBean>();
		}

		return list;
	}
}
