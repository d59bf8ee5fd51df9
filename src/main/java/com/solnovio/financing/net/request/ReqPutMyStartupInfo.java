/*
 * Saves a draft application with a PUT to "/camps/applications/draft", copying eight fields of a
 * MyStartupInfo into the body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.MyStartupInfo;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqPutMyStartupInfo extends BaseRequest {

    public MyStartupInfo myStartupInfo;

    @Override
    public int getMethod() {
        return Method.PUT;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/camps/applications/draft";
    }

    @Override
    public Map<String, Object> getParams() {

        Map<String, Object> params = new HashMap<>();

        // myStartupInfo must be set, or this throws NullPointerException. The startup id travels
        // in the body here because the URL is fixed.
        params.put("startupId", myStartupInfo.startupId);
        params.put("name", myStartupInfo.name);
        params.put("desc", myStartupInfo.desc);
        params.put("cate", myStartupInfo.cate);
        params.put("residence", myStartupInfo.residence);
        params.put("title", myStartupInfo.title);
        params.put("fundStage", myStartupInfo.fundStage);
        params.put("enroll", myStartupInfo.enroll);

        return params;
    }
}
