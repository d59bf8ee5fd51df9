/*
 * Base callback for network requests that forms a chain: each trig method runs this handler's
 * matching on hook and, when that hook returns false, passes the same event to the optional
 * child's trig method. Cancelling sets a flag. After that, success events are dropped, but failure
 * events still pass. The last Response given to setResponse is kept for hooks to read. getContext
 * always returns the application instance, not an activity.
 */
package com.solnovio.financing.net;

import android.content.Context;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.net.response.Response;

/**
 * 网络请求的通用回调父类，回调返回true时不再传递给下一级回调。
 */
public abstract class HttpResponseHandler implements IHttpResponseHandler {

    private Response response;

    /**
     * Set only by cancelTask and never cleared, so a handler cannot be reused after it is
     * cancelled.
     */
    private boolean isCanceled;

    private IHttpResponseHandler child;

    public HttpResponseHandler() {

    }

    /**
     * @param child 下一级的回调方法实现
     */
    public HttpResponseHandler(IHttpResponseHandler child) {
        this.child = child;
    }

    public Context getContext() {
        return SolnoVioApplication.getInstance();
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public void cancelTask() {
        // The flag is set before the failure fires, so hooks that check isCanceled during
        // onFailure already see true.
        isCanceled = true;
        trigFailure(ERR_USER_CANCELED, "已取消");
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void trigStart() {
        if (!onStart()) {
            if (child != null) {
                child.trigStart();
            }
        }
    }

    public void trigSuccess(byte[] resBody) {
        // Once cancelled, a late success is dropped entirely, and neither this handler nor its
        // child sees it.
        if (!isCanceled) {
            if (!onSuccess(resBody)) {
                if (child != null) {
                    child.trigSuccess(resBody);
                }
            }
        }
    }

    public void trigFailure(int statusCode, String errorInfo) {
        if (!onFailure(statusCode, errorInfo)) {
            if (child != null) {
                child.trigFailure(statusCode, errorInfo);
            }
        }
    }

    public void trigProgress(Long current, Long total, byte[] data) {
        // The progress hook's result only controls forwarding. onProcessData runs for every
        // non-null chunk even when onProgress consumes the event, and its return value is ignored.
        boolean r = onProgress(current, total);
        if (data != null) {
            onProcessData(data);
        }
        if (!r) {
            if (child != null) {
                child.trigProgress(current, total, data);
            }
        }
    }

    public boolean onStart() {
        // Unless overridden, the child decides whether the start is consumed: true from the
        // child's onStart stops trigStart from forwarding.
        return child != null ? child.onStart() : false;
    }

    public boolean onFailure(int statusCode, String errorInfo) {
        return false;
    }

    public boolean onProgress(long current, long total) {
        return false;
    }

    public boolean onProcessData(byte[] data) {
        return false;
    }
}
