/*
 * Joins list elements with commas into a cache key, e.g. [3, 7, 9] gives "3,7,9"; a null or empty
 * list gives an empty string.
 */
package com.solnovio.financing.utils;

import java.util.List;

public class RequestUtils {
    public static String getArrayCacheKey(List value) {
        String key = null;
        if (value == null) {
            key = "";
        } else if (value.size() == 0) {
            key = "";
        } else {
            for (Object id : value) {
                if (key == null) {
                    key = String.valueOf(id);
                } else {
                    key = key + "," + id;
                }
            }
        }
        return key;
    }
}
