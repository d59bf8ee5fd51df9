/*
 * Appends an image-size suffix to links on one image host, leaving every other link unchanged.
 */
package com.solnovio.financing.utils;

public class MediaUtils {
    public static float displayDensity = 0;

    public static String logos(String oldLink) {
        // Only non-empty http(s) links containing the host text get the suffix, and the "@!" test
        // stops a second one: passing the result back in returns it as is. The other three methods
        // repeat this test with their own suffix.
        if (oldLink != null && oldLink.length() > 0 && oldLink.startsWith("http") && oldLink.contains("startup-funding.example") && !oldLink.contains("@!")) {
            return oldLink + "@!logos";
        }
        return oldLink;
    }

    public static String logom(String oldLink) {
        if (oldLink != null && oldLink.length() > 0 && oldLink.startsWith("http") && oldLink.contains("startup-funding.example") && !oldLink.contains("@!")) {
            return oldLink + "@!logom";
        }
        return oldLink;
    }

    public static String picm(String oldLink) {
        if (oldLink != null && oldLink.length() > 0 && oldLink.startsWith("http") && oldLink.contains("startup-funding.example") && !oldLink.contains("@!")) {
            return oldLink + "@!picm";
        }
        return oldLink;
    }

    public static String picb(String oldLink) {
        if (oldLink != null && oldLink.length() > 0 && oldLink.startsWith("http") && oldLink.contains("startup-funding.example") && !oldLink.contains("@!")) {
            return oldLink + "@!picb";
        }
        return oldLink;
    }

}
