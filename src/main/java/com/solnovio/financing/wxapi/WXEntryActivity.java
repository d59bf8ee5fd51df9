/*
 * `onCreate` passes the launch intent to the WeChat API's `handleIntent`, which calls back `onReq`
 * or `onResp` on this activity. Every path ends in `finish`, so the screen never stays open. Only
 * an auth response leads to a broadcast.
 */
package com.solnovio.financing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnovio.financing.service.WeChatService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面：微信按约定启动 <包名>.wxapi.WXEntryActivity 返回登录或分享的结果。
 * 登录结果以请求的state为action广播出去（LoginFragment、MyInfoActivity在等），附带errCode和code；
 * 只有持有签名级权限PERMISSION_WECHAT_AUTH的应用（即本应用）能发送和接收。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String PERMISSION_WECHAT_AUTH = "com.solnovio.financing.permission.WECHAT_AUTH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `handleIntent` returns false when the intent is not one it can handle; the activity then
        // closes at once, with no callback.
        if (!WeChatService.getInstance().getWxapi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // The login request's `state` becomes the broadcast action, so only a receiver
            // registered for that state gets this result.
            Intent intent = new Intent(authResp.state);
            // Setting the package limits delivery to this app, on top of the permission required
            // to receive it.
            intent.setPackage(getPackageName());
            intent.putExtra("errCode", resp.errCode);
            intent.putExtra("code", authResp.code);
            sendBroadcast(intent, PERMISSION_WECHAT_AUTH);
        }
        // Responses other than auth, such as share results, close the activity without a
        // broadcast.
        finish();
    }
}
