/*
 * Base for JSON callbacks: onSuccess decodes the body as UTF-8, parses it and calls onSuccessJson,
 * turning any decode or parse error into a failure with code -1. onFailure may broadcast an
 * account reset and then lets the failure pass on.
 */
package com.solnovio.financing.net;

import android.content.Intent;

import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonElement;

/**
 * 不绑定界面的json回调：返回体按UTF-8解析成json交给onSuccessJson，返回false时交给下一级回调。
 * 无法解析时转为失败(-1)。
 */
public abstract class HttpJsonResponseHandler extends HttpResponseHandler {

    /**
     * Decides whether this handler may itself raise the account-reset broadcast on code 20104.
     */
    private final boolean hasChild;

    public HttpJsonResponseHandler() {
        hasChild = false;
    }

    public HttpJsonResponseHandler(IHttpResponseHandler child) {
        super(child);
        hasChild = child != null;
    }

    @Override
    public boolean onSuccess(byte[] resBody) {
        JsonElement json;
        try {
            // A null body also throws here and is reported the same way as unparsable data.
            json = GSONUtil.getGsonParser().parse(new String(resBody, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            trigFailure(-1, "数据无法解析");
            // Returning true keeps the unparsed response from going on to the next handler.
            return true;
        }
        return onSuccessJson(json);
    }

    public abstract boolean onSuccessJson(JsonElement json);

    /**
     * token过期(20104)且没有下一级界面回调处理时，发出重置帐号的广播，由当前界面提示并重新登录。
     */
    @Override
    public boolean onFailure(int statusCode, String errorInfo) {
        if (statusCode == 20104 && !hasChild && AccountService.getInstance().isAuthed()) {
            getContext().sendBroadcast(new Intent(AccountService.ACTION_RESET_ACCOUNT));
        }
        return false;
    }
}
