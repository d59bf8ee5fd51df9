/*
 * Posts an application form to "/camps/32", mapping each field to a numbered answer key.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqPostApplyInvest extends BaseRequest {

    public String strUserName;
    public String strPhoneNum;
    public String strEmail;
    public String strCity;
    public String strWechat;
    public String strStartupIntro;
    public String strStartupName;

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/camps/32";
    }

    @Override
    public Map<String, Object> getParams() {

        Map<String, Object> params = new HashMap<>();
        // The keys follow answer order, not declaration order: ans-6 carries the startup name and
        // ans-7 the intro, although the fields are declared the other way round.
        params.put("ans-1", strUserName);
        params.put("ans-2", strPhoneNum);
        params.put("ans-3", strEmail);
        params.put("ans-4", strCity);
        params.put("ans-5", strWechat);
        params.put("ans-6", strStartupName);
        params.put("ans-7", strStartupIntro);

        return params;
    }
}
