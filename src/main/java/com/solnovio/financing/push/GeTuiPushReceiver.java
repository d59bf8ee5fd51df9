/*
 * Broadcast receiver that acts on the integer "action" extra. A payload push is acknowledged to
 * the push SDK and shown as a notification, but only when a user is signed in. A client id
 * delivery is stored and bound to the account through AccountService. Action 100001 clears IM
 * notifications through PushService. Intents without extras, and unknown actions, are ignored.
 */
package com.solnovio.financing.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.PushService;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.NotificationUtils;
import com.igexin.sdk.PushManager;
import com.tencent.stat.StatService;

public class GeTuiPushReceiver extends BroadcastReceiver {

    public static final String TAG = "GeTuiPushReceiver";
    /**
     * Action value handled below that clears pushed IM notifications. It must differ from the
     * other case values so the switch stays unambiguous.
     */
    public static final int PUSH_ACTION_CONS_CLEAE_NOTIF = 100001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            switch (bundle.getInt("action")) {
                case 10001:
                    String errorMsg = "received a notification push message, ";
                    // Without an access token, the message is reported to StatService as an error
                    // and dropped. No feedback is sent and no notification is shown.
                    if(!AccountService.getInstance().isAuthed()) {
                        errorMsg += "but there is no user has login";
                        StatService.reportError(context, errorMsg);
                        break;
                    }

                    // 获取透传（payload）数据
                    byte[] payload = bundle.getByteArray("payload");

                    // 第三方回执调用接口
                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");
                    // Reports receipt of the message, identified by taskid and messageid, back to
                    // the push SDK. The result is only logged and does not stop the notification
                    // from being shown.
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid,
                            messageid,
                            90001);
                    Log.d(TAG, "第三方回执接口调用" + (result ? "成功" : "失败"));

                    if (payload != null) {
                        // The payload bytes are decoded with the platform default charset before
                        // they are shown.
                        String data = new String(payload);
                        Log.d(TAG, "Got Payload:" + data);
                        NotificationUtils.showNotification(context, data);
                    }
                    break;

                case 10002:
                    // 获取ClientID(CID)
                    String cid = bundle.getString("clientid");

                    // A missing or empty id is skipped, so setPushId never overwrites the stored
                    // push id with nothing.
                    if (cid != null && cid.length() > 0) {
                        // 向推送服务器注册设备id
                        AccountService.getInstance().setPushId(context, cid);
                    }
                    break;

                case PUSH_ACTION_CONS_CLEAE_NOTIF: {
                    PushService.getInstance().clearPushImNotifications(context);
                    break;
                }

               default:
                    break;
            }
        }
    }
}
