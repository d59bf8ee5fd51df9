package com.solnovio.financing.im.model.message.msgbody;

import com.solnovio.financing.model.message.MsgBody;

/**
 * 请求消息体 (request element): reqId is the notification to audit; a non-empty result means handled.
 */
public abstract class RequestMsgBody extends MsgBody {
    public long reqId;
    public String title;
    public String desc;
    public String actTitle;
    public String result;
}
