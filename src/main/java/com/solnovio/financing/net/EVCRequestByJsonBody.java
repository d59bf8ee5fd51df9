/*
 * Same request as EVCRequest, except that methods with a body send the collected params map,
 * access_token included, as one JSON object. GET and DELETE still put their params in the query
 * string through the inherited URL building.
 */
package com.solnovio.financing.net;

import com.android.volley.Response;
import com.solnovio.financing.utils.GSONUtil;

import java.io.UnsupportedEncodingException;

/**
 * 与EVCRequest相同，但有请求体的方法把参数（含access_token）作为json发送。
 */
public class EVCRequestByJsonBody extends EVCRequest {

    public EVCRequestByJsonBody(IRequest request, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        super(request, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        if (!hasBody(getMethod())) {
            return null;
        }
        try {
            // Lists are serialized here as JSON arrays inside the object, not as the URL-encoded
            // text that form encoding produces.
            return GSONUtil.getGsonInstence().toJson(params).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
