/* Stand-in for the RongCloud IM SDK: JSON helpers shared by the built-in message types (UTF-8 JSON payloads). */
package io.rong.message;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imkit.RongContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Json {

    static JsonObject parse(byte[] data) {
        try {
            return JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Uri uri(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : Uri.parse(s);
    }

    static void put(JsonObject o, String key, Object value) {
        if (value != null) {
            o.addProperty(key, value.toString());
        }
    }

    static byte[] bytes(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Writes Base64 media to a cache file (once per content) and returns its file uri, or null. */
    static Uri cache(String base64, String ext) {
        RongContext ctx = RongContext.getInstance();
        if (base64 == null || base64.isEmpty() || ctx == null) {
            return null;
        }
        File f = new File(new File(ctx.getCacheDir(), "rong"), Integer.toHexString(base64.hashCode()) + "_" + base64.length() + ext);
        if (!f.exists()) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(Base64.decode(base64, Base64.DEFAULT));
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        }
        return Uri.fromFile(f);
    }
}
