/* Stand-in for the RongCloud IM SDK (io.rong.message.ImageMessage): an image message. The picture itself travels
 * as Base64 JPEG in "content" and is kept as a cache file on each side (the local uri). */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MessageContent {
    private String base64;
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String extra;

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JsonObject o = Json.parse(data);
        remoteUri = Json.uri(o, "imageUri");
        thumUri = Json.uri(o, "thumUri");
        localUri = Json.uri(o, "localUri");
        extra = Json.str(o, "extra");
        setBase64(Json.str(o, "content"));
    }

    @Override
    public byte[] encode() {
        JsonObject o = new JsonObject();
        Json.put(o, "content", base64);
        Json.put(o, "imageUri", remoteUri);
        Json.put(o, "thumUri", thumUri);
        Json.put(o, "localUri", localUri);
        Json.put(o, "extra", extra);
        return Json.bytes(o);
    }

    public String getBase64() {
        return base64;
    }

    /** Sets the picture data; its cache file becomes the local uri. */
    public void setBase64(String base64) {
        this.base64 = base64;
        Uri file = Json.cache(base64, ".jpg");
        if (file != null) {
            localUri = file;
        }
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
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
     * Unlike the SDK class, this stub declares no CREATOR, so the parcel holds only the bytes from
     * encode() and can be read back only by passing those bytes to the byte[] constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
