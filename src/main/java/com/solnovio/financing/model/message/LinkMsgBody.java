/*
 * Carries a link message with title, desc, url, thumb and extra strings, converting it to and from
 * a UTF-8 JSON payload and an Android Parcel. The JSON work is split into protected toJsonObj and
 * fromJsonObj so subclasses can add their own keys to the same object. Subclasses read and write
 * their Parcel slots after the five handled here.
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

@MessageTag(value = "evc:link", flag = 3)
public class LinkMsgBody extends MessageContent {

    public String title;
    public String desc;
    public String url;
    public String thumb;
    public String extra;

    public LinkMsgBody() {}

    /**
     * A payload that is not a JSON object makes getAsJsonObject throw, and that exception is not
     * caught. Only the UTF-8 decoding exception is caught, and in that case all fields are left
     * null.
     */
    public LinkMsgBody(byte[] data) {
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

    /**
     * Null fields become JSON null entries, so all five keys always appear in the output.
     */
    protected void toJsonObj(JsonObject jsonObj) {
        jsonObj.addProperty("title", title);
        jsonObj.addProperty("desc", desc);
        jsonObj.addProperty("thumb", thumb);
        jsonObj.addProperty("url", url);
        jsonObj.addProperty("extra", extra);
    }

    /**
     * Assigns only fields whose key is present and non-null. On a reused instance, an absent key
     * therefore keeps the old value. With {"title":"T","desc":null}, only title is set.
     */
    protected void fromJsonObj(JsonObject jsonObj) {
        if (jsonObj.has("title") && !jsonObj.get("title").isJsonNull()) {
            this.title = jsonObj.get("title").getAsString();
        }

        if (jsonObj.has("desc") && !jsonObj.get("desc").isJsonNull()) {
            this.desc = jsonObj.get("desc").getAsString();
        }

        if (jsonObj.has("thumb") && !jsonObj.get("thumb").isJsonNull()) {
            this.thumb = jsonObj.get("thumb").getAsString();
        }

        if (jsonObj.has("url") && !jsonObj.get("url").isJsonNull()) {
            this.url = jsonObj.get("url").getAsString();
        }

        if (jsonObj.has("extra") && !jsonObj.get("extra").isJsonNull()) {
            this.extra = jsonObj.get("extra").getAsString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The slot order title, desc, thumb, url, extra must match writeToParcel. Subclasses depend on
     * it by calling super(in) before reading their own slots.
     */
    public LinkMsgBody(Parcel in) {
        this.title = ParcelUtils.readFromParcel(in);
        this.desc = ParcelUtils.readFromParcel(in);
        this.thumb = ParcelUtils.readFromParcel(in);
        this.url = ParcelUtils.readFromParcel(in);
        this.extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, desc);
        ParcelUtils.writeToParcel(dest, thumb);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Parcelable.Creator<LinkMsgBody> CREATOR = new Parcelable.Creator<LinkMsgBody>() {

        @Override
        public LinkMsgBody createFromParcel(Parcel source) {
            return new LinkMsgBody(source);
        }

        @Override
        public LinkMsgBody[] newArray(int size) {
            return new LinkMsgBody[size];
        }
    };
}
