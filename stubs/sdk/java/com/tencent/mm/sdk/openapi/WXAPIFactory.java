// Stand-in for the WeChat SDK (com.tencent.mm.sdk). There is no WeChat app here; the stand-in
// plays its part: it accepts every request of a registered app and answers, as WeChat does, by
// starting the app's callback screen <package>.wxapi.WXEntryActivity with the answer in the intent.
// A sign-in is granted with a fresh authorisation code "<user>.<nonce>", where <user> is the WeChat
// user signed in on this device (made on first use and kept, so every sign-in names the same user);
// a share succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private static final String TYPE = "wx_type", ERR_CODE = "wx_errCode", CODE = "wx_code",
                STATE = "wx_state";
        private final Context context;
        private String appId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null) {
                return false;
            }
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(TYPE, req.getType());
            answer.putExtra(ERR_CODE, 0);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(CODE, user() + "." + UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra(STATE, ((SendAuth.Req) req).state);
            }
            context.startActivity(answer);
            return true;
        }

        private String user() {
            SharedPreferences prefs = context.getSharedPreferences("wechat", Context.MODE_PRIVATE);
            String user = prefs.getString("user", null);
            if (user == null) {
                user = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                prefs.edit().putString("user", user).apply();
            }
            return user;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra(TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    auth.state = intent.getStringExtra(STATE);
                    resp = auth;
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
