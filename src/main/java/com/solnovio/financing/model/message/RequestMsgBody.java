/*
 * Carries a request message with a numeric reqId and five strings, converting it to and from a
 * UTF-8 JSON payload and an Android Parcel. toJsonObj and fromJsonObj are protected so subclasses
 * can add keys to the same object. The byte-array constructor calls fromJsonObj with normal
 * virtual dispatch, so a subclass override of it would run there in place of this one.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

public class RequestMsgBody extends MessageContent {

    /**
     * Primitive, so a missing or null reqId leaves 0, and encode then writes "reqId":0 rather than
     * null.
     */
    public long reqId;
    public String title;
    public String desc;
    public String actTitle;
    public String result;
    public String extra;

    public RequestMsgBody() {}

    /**
     * Given {"title":"T","reqId":42}, title becomes "T", reqId becomes 42 and the other strings
     * stay null. A payload that is not a JSON object, or a reqId that is not numeric, throws,
     * because only the encoding exception is caught.
     */
    public RequestMsgBody(byte[] data) {
        JsonObject jsonObj = null;
        try {
            String jsonStr = new String(data, "utf-8");
            jsonObj = GSONUtil.getGsonParser().parse(jsonStr).getAsJsonObject();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (jsonObj != null) {
            fromJsonObj(jsonObj);
        }
    }

    @Override
    public byte[] encode() {
        JsonObject jsonObj = new JsonObject();
        toJsonObj(jsonObj);

        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    protected void toJsonObj(JsonObject jsonObj) {
        jsonObj.addProperty("title", title);
        jsonObj.addProperty("desc", desc);
        jsonObj.addProperty("reqId", reqId);
        jsonObj.addProperty("actTitle", actTitle);
        jsonObj.addProperty("result", result);
        jsonObj.addProperty("extra", extra);
    }

    /**
     * Each key is looked up by name, so key order in the payload does not matter. Absent or null
     * keys leave their fields untouched.
     */
    protected void fromJsonObj(JsonObject jsonObj) {
        if (jsonObj.has("title") && !jsonObj.get("title").isJsonNull()) {
            this.title = jsonObj.get("title").getAsString();
        }

        if (jsonObj.has("desc") && !jsonObj.get("desc").isJsonNull()) {
            this.desc = jsonObj.get("desc").getAsString();
        }

        if (jsonObj.has("reqId") && !jsonObj.get("reqId").isJsonNull()) {
            this.reqId = jsonObj.get("reqId").getAsLong();
        }

        if (jsonObj.has("actTitle") && !jsonObj.get("actTitle").isJsonNull()) {
            this.actTitle = jsonObj.get("actTitle").getAsString();
        }

        if (jsonObj.has("result") && !jsonObj.get("result").isJsonNull()) {
            this.result = jsonObj.get("result").getAsString();
        }

        if (jsonObj.has("extra") && !jsonObj.get("extra").isJsonNull()) {
            this.extra = jsonObj.get("extra").getAsString();
        }
    }

    /**
     * reqId is the third slot, between desc and actTitle, mirroring writeToParcel. Subclasses read
     * their own slots only after this constructor has taken all six.
     */
    public RequestMsgBody(Parcel in) {
        this.title = ParcelUtils.readFromParcel(in);
        this.desc = ParcelUtils.readFromParcel(in);
        this.reqId = ParcelUtils.readLongFromParcel(in);
        this.actTitle = ParcelUtils.readFromParcel(in);
        this.result = ParcelUtils.readFromParcel(in);
        this.extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, desc);
        ParcelUtils.writeToParcel(dest, reqId);
        ParcelUtils.writeToParcel(dest, actTitle);
        ParcelUtils.writeToParcel(dest, result);
        ParcelUtils.writeToParcel(dest, extra);
    }
}
