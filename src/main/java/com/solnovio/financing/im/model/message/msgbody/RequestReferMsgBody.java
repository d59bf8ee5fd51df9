/*
 * A refer request card body, with content type "request/refer".
 */
package com.solnovio.financing.im.model.message.msgbody;

/**
 * 引荐项目请求.
 */
public class RequestReferMsgBody extends ClassRequestMsgBody {

    @Override
    public String getContentType() {
        return "request/refer";
    }
}
