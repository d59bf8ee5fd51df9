/* Stand-in for the RongCloud IM SDK (io.rong.message.VoiceMessage): a voice clip. The audio travels as Base64 in
 * "content" with "duration" in seconds, and is played from a cache file (getUri). */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VcMsg", flag = 3)
public class VoiceMessage extends MessageContent {
    private String base64;
    private Uri uri;
    private int duration;
    private String extra;

    public VoiceMessage(byte[] data) {
        JsonObject o = Json.parse(data);
        base64 = Json.str(o, "content");
        String d = Json.str(o, "duration");
        duration = d == null ? 0 : (int) Float.parseFloat(d);
        extra = Json.str(o, "extra");
        uri = Json.cache(base64, ".amr");
    }

    @Override
    public byte[] encode() {
        JsonObject o = new JsonObject();
        Json.put(o, "content", base64);
        o.addProperty("duration", duration);
        Json.put(o, "extra", extra);
        return Json.bytes(o);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
