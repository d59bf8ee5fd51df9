/*
 * An intro request body, with content type "request/intro".
 */
package com.solnovio.financing.im.model.message.msgbody;

/**
 * 约谈项目请求.
 */
public class RequestIntroMsgBody extends RequestMsgBody {

    @Override
    public String getContentType() {
        return "request/intro";
    }
}
