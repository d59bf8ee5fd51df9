/*
 * Input checks for blank strings and the shape of an e-mail address.
 */
package com.solnovio.financing.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * null或只有空白时为true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmail(String s) {
        // Trimmed first, so surrounding spaces don't fail the match.
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    private ValidateUtil() {
    }
}
