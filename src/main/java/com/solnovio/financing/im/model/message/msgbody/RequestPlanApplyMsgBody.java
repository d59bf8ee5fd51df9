/*
 * A plan-apply request body, with content type "request/planApply".
 */
package com.solnovio.financing.im.model.message.msgbody;

/**
 * 查阅方案请求.
 */
public class RequestPlanApplyMsgBody extends RequestMsgBody {

    @Override
    public String getContentType() {
        return "request/planApply";
    }
}
