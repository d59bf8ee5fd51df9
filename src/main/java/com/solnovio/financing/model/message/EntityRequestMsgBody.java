/*
 * Adds thumb, subtitle, subdesc and url to the request body. Its JSON helpers replace the parent's
 * versions rather than extending them. For that reason, the byte-array constructor and encode call
 * the parent's helper explicitly and then this class's. The Parcel layout is the parent's six
 * slots followed by these four.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonObject;

import io.rong.common.ParcelUtils;

import java.io.UnsupportedEncodingException;

public class EntityRequestMsgBody extends RequestMsgBody {

    public String thumb;
    public String subtitle;
    public String subdesc;
    public String url;

    public EntityRequestMsgBody() {}

    /**
     * The implicit no-argument parent constructor runs, so the JSON is parsed only once, here.
     * super.fromJsonObj fills the request fields and the override fills the four extra ones.
     */
    public EntityRequestMsgBody(byte[] data) {
        JsonObject jsonObj = null;
        try {
            String jsonStr = new String(data, "utf-8");
            jsonObj = GSONUtil.getGsonParser().parse(jsonStr).getAsJsonObject();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (jsonObj != null) {
            super.fromJsonObj(jsonObj);
            fromJsonObj(jsonObj);
        }
    }

    /**
     * Calling only toJsonObj would drop title, reqId and the other parent keys, because the
     * override does not chain to the parent.
     */
    @Override
    public byte[] encode() {
        JsonObject jsonObj = new JsonObject();

        super.toJsonObj(jsonObj);
        toJsonObj(jsonObj);

        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Writes only this class's four keys, each as JSON null when unset. Callers needing the full
     * payload must call the parent's version as well.
     */
    @Override
    protected void toJsonObj(JsonObject jsonObj) {
        jsonObj.addProperty("thumb", thumb);
        jsonObj.addProperty("subtitle", subtitle);
        jsonObj.addProperty("subdesc", subdesc);
        jsonObj.addProperty("url", url);
    }

    /**
     * Keys that are absent or null leave the matching field unchanged.
     */
    @Override
    protected void fromJsonObj(JsonObject jsonObj) {
        if (jsonObj.has("thumb") && !jsonObj.get("thumb").isJsonNull()) {
            this.thumb = jsonObj.get("thumb").getAsString();
        }

        if (jsonObj.has("subtitle") && !jsonObj.get("subtitle").isJsonNull()) {
            this.subtitle = jsonObj.get("subtitle").getAsString();
        }

        if (jsonObj.has("subdesc") && !jsonObj.get("subdesc").isJsonNull()) {
            this.subdesc = jsonObj.get("subdesc").getAsString();
        }

        if (jsonObj.has("url") && !jsonObj.get("url").isJsonNull()) {
            this.url = jsonObj.get("url").getAsString();
        }
    }

    public EntityRequestMsgBody(Parcel in) {
        super(in);

        thumb = ParcelUtils.readFromParcel(in);
        subtitle = ParcelUtils.readFromParcel(in);
        subdesc = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelUtils.writeToParcel(dest, thumb);
        ParcelUtils.writeToParcel(dest, subtitle);
        ParcelUtils.writeToParcel(dest, subdesc);
        ParcelUtils.writeToParcel(dest, url);
    }
}
