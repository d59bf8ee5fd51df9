/*
 * Path-based file helpers that create a file with its parent directories, delete a file, and guess
 * a MIME type from the file name.
 */
package com.solnovio.financing.utils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * 创建文件（含上级目录），文件已存在或创建成功时返回true
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored; if it fails, createNewFile throws IOException and
            // false is returned.
            parent.mkdirs();
        }
        try {
            // Returns false if the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件，文件不存在或删除成功时返回true
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Short-circuits, so a missing path counts as deleted; a non-empty directory can't be
        // deleted and gives false.
        return !file.exists() || file.delete();
    }

    /**
     * 根据文件名得到MIME类型，未知时为application/octet-stream
     */
    public static String getFileMineType(String path) {
        // Only the name is used and the contents aren't read; for example "a/b/photo.png" gives
        // image/png.
        String type = URLConnection.guessContentTypeFromName(new File(path).getName());
        return type == null ? "application/octet-stream" : type;
    }

    private FileUtils() {
    }
}
