/*
 * Reads a file from assets and parses it as JSON with the shared Gson parser, turning every
 * failure into JsonNull.
 */
package com.solnovio.financing.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取assets中的文件。
 */
public class AssetUtils {

    /**
     * 把assets下的文件解析为json。路径开头的"/"会被去掉；文件不存在或解析失败时返回JsonNull，不返回null。
     */
    public static JsonElement readAsJsonElement(Context context, String path) {
        // Asset paths are relative, so every leading slash is stripped; for example
        // "//settings.json" becomes "settings.json".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            InputStream in = context.getAssets().open(path);
            try {
                JsonElement elem = GSONUtil.getGsonParser().parse(new InputStreamReader(in, "UTF-8"));
                return elem == null ? JsonNull.INSTANCE : elem;
            } finally {
                // Closing in finally frees the stream whether the parse succeeds or throws.
                in.close();
            }
        } catch (Exception e) {
            // A missing file or bad JSON is logged and mapped to JsonNull, so callers can test
            // isJsonObject without a null check.
            Log.e("AssetUtils", "can not read asset " + path + ": " + e);
            return JsonNull.INSTANCE;
        }
    }

    private AssetUtils() {
    }
}
