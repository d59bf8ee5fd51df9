/*
 * Defines a voice message (tag evc:audio/caf, flag 3) holding the audio URL, the duration, a local
 * cache path, a played flag and an extra string. For sending, encode builds a JSON object through
 * toJsonObj, and the byte[] constructor restores it through fromJsonObj; both use the same five
 * keys. For parcels, the Parcel constructor and writeToParcel carry the same fields in a fixed
 * order, with hasListen last as a nullable Boolean. Adding a field means updating all four of
 * these paths.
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

@MessageTag(value = "evc:audio/caf",flag = 3 )
public class VoiceMsgBody extends MessageContent {
    public String url; //语音文件http地址
    public String duration; //语音时长
    public String localPath; //播放语音的时候，本地的缓存文件.
    public Boolean hasListen; //是否已经播放
    public String extra;
    /**
     * 将当前实例对象转换为byte数据--供发送使用
     * @return
     */
    @Override
    public byte[] encode() {
        // Null fields become JSON nulls, which fromJsonObj skips. The returned array is null only
        // if UTF-8 encoding fails.
        JsonObject jsonObject = new JsonObject();
        toJsonObj(jsonObject);
        byte[] data = null;
        try {
            data = jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param data
     * 构造接受它时的消息
     */
    public VoiceMsgBody(byte[] data) {
        // jsonObj stays null only when UTF-8 decoding fails, and in that case every field keeps
        // its default of null.
        JsonObject jsonObj = null;
        try {
            jsonObj = GSONUtil.getGsonParser().parse(new String(data, "utf-8")).getAsJsonObject();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (jsonObj != null) {
           fromJsonObj(jsonObj);
        }
    }

    /**
     * Each key is copied only when it is present and not JSON null; otherwise the field stays
     * null. Duration is read as a string, so {"duration":5,"hasListen":null} sets duration to "5"
     * and leaves hasListen null.
     */
    private void fromJsonObj(JsonObject jsonObj){
        if (jsonObj.has("url") && !jsonObj.get("url").isJsonNull()) {
            url = jsonObj.get("url").getAsString();
        }
        if (jsonObj.has("duration") && !jsonObj.get("duration").isJsonNull()) {
            duration = jsonObj.get("duration").getAsString();
        }
        if (jsonObj.has("localPath") && !jsonObj.get("localPath").isJsonNull()) {
            localPath = jsonObj.get("localPath").getAsString();
        }
        if (jsonObj.has("hasListen") && !jsonObj.get("hasListen").isJsonNull()) {
            hasListen = jsonObj.get("hasListen").getAsBoolean();
        }
        if (jsonObj.has("extra") && !jsonObj.get("extra").isJsonNull()) {
            extra = jsonObj.get("extra").getAsString();
        }
    }


    public static final Parcelable.Creator<VoiceMsgBody> CREATOR = new Parcelable.Creator<VoiceMsgBody>() {

        @Override
        public VoiceMsgBody createFromParcel(Parcel source) {
            VoiceMsgBody voiceMsgBody = new VoiceMsgBody(source);
            return voiceMsgBody;
        }

        @Override
        public VoiceMsgBody[] newArray(int size) {
            return new VoiceMsgBody[size];
        }
    };

    public VoiceMsgBody() {
    }

    /**
     * Read order must match writeToParcel: url, duration, localPath, extra, hasListen.
     */
    public VoiceMsgBody(Parcel in) {
        url = ParcelUtils.readFromParcel(in);
        duration = ParcelUtils.readFromParcel(in);
        localPath = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        // readValue with the Boolean class loader restores the nullable Boolean written by
        // writeValue, including null.
        hasListen = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }


    private void toJsonObj(JsonObject jsonObject) {
        jsonObject.addProperty("url", url);
        jsonObject.addProperty("duration", duration);
        jsonObject.addProperty("localPath", localPath);
        jsonObject.addProperty("extra", extra);
        // The Boolean overload stores a null hasListen as JSON null rather than false.
        jsonObject.addProperty("hasListen", hasListen);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, localPath);
        ParcelUtils.writeToParcel(dest, extra);
        // writeValue is used instead of a primitive write so that a null hasListen survives the
        // parcel round trip.
        dest.writeValue(hasListen);
    }
}
