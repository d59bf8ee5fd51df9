/*
 * Gives device identity details through one instance bound to the application context. getIMEI
 * resolves a non-empty id from three sources in turn and caches it.
 */
package com.solnovio.financing.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {
    private static DeviceUtil instance;

    private final Context context;

    /**
     * Cached after it is first resolved; getIMEI looks it up again only while it is null or empty.
     */
    private String imei;

    public static synchronized DeviceUtil getInstance(Context ctx) {
        if (instance == null) {
            // Only the first call's context is kept, as its application context; later calls
            // ignore ctx.
            instance = new DeviceUtil(ctx.getApplicationContext());
        }
        return instance;
    }

    private DeviceUtil(Context context) {
        this.context = context;
    }

    /**
     * 设备标识：IMEI；读不到时用ANDROID_ID；再读不到时用由设备型号信息生成的固定值。不会为空。
     */
    public String getIMEI() {
        if (imei == null || imei.length() == 0) {
            try {
                // getDeviceId may throw, for example without the phone-state permission, or return
                // null on devices without telephony; both move on to ANDROID_ID.
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                imei = null;
            }
            if (imei == null || imei.length() == 0) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (imei == null || imei.length() == 0) {
                // The last fallback is a name-based UUID of the build fingerprint plus the model,
                // so every device of the same build gets the same value.
                imei = UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.MODEL).getBytes()).toString();
            }
        }
        return imei;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public static boolean isAndroidVersionOlderThan4_0() {
        // ICE_CREAM_SANDWICH is API 14, so this is true only for API 13 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
