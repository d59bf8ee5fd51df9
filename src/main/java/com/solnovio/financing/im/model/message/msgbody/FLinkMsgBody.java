package com.solnovio.financing.im.model.message.msgbody;

/**
 * 链接消息体 with a financing card: raised of amount, and a second link.
 */
public class FLinkMsgBody extends LinkMsgBody {
    public String subtitle;
    public String subdesc;
    public String suburl;
    public Long raised;
    public Long amount;

    @Override
    public String getContentType() {
        return "flink";
    }
}
