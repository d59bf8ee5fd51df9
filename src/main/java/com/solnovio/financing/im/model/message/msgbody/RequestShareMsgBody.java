/*
 * A share request card body, with content type "request/share".
 */
package com.solnovio.financing.im.model.message.msgbody;

/**
 * 分享项目请求.
 */
public class RequestShareMsgBody extends ClassRequestMsgBody {

    @Override
    public String getContentType() {
        return "request/share";
    }
}
