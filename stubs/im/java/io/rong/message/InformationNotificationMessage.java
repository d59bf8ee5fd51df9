/* Stand-in for the RongCloud IM SDK (io.rong.message.InformationNotificationMessage): a grey notice line in a
 * conversation, {"message","extra"}; stored but not counted as unread. */
package io.rong.message;

import android.os.Parcel;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:InfoNtf", flag = 1)
public class InformationNotificationMessage extends MessageContent {
    private String message;
    private String extra;

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }

    public InformationNotificationMessage(String message) {
        this.message = message;
    }

    public InformationNotificationMessage(byte[] data) {
        JsonObject o = Json.parse(data);
        message = Json.str(o, "message");
        extra = Json.str(o, "extra");
    }

    @Override
    public byte[] encode() {
        JsonObject o = new JsonObject();
        Json.put(o, "message", message);
        Json.put(o, "extra", extra);
        return Json.bytes(o);
    }

    public String getMessage() {
        return message;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No CREATOR is declared, unlike the SDK class, so this parcel is read back only by giving its
     * bytes to the byte[] constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
