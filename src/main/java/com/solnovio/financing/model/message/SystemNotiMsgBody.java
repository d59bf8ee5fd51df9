/*
 * Carries a system notification message (tag evc:system/notification, flag 3) made of a
 * Notification object plus an extra string. On the wire it is UTF-8 JSON: encode serializes the
 * whole instance with the shared Gson, and the byte[] constructor parses it into a temporary
 * instance and copies its two fields. Parcels use a different layout, with the notification as a
 * JSON string first and then extra, so writeToParcel and the Parcel constructor must keep that
 * order.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solnovio.financing.model.Notification;
import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonSyntaxException;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "evc:system/notification",flag = 3 )
public class SystemNotiMsgBody extends MessageContent {
    public String extra;


    public Notification notification;


    public SystemNotiMsgBody() {
    }

    /**
     * Fields are copied from a throwaway instance that Gson builds, so if UTF-8 decoding fails
     * both fields stay null. A JsonSyntaxException is not caught here and propagates to the
     * caller.
     */
    public SystemNotiMsgBody(byte[] date){
        Log.i("--------systemNoti","byte[] date");
        try {
            String jsonStr = new String(date,"utf-8");
            SystemNotiMsgBody entity = GSONUtil.getGsonInstence().fromJson(jsonStr,SystemNotiMsgBody.class);
            extra = entity.extra;
            notification = entity.notification;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将当前实例对象转换为byte数据--供发送使用
     * @return
     */
    @Override
    public byte[] encode() {
        Log.i("--------systemNoti","encode");
        byte[] content;
        try {
            // Gson serializes this instance, so both public fields land in the JSON; content is
            // null only if UTF-8 encoding fails.
            String jsonStr = GSONUtil.getGsonInstence().toJson(this,SystemNotiMsgBody.class);
            content = jsonStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            content = null;
            e.printStackTrace();
        }

        return content;
    }

    public static final Parcelable.Creator<SystemNotiMsgBody> CREATOR = new Creator<SystemNotiMsgBody>() {

        @Override
        public SystemNotiMsgBody createFromParcel(Parcel source) {
            SystemNotiMsgBody entity = new SystemNotiMsgBody(source);
            return entity;
        }

        @Override
        public SystemNotiMsgBody[] newArray(int size) {
            return new SystemNotiMsgBody[size];
        }
    };

    /**
     * Reads the notification JSON first and then extra. On malformed JSON the exception is printed
     * and extra is never read, so it stays null.
     */
    public SystemNotiMsgBody(Parcel in) {
        Log.i("--------systemNoti","构造 in");
        try {
            String str = ParcelUtils.readFromParcel(in);
            notification = GSONUtil.getGsonInstence().fromJson(str,Notification.class);
            extra = ParcelUtils.readFromParcel(in);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: notification as JSON first, then
        // extra.
        ParcelUtils.writeToParcel(dest, GSONUtil.getGsonInstence().toJson(notification).toString());
        ParcelUtils.writeToParcel(dest,extra);
    }
}
