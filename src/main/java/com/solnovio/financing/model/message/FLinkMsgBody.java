/*
 * Extends the link body with subtitle, subdesc, suburl and two optional numbers, raised and
 * amount. JSON encoding writes the parent's keys first and then these five. The Parcel form writes
 * the parent's slots first and then subtitle, subdesc, raised, amount and suburl, an order the
 * Parcel constructor mirrors.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "evc:flink", flag = 3)
public class FLinkMsgBody extends LinkMsgBody {

    public String subtitle;
    public String subdesc;
    public String suburl;
    /**
     * These two are boxed, so an absent or JSON-null value stays null rather than becoming 0.
     */
    public Long raised;
    public Long amount;

    public FLinkMsgBody() {}

    /**
     * Each key is looked up by name, so key order in the payload does not matter, and absent or
     * null keys leave the field null. A value such as "raised":1500 becomes 1500L. A value that
     * getAsLong cannot read throws out of the constructor, because only the encoding exception is
     * caught.
     */
    public FLinkMsgBody(byte[] data) {
        JsonObject jsonObj = null;
        try {
            String jsonStr = new String(data, "utf-8");
            jsonObj = GSONUtil.getGsonParser().parse(jsonStr).getAsJsonObject();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (jsonObj != null) {
            super.fromJsonObj(jsonObj);

            if (jsonObj.has("subtitle") && !jsonObj.get("subtitle").isJsonNull()) {
                this.subtitle = jsonObj.get("subtitle").getAsString();
            }

            if (jsonObj.has("subdesc") && !jsonObj.get("subdesc").isJsonNull()) {
                this.subdesc = jsonObj.get("subdesc").getAsString();
            }

            if (jsonObj.has("raised") && !jsonObj.get("raised").isJsonNull()) {
                this.raised = jsonObj.get("raised").getAsLong();
            }

            if (jsonObj.has("amount") && !jsonObj.get("amount").isJsonNull()) {
                this.amount = jsonObj.get("amount").getAsLong();
            }

            if (jsonObj.has("suburl") && !jsonObj.get("suburl").isJsonNull()) {
                this.suburl = jsonObj.get("suburl").getAsString();
            }
        }
    }

    /**
     * A null raised or amount is written as JSON null, which the byte-array constructor maps back
     * to null.
     */
    @Override
    public byte[] encode() {
        JsonObject jsonObject = new JsonObject();

        super.toJsonObj(jsonObject);

        jsonObject.addProperty("subtitle", subtitle);
        jsonObject.addProperty("subdesc", subdesc);
        jsonObject.addProperty("raised", raised);
        jsonObject.addProperty("amount", amount);
        jsonObject.addProperty("suburl", suburl);

        byte[] data = null;
        try {
            data = jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads suburl last even though it is declared third, matching the write order in
     * writeToParcel. Reordering one without the other shifts every later value.
     */
    public FLinkMsgBody(Parcel in) {
        super(in);

        subtitle = ParcelUtils.readFromParcel(in);
        subdesc = ParcelUtils.readFromParcel(in);
        raised = ParcelUtils.readLongFromParcel(in);
        amount = ParcelUtils.readLongFromParcel(in);
        suburl = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelUtils.writeToParcel(dest, subtitle);
        ParcelUtils.writeToParcel(dest, subdesc);
        ParcelUtils.writeToParcel(dest, raised);
        ParcelUtils.writeToParcel(dest, amount);
        ParcelUtils.writeToParcel(dest, suburl);
    }

    public static final Parcelable.Creator<FLinkMsgBody> CREATOR = new Parcelable.Creator<FLinkMsgBody>() {

        @Override
        public FLinkMsgBody createFromParcel(Parcel source) {
            return new FLinkMsgBody(source);
        }

        @Override
        public FLinkMsgBody[] newArray(int size) {
            return new FLinkMsgBody[size];
        }
    };
}
