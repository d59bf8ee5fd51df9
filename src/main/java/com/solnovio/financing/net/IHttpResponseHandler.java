/*
 * Contract for chained network callbacks. Network code calls the trig methods as entry points, and
 * each on hook returns true to consume an event or false to let the next handler see it.
 */
package com.solnovio.financing.net;

import android.content.Context;

import com.solnovio.financing.net.response.Response;

/**
 * 网络请求的通用回调接口
 */
public interface IHttpResponseHandler {
    public static final int STA_ON_START = 1, STA_ON_SUCCESS = 2, STA_ON_FAILURE = 3, STA_ON_PROGRESS = 4;

    public static final int ERR_USER_CANCELED = -10;// 由于用户取消，而无法获取HTTP返回的错误码

    public Context getContext();

    public void setResponse(Response res);

    public Response getResponse();

    public void cancelTask();

    public boolean isCanceled();

    public void trigStart();

    public void trigSuccess(byte[] resBody);

    public void trigFailure(int statusCode, String errorInfo);

    /**
     * downloadFile passes the bytes done so far, the total length and the latest chunk; uploads
     * pass null for the chunk.
     */
    public void trigProgress(Long progress, Long max, byte[] current);

    public boolean onStart();

    public boolean onSuccess(byte[] res);

    public boolean onFailure(int statusCode, String errorInfo);

    public boolean onProgress(long progress, long max);

    public boolean onProcessData(byte[] data);
}
