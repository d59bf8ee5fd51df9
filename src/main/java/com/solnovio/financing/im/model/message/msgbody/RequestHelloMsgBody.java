/*
 * A hello request body, with content type "request/hello".
 */
package com.solnovio.financing.im.model.message.msgbody;

/**
 * 约谈请求.
 */
public class RequestHelloMsgBody extends RequestMsgBody {

    @Override
    public String getContentType() {
        return "request/hello";
    }
}
