/*
 * Defines a plain text message (tag evc:text, flag 3) that holds one content string. encode writes
 * it as a UTF-8 JSON object with a single content key, and the byte[] constructor reads it back.
 * The Parcel constructor and writeToParcel carry content as a single string.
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

@MessageTag(value = "evc:text",flag = 3 )
public class TextMsgBody extends MessageContent{
    public String content;


    public TextMsgBody() {
    }

    /**
     * Parses the bytes as a JSON object. content is set only when the key exists and is not JSON
     * null, so a missing or null key leaves it null.
     */
    public TextMsgBody(byte[] data) {
        JsonObject jsonObj = null;
        try {
            jsonObj = GSONUtil.getGsonParser().parse(new String(data, "utf-8")).getAsJsonObject();
        } catch (
                UnsupportedEncodingException e)

        {
            e.printStackTrace();
        }

        if (jsonObj != null) {

            if (jsonObj.has("content") && !jsonObj.get("content").isJsonNull()) {
                content = jsonObj.get("content").getAsString();
            }
        }
    }
    /**
     * 将当前实例对象转换为byte数据--供发送使用
     * @return
     */
    @Override
    public byte[] encode() {

        JsonObject jsonObj = new JsonObject();

        // A null content is stored as JSON null, which the byte[] constructor then reads back as a
        // null field.
        jsonObj.addProperty("content", content); //无论是否有改变，都覆盖属性

        try {
            return jsonObj.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final Parcelable.Creator<TextMsgBody> CREATOR = new Parcelable.Creator<TextMsgBody>() {

        @Override
        public TextMsgBody createFromParcel(Parcel source) {
            TextMsgBody entity = new TextMsgBody(source);
            return entity;
        }

        @Override
        public TextMsgBody[] newArray(int size) {
            return new TextMsgBody[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public TextMsgBody(Parcel in) {
        // This is a single-field parcel, so it must stay in step with writeToParcel.
        content = ParcelUtils.readFromParcel(in);
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }
}
