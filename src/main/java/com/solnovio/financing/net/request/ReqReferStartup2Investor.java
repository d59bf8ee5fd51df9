/*
 * Posts a referral of a startup to an investor at "/refers/startup", with both ids, a note and the
 * leader flag in the body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqReferStartup2Investor extends BaseRequest {

    public long startupId;
    public long investor;
    public String note;
    public boolean leader;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/refers/startup";
    }

    @Override
    public Map<String, Object> getParams() {
        HashMap<String, Object> map = new HashMap<>();

        // investor and startupId are primitives, so an unset one is put as 0, and an unset leader
        // as false.
        map.put("investor", investor);
        map.put("startupId", startupId);
        map.put("note", note);
        map.put("leader", leader);

        return map;
    }
}
