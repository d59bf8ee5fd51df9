package com.solnovio.financing.im.model.message.msgbody;

/**
 * A request about an entity, shown as a card (thumb, subtitle, subdesc, url).
 */
public abstract class ClassRequestMsgBody extends RequestMsgBody {
    public String thumb;
    public String subtitle;
    public String subdesc;
    public String url;
}
