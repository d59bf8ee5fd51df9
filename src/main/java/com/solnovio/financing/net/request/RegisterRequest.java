/*
 * POST registration request carrying the SMS verification result, profile fields, password, email
 * and device details as a flat parameter map. validate checks the required fields in order and
 * returns the first prompt that applies, or else the base class result.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends BaseRequest {
	//注册信息有：短信验证结果， 姓名， 头像， 密码， 邮箱,设备Id，设备名称，设备操作系统,PushId
	//trId,smsCode,name,photo,password,邮箱,deviceId,deviceName,deviceOs，pushId
	public String trId, smsCode, name, photo, password, email, deviceId,deviceName, deviceOs,pushId;

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public String getUrl() {
		return super.getUrl() + "/register";
	}

	/**
	 * 验证要注册的数据，包括短信验证结果，姓名，密码
	 */
	@Override
	public String validate() {

		// trId and smsCode are checked together, so a missing value in either one gives the same
		// SMS prompt.
		if (ValidateUtil.isEmpty(trId) || ValidateUtil.isEmpty(smsCode)) {
			return "短信验证出错了";
		} else if (ValidateUtil.isEmpty(name)) {
			return "请输入您的真实姓名";
		} else if (ValidateUtil.isEmpty(password)) {
			// This checks only that the password is non-empty. The prompt describes the expected
			// format, but the format itself is not tested here.
			return "请输入6-20位数字和字母的有效密码";
		}
		return super.validate();
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> params = null;
		int method = getMethod();
		// As in login, the map is built only for POST.
		switch (method) {
		case Method.POST:
			params = getHashParams();
			break;
		default:
		}
		return params;
	}

	private Map<String, Object> getHashParams() {
		// All ten fields are sent. photo, email, deviceName, deviceOs and pushId are not checked
		// by validate and may be null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("trId", trId);
		params.put("smsCode", smsCode);
		params.put("name", name);
		params.put("photo", photo);
		params.put("password", password);
		params.put("email", email);
		params.put("deviceId", deviceId);
		params.put("deviceName", deviceName);
		params.put("deviceOs", deviceOs);
		params.put("pushId", pushId);
		return params;
	}

}
