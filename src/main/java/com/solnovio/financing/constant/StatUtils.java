/*
 * Turns startups and users into "id-name" text for statistics and reports one-property custom
 * events through StatService; a null entity becomes an empty string.
 */
package com.solnovio.financing.constant;

import android.content.Context;

import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 统计事件的辅助方法。实体记为"id-名称"，空实体记为空串。
 */
public class StatUtils {

    public static String buildStartupInfo(Startup startup) {
        return startup == null ? "" : startup.id + "-" + startup.name;
    }

    public static String buildUserInfo(User user) {
        return user == null ? "" : user.id + "-" + user.name;
    }

    /**
     * 上报只有一个属性的自定义事件，value为项目时按buildStartupInfo记录
     */
    public static void trackCustomKVEvent(Context ctx, String event, String key, Object value) {
        Properties props = new Properties();
        // Any other value, null included, goes through String.valueOf, so a null value is stored
        // as the text "null".
        props.put(key, value instanceof Startup ? buildStartupInfo((Startup) value) : String.valueOf(value));
        StatService.trackCustomKVEvent(ctx, event, props);
    }

    private StatUtils() {
    }
}
