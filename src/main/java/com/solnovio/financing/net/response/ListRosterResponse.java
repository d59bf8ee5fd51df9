/*
 * Volley listener that turns a JSON reply into a Response holding a count and a list of
 * ContactModel entries, using the shared Gson instance, and then hands it to the subclass's onRes.
 */
package com.solnovio.financing.net.response;

import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public abstract class ListRosterResponse implements com.android.volley.Response.Listener<JSONObject> {
    @Override
    public void onResponse(JSONObject json) {
        Gson gson = GSONUtil.getGsonInstence();
        // Parses the JSONObject's string form. Keys missing from the JSON leave count at 0 and
        // data at null.
        Response res = gson.fromJson(json.toString(), Response.class);
        onRes(res);
    }
    public abstract void onRes(Response res);

    public static class Response {
        public int count;
        public List<ContactModel> data;
    }
}
