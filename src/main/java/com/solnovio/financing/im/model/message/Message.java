package com.solnovio.financing.im.model.message;

import com.solnovio.financing.model.message.MsgBody;

/**
 * An XMPP-era chat message (msg element): addressing, uuid and the body.
 */
public class Message {
    public String to;
    public String creator;
    public String uuid;
    public String contentType;

    private MsgBody msgBody;

    public MsgBody getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(MsgBody msgBody) {
        this.msgBody = msgBody;
    }
}
