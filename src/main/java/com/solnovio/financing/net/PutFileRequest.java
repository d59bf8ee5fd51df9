/*
 * Uploads one local file as the raw body of an HTTP PUT with Volley and hands the response text to
 * a listener. The constructor wraps the file in a FileEntity typed by the MIME type that FileUtils
 * derives from its path. getBodyContentType and getBody both read that one entity, so the header
 * and the bytes come from the same source. The reply is decoded with the charset named in the
 * response headers, and the text goes to mListener.
 */
package com.solnovio.financing.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solnovio.financing.utils.FileUtils;
import com.solnovio.financing.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.FileEntity;

/**
 * PUT文件请求，请求体为文件内容，返回结果为字符串
 */
public class PutFileRequest extends Request<String> {
	private static final String TAG = "PutFileRequest";
	/**
	 * Receives the decoded reply text. Errors go to the error listener passed to the superclass.
	 */
	private final Response.Listener<String> mListener;
	/**
	 * Assigned only by buildEntity, and only when the file is non-null and exists.
	 */
	private FileEntity reqEntity;
	private File mUploadFile;

	public PutFileRequest(String url, File uploadFile, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.PUT, url, errorListener);
		this.mListener = listener;
		mUploadFile = uploadFile;
		buildEntity();
	}

	private void buildEntity() {
		// The MIME type is looked up from the absolute path, so the entity's Content-Type depends
		// on the file's name.
		if(mUploadFile != null && mUploadFile.exists()){
			String filePath = mUploadFile.getAbsolutePath();
			reqEntity = new FileEntity(mUploadFile, FileUtils.getFileMineType(filePath));
		}
	}

	@Override
	public String getBodyContentType() {
		// Sends the MIME type chosen in buildEntity as the request's Content-Type header.
		return reqEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole file is read into memory as the request body. If writing fails, the request
		// fails rather than sending a partial body.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			reqEntity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		try {
			// The charset comes from the Content-Type header, and HttpHeaderParser falls back to
			// ISO-8859-1 when the header names none.
			jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.d(TAG, ">>>>>>>> jsonString:" + jsonString);
			// The cache entry is built from the response headers, so Volley can cache the reply by
			// its usual header rules.
			return (Response<String>) Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know becomes a ParseError, which goes to the
			// error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
