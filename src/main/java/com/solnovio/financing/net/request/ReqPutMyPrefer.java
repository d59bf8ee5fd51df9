/*
 * Sends the user's preference object as a PUT to "/me/prefer", copying seven of its fields into
 * the body.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Prefer;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqPutMyPrefer extends BaseRequest {

    public Prefer prefer;

    @Override
    public int getMethod() {
        return Method.PUT;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/me/prefer";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();

        // prefer must be set, or this throws NullPointerException. Its values are put as they are,
        // lists included.
        params.put("hides", prefer.hides);
        params.put("minAmount", prefer.minAmount);
        params.put("maxAmount", prefer.maxAmount);
        params.put("locs", prefer.locs);
        params.put("stages", prefer.stages);
        params.put("cates", prefer.cates);
        params.put("extra", prefer.extra);

        return params;
    }
}
