package com.solnovio.financing.utils;

public class TextUtils {
    /**
     * 移除某个字段字符串头部的某个前缀字符串
     * 
     * @param str 源字符串
     * @param prefix 需要移除的头部前缀
     * @return 移除了前缀的源字符串
     */
    public static String cleanPrefix(String str, String prefix) {
        if (str == null || str.length() == 0) {
            return str;
        }
        if(prefix == null) return str;

        if (str.startsWith(prefix)) {
            // Removes only one leading copy, e.g. ("aab", "a") gives "ab".
            return str.substring(prefix.length());
        }

        return str;
    }

    /**
     * 移除某个字段字符串尾部的某个后缀字符串
     * 
     * @param str 源字符串
     * @param suffix 需要移除的尾部后缀
     * @return 移除了后缀的源字符串
     */
    public static String cleanSuffix(String str, String suffix) {
        if (str == null || str.length() == 0) {
            return str;
        }
        if (suffix == null) return str;

        if (str.endsWith(suffix)) {
            // Removes only one trailing copy, e.g. ("a.txt.txt", ".txt") gives "a.txt".
            return str.substring(0, str.length() - suffix.length());
        }

        return str;
    }

}
