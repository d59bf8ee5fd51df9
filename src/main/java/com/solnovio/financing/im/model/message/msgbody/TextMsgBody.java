package com.solnovio.financing.im.model.message.msgbody;

import com.solnovio.financing.model.message.MsgBody;

/**
 * 文本消息体：the message text is the character data of the msg element.
 */
public class TextMsgBody extends MsgBody {
    public String content;

    public TextMsgBody() {
    }

    public TextMsgBody(String content) {
        this.content = content;
    }

    @Override
    public String getContentType() {
        return "text";
    }
}
