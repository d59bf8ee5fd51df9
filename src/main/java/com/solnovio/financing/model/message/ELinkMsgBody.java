/*
 * Extends the link body with a subtitle and a subdesc. In both JSON and a Parcel, the inherited
 * link fields come first and these two follow. It reuses the parent's JSON helpers and Parcel
 * constructor, so the parent's key names and slot order apply here too.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "evc:elink", flag = 3)
public class ELinkMsgBody extends LinkMsgBody {

    public String subtitle;
    public String subdesc;

    public ELinkMsgBody() {}

    /**
     * The implicit no-argument parent constructor runs first. The parent's keys are then filled
     * from the same JSON object, followed by the two extra keys. Absent or null keys leave their
     * fields null.
     */
    public ELinkMsgBody(byte[] data) {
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
        }
    }

    @Override
    public byte[] encode() {
        JsonObject jsonObject = new JsonObject();

        super.toJsonObj(jsonObject);

        jsonObject.addProperty("subtitle", subtitle);
        jsonObject.addProperty("subdesc", subdesc);

        byte[] data = null;
        try {
            data = jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * The parent takes its five slots first, so subtitle and subdesc must be read after super(in),
     * in the order writeToParcel writes them.
     */
    public ELinkMsgBody(Parcel in) {
        super(in);

        subtitle = ParcelUtils.readFromParcel(in);
        subdesc = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelUtils.writeToParcel(dest, subtitle);
        ParcelUtils.writeToParcel(dest, subdesc);
    }

    /**
     * Rebuilds this subtype rather than the parent, so a parcelled message keeps its own class,
     * tag and extra fields.
     */
    public static final Parcelable.Creator<ELinkMsgBody> CREATOR = new Parcelable.Creator<ELinkMsgBody>() {

        @Override
        public ELinkMsgBody createFromParcel(Parcel source) {
            return new ELinkMsgBody(source);
        }

        @Override
        public ELinkMsgBody[] newArray(int size) {
            return new ELinkMsgBody[size];
        }
    };
}
