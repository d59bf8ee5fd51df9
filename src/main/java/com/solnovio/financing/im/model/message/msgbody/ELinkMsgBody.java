package com.solnovio.financing.im.model.message.msgbody;

/**
 * 链接消息体 with an entity card (subtitle, subdesc).
 */
public class ELinkMsgBody extends LinkMsgBody {
    public String subtitle;
    public String subdesc;

    @Override
    public String getContentType() {
        return "elink";
    }
}
