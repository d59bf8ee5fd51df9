/*
 * Null-tolerant readers over org.json: each getter falls back to its default (null for objects, an
 * empty JSONArray for arrays) when the object is null, the key is absent or holds JSON null, or
 * the value has the wrong type, printing any JSONException instead of throwing it.
 */
package com.solnovio.financing.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * Returns null for text that is not a JSON object.
     */
    public static JSONObject getJSONObject(String json){
        JSONObject rtn = null;
        try {
            rtn = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtn;
    }

	public static int getInt(JSONObject json, String attri, int defValue) {
		int rtn = defValue;
		try {
			if (json != null && json.has(attri) && !json.isNull(attri)) {
				rtn = json.getInt(attri);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public static long getLong(JSONObject json, String attri, long defValue) {
		long rtn = defValue;
		try {
			if (json != null && json.has(attri) && !json.isNull(attri)) {
				rtn = json.getLong(attri);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public static boolean getBoolean(JSONObject json, String attri,
			boolean defValue) {
		boolean rtn = defValue;
		try {
			if (json != null && json.has(attri) && !json.isNull(attri)) {
				rtn = json.getBoolean(attri);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public static String getString(JSONObject json, String attri,
			String defValue) {
		String rtn = defValue;
		try {
			if (json != null && json.has(attri) && !json.isNull(attri)) {
				rtn = json.getString(attri);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public static double getDouble(JSONObject json, String attri,
			Double defValue) {
		// defValue is a boxed Double unboxed on the fallback paths, so it must be non-null
		// whenever the key can be missing.
		double rtn;
		try {
			if (json != null && json.has(attri) && !json.isNull(attri)) {
				rtn = json.getDouble(attri);
			} else {
				rtn = defValue;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rtn = defValue;
		}
		return rtn;
	}

	public static JSONObject getJSONObject(JSONObject json, String attri) {
		JSONObject rtn = null;
		try {
			// No isNull check here: a JSON null makes getJSONObject throw, which lands in the
			// catch and still yields null.
			if (json != null && json.has(attri)) {
				rtn = json.getJSONObject(attri);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public static JSONArray getJSONArray(JSONObject json, String attri) {
		JSONArray rtn = null;
		try {
			if (json != null && json.has(attri) && !json.isNull(attri)) {
				rtn = json.getJSONArray(attri);
			} else {
				// An empty array rather than null lets callers loop over the result without a null
				// check.
				rtn = new JSONArray();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rtn = new JSONArray();
		}
		return rtn;
	}
}
