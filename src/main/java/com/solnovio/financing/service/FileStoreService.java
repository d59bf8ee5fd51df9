/*
 * Returns app directory paths, preferring external storage and falling back to internal storage
 * when the external directory is null. ensure creates the chosen directory if it is absent and
 * returns its path.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.solnovio.financing.SolnoVioApplication;

import java.io.File;

/**
 * 应用文件的存放位置：优先用存储卡上的应用目录，没有存储卡时用内部目录。
 */
public class FileStoreService {

    /**
     * 临时文件目录（拍照、裁剪等）
     */
    public static String getCacheDir() {
        Context app = SolnoVioApplication.getInstance();
        // getExternalCacheDir returns null when external storage is unavailable, which triggers
        // the internal fallback.
        File dir = app.getExternalCacheDir();
        return ensure(dir != null ? dir : app.getCacheDir());
    }

    /**
     * 存储卡上的应用根目录（如下载的安装包）
     */
    public static String getSDRootDir() {
        Context app = SolnoVioApplication.getInstance();
        File dir = app.getExternalFilesDir(null);
        return ensure(dir != null ? dir : app.getFilesDir());
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
