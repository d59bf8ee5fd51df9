/*
 * Mutable holder for one raw result. Only data has a getter, so the status code and headers can be
 * set but not read back through this class.
 */
package com.solnovio.financing.net.response;

import java.util.Map;

/**
 * 一次请求的原始返回：状态码、headers和返回体。
 */
public class Response {
    private int statusCode;
    private Map<String, String> headers;
    private byte[] data;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
