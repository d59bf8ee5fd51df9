/*
 * POST request on the contact action of one notification, identified only by the notification id
 * in the path. It sends no parameters.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.Map;

public class NotificationContactReq extends BaseRequest {
    /**
     * 消息id
     */
    public long notificationId;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/notifications/" + notificationId + "/contact";
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
