/* Stand-in for the RongCloud IM SDK (io.rong.message.TextMessage): a text message, {"content","extra"}. */
package io.rong.message;

import android.os.Parcel;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TxtMsg", flag = 3)
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public static TextMessage obtain(String text) {
        TextMessage m = new TextMessage();
        m.content = text;
        return m;
    }

    public TextMessage() {
    }

    public TextMessage(byte[] data) {
        JsonObject o = Json.parse(data);
        content = Json.str(o, "content");
        extra = Json.str(o, "extra");
    }

    @Override
    public byte[] encode() {
        JsonObject o = new JsonObject();
        Json.put(o, "content", content);
        Json.put(o, "extra", extra);
        return Json.bytes(o);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike the SDK class, no CREATOR is declared; the parcel holds only the bytes from encode(),
     * for the byte[] constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
