/*
 * A link message body (title, description, thumbnail, URL) with content type "link".
 */
package com.solnovio.financing.im.model.message.msgbody;

import com.solnovio.financing.model.message.MsgBody;

/**
 * 链接消息体 (link element).
 */
public class LinkMsgBody extends MsgBody {
    public String title;
    public String desc;
    public String thumb;
    public String url;

    @Override
    public String getContentType() {
        return "link";
    }
}
