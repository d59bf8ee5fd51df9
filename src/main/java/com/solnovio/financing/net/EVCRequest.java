/*
 * Adapts an IRequest to a Volley request that returns raw bytes. The public constructor collects
 * the request's params plus access_token once. That same map feeds buildUrl for GET and DELETE and
 * getBody for the other methods, both through encodeForm. Responses go unchanged to the listener,
 * leaving JSON parsing to the handlers.
 */
package com.solnovio.financing.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solnovio.financing.utils.GSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把IRequest转成Volley请求，返回原始字节。参数加上access_token；GET、DELETE的参数放在查询串中，
 * 其他方法以表单提交。null值不发送，枚举发送其名字，列表和对象发送json文本。
 * 不用Volley的缓存（应用有自己的缓存），不自动重试（避免POST重复提交）。
 */
public class EVCRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    protected final Map<String, Object> params;

    public EVCRequest(IRequest request, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        // The private constructor exists because super must come first, so the params are built in
        // a static helper and passed along, used for the URL and stored for getBody.
        this(request, collectParams(request), listener, errorListener);
    }

    private EVCRequest(IRequest request, Map<String, Object> params, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        super(request.getMethod(), buildUrl(request, params), errorListener);
        this.listener = listener;
        this.params = params;
        setShouldCache(false);
        // Sets a 15000 ms timeout, zero retries and a backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
    }

    private static Map<String, Object> collectParams(IRequest request) {
        // Works on a fresh copy, so adding access_token never changes the map the request
        // returned. A null params map yields just the token, or an empty map when no token is
        // stored.
        Map<String, Object> params = new HashMap<String, Object>();
        if (request.getParams() != null) {
            params.putAll(request.getParams());
        }
        BaseRequest.fillAccessTokenParams(params);
        return params;
    }

    protected static boolean hasBody(int method) {
        return method != Method.GET && method != Method.DELETE;
    }

    private static String buildUrl(IRequest request, Map<String, Object> params) {
        String url = request.getUrl();
        if (hasBody(request.getMethod())) {
            return url;
        }
        String query = encodeForm(params);
        // For DELETE on /follows with entityType and entityId, the URL gains
        // "?entityType=...&entityId=...&access_token=..." in HashMap order, joined with "&"
        // instead if the URL already has a "?". An empty query leaves the URL unchanged.
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    protected static String encodeForm(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object val = entry.getValue();
                if (val == null) {
                    continue;
                }
                String s;
                // Enums are sent by name, while lists, maps and arrays go as JSON text: a list [3,
                // 5] becomes "[3,5]", then "%5B3%2C5%5D" after URL encoding.
                if (val instanceof Enum) {
                    s = ((Enum<?>) val).name();
                } else if (val instanceof List || val instanceof Map || val.getClass().isArray()) {
                    s = GSONUtil.getGsonInstence().toJson(val);
                } else {
                    s = String.valueOf(val);
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(s, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset every Java platform must support, so this branch is not
            // expected to run.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        // GET and DELETE return no body because their params are already in the URL.
        if (!hasBody(getMethod())) {
            return null;
        }
        try {
            return encodeForm(params).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
