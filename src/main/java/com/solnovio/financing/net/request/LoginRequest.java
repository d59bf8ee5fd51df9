/*
 * POST login request whose fields are sent as a flat parameter map. validate checks account,
 * password and device id in that order and returns the first prompt that applies, or else the base
 * class result.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录网络请求
 */
public class LoginRequest extends BaseRequest {
	public String countryCode, account, type, password, deviceId, pushId;

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public String getUrl() {
		return super.getUrl() + "/login";
	}

	@Override
	public String validate() {
		// Only the first missing field is reported. For example, an empty account and an empty
		// password yield only the account prompt.
		if (ValidateUtil.isEmpty(account)) {
			return "请输入账户名";
		} else if (ValidateUtil.isEmpty(password)) {
			return "请输入密码";
		} else if (ValidateUtil.isEmpty(deviceId)) {
			return "不能识别您的设备";
		}
		return super.validate();
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> params = null;
		int method = getMethod();
		// The map is built only for POST, which getMethod always returns. Any other method would
		// give null parameters.
		switch (method) {
		case Method.POST:
			params = getHashParams();
			break;
		default:
		}
		return params;
	}

	private Map<String, Object> getHashParams() {
		// Every field is put even when null. countryCode, type and pushId are not checked by
		// validate.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("countryCode", countryCode);
		params.put("account", account);
		params.put("type", type);
		params.put("password", password);
		params.put("deviceId", deviceId);
		params.put("pushId", pushId);
		return params;
	}
}
