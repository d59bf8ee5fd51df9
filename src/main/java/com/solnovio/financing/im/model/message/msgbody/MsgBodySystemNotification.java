/*
 * A system notification body carrying the notice text, with content type "notification/system".
 */
package com.solnovio.financing.im.model.message.msgbody;

import com.solnovio.financing.model.message.MsgBody;

/**
 * 系统通知消息体 (notification element): the notice text.
 */
public class MsgBodySystemNotification extends MsgBody {
    public String notification;

    @Override
    public String getContentType() {
        return "notification/system";
    }
}
