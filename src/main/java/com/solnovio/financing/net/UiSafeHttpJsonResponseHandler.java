/*
 * Turns a successful response body into a Gson JsonElement and passes it to the subclass's
 * onSuccessJson. Decoding or parsing problems are reported through onFailure with status -1, and
 * the subclass never sees them.
 */
package com.solnovio.financing.net;

import android.content.Context;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * Json返回数据解析处理框架
 * 
 */
public abstract class UiSafeHttpJsonResponseHandler extends UiSafeHttpResponseHandler {
	
	public static final String TAG = UiSafeHttpJsonResponseHandler.class
			.getSimpleName();
	public UiSafeHttpJsonResponseHandler(Context context) {
		super(context);
	}
	public UiSafeHttpJsonResponseHandler(Context context, UiSafeHttpResponseHandler childHandler) {
		super(context, childHandler);
	}

	/**
	 * 处理返回成功的数据体，为json数据，传入到onSuccessJson继续处理
	 * 解码失败或内存不足时转为onFailure
	 */
	@Override
	public boolean onSuccess(final byte[] resBody) {
		try {
			// The body is always decoded as UTF-8, whatever charset the response headers name.
			String jsonString = new String(resBody,"UTF-8");
			JsonElement resJson = GSONUtil.getGsonParser().parse(jsonString);
			return onSuccessJson(resJson);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			onFailure(-1, "数据无法解析");
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			onFailure(-1, "数据无法解析,请重试");
		} catch (JsonParseException e) {
			e.printStackTrace();
			onFailure(-1, "数据无法解析");
		}
		// Reached only after a failure. Returning false lets handleMessage pass the raw body on to
		// the child handler, if one is set.
		return false;
	}
	/**
	 * 真正处理json格式的数据
	 * 返回false时，将交给子handler处理
	 * @param elem
	 * @return
	 */
	public abstract boolean onSuccessJson(JsonElement elem);

}
