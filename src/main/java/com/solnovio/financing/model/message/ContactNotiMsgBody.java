/*
 * Carries a contact notification with five string fields and converts it between two forms. The
 * byte-array constructor reads a UTF-8 JSON payload and encode writes one. The Parcel constructor
 * reads an Android Parcel and writeToParcel writes one. The JSON keys match the field names, and
 * each read path must take the fields in the same order its write path puts them.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

/**
 * Uses flag 0, unlike the flag 3 on the other tagged message bodies in this package.
 */
@MessageTag(value = "evc:notification/contact", flag = 0)
public class ContactNotiMsgBody extends MessageContent {

    public String operation;
    public String message;
    public String userId;
    public String friendId;
    public String extra;

    /**
     * Fields whose key is absent or JSON null stay null. For example,
     * {"operation":"add","friendId":null} sets only operation. Only the encoding exception is
     * caught, so a payload that is not a JSON object throws out of this constructor.
     */
    public ContactNotiMsgBody(byte[] data) {
        JsonObject jsonObj = null;
        try {
            String jsonStr = new String(data, "utf-8");
            jsonObj = GSONUtil.getGsonParser().parse(jsonStr).getAsJsonObject();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (jsonObj != null) {
            if (jsonObj.has("operation") && !jsonObj.get("operation").isJsonNull()) {
                this.operation = jsonObj.get("operation").getAsString();
            }

            if (jsonObj.has("message") && !jsonObj.get("message").isJsonNull()) {
                this.message = jsonObj.get("message").getAsString();
            }

            if (jsonObj.has("userId") && !jsonObj.get("userId").isJsonNull()) {
                this.userId = jsonObj.get("userId").getAsString();
            }

            if (jsonObj.has("extra") && !jsonObj.get("extra").isJsonNull()) {
                this.extra = jsonObj.get("extra").getAsString();
            }

            if (jsonObj.has("friendId") && !jsonObj.get("friendId").isJsonNull()) {
                this.friendId = jsonObj.get("friendId").getAsString();
            }
        }
    }

    /**
     * Each null field is added as a JSON null, which the byte-array constructor skips, so nulls
     * survive a round trip. The result is null only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operation", operation);
        jsonObject.addProperty("message", message);
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("extra", extra);
        jsonObject.addProperty("friendId", friendId);

        byte[] data = null;
        try {
            data = jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads extra before friendId, unlike the field declarations, because writeToParcel writes
     * them in that order. The two lists must change together, or every later value shifts.
     */
    public ContactNotiMsgBody(Parcel in) {
        this.operation = ParcelUtils.readFromParcel(in);
        this.message = ParcelUtils.readFromParcel(in);
        this.userId = ParcelUtils.readFromParcel(in);
        this.extra = ParcelUtils.readFromParcel(in);
        this.friendId = ParcelUtils.readFromParcel(in);
    }

    public static final Parcelable.Creator<ContactNotiMsgBody> CREATOR = new Parcelable.Creator<ContactNotiMsgBody>() {

        @Override
        public ContactNotiMsgBody createFromParcel(Parcel source) {
            return new ContactNotiMsgBody(source);
        }

        @Override
        public ContactNotiMsgBody[] newArray(int size) {
            return new ContactNotiMsgBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.operation);
        ParcelUtils.writeToParcel(dest, this.message);
        ParcelUtils.writeToParcel(dest, this.userId);
        ParcelUtils.writeToParcel(dest, this.extra);
        ParcelUtils.writeToParcel(dest, this.friendId);
    }
}
