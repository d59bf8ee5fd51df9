/*
 * POST request that answers one notification with an audit decision. The notification id goes into
 * the path, and the decision and the note go in as parameters.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class NotificationAudit extends BaseRequest {
    /**
     * 消息id
     */
    public long notificationId;
    /**
     * pass 表示同意联系人，refuse 表示拒绝这个联系人， deny 表示不在接受来自这个人的联系人申请
     */
    public Const.Audit audit;

    /**
     * 当拒绝时，需要附上备注信息，备注信息的建议长度不超过200字，字符编码utf-8
     */
    public String note;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/notifications/" + notificationId + "/audit";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The enum value itself goes into the map, so its wire form depends on how the base
        // request serializes parameters. The note is put even when it is null.
        params.put("audit", audit);
        params.put("note", note);
        return params;
    }
}
