/*
 * Resolves config values in three layers: the in-memory configMap first, then the config table
 * through an ORMLite Dao for keys that don't start with temp_, then defaults read from
 * settings.json. Values found in the database are cached in configMap, and the typed getters parse
 * the string form of whatever is resolved. init loads the defaults and clears the cache, and
 * getConfig calls it with the application instance if nothing has yet. setConfig and removeConfig
 * update memory and the database together, and clearSavedConfig wipes both but re-saves any
 * setting whose current value differs from its default.
 */
package com.solnovio.financing.utils;

import android.content.Context;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.db.EvcDbHelper;
import com.solnovio.financing.model.EvcConfig;
import com.google.gson.JsonElement;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用级配置。内存缓存在前，持久化的值以文本存入EvcDbHelper的config表（与UserConfigUtil同一张表），
 * 重启后仍在；不持久化的值和temp_开头的键只在内存中。两处都没有的键取assets/settings.json中的默认值
 * （serverUrl、staticUrl）。
 */
public class ConfigUtil {
    private static final String TAG = "ConfigUtil";

    /**
     * Holds resolved values and values passed to setConfig, kept as the objects given rather than
     * only as strings.
     */
    private static Map<String, Object> configMap = new HashMap<String, Object>();

    /**
     * Stays null until init runs, and isInit tests exactly this.
     */
    private static Map<String, Object> defaults;

    /**
     * 读取assets/settings.json作为默认配置。进程启动时调用，内存缓存从空开始。
     */
    public static void init(Context context) {
        // Clearing here also drops values that were set without persistence.
        configMap.clear();
        Map<String, Object> map = new HashMap<String, Object>();
        JsonElement settings = AssetUtils.readAsJsonElement(context, "settings.json");
        if (settings.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : settings.getAsJsonObject().entrySet()) {
                // Every default is stored as its string form.
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        // Assigned only after the map is filled, so isInit turns true only once the defaults are
        // complete.
        defaults = map;
    }

    public static boolean isInit() {
        return defaults != null;
    }

    private static Dao<EvcConfig, String> getDao() {
        return EvcDbHelper.getInstance().createDao(EvcConfig.class);
    }

    private static Object getConfig(String cfgName) {
        Object ret = configMap.get(cfgName);
        // 以temp_开头的配置只保存在内存中，不从数据库读取
        if (ret == null && !cfgName.startsWith("temp_")) {
            try {
                EvcConfig config = getDao().queryForId(cfgName);
                if (config != null && config.value != null) {
                    ret = config.value;
                    // A database hit is cached so later reads skip the query; a miss isn't cached,
                    // so that key is queried again on each read.
                    configMap.put(cfgName, ret);
                }
            } catch (SQLException e) {
                // A database error is printed and treated as a miss, so the lookup falls through
                // to the defaults.
                e.printStackTrace();
            }
        }
        if (ret == null) {
            if (!isInit()) {
                init(SolnoVioApplication.getInstance());
            }
            // A key absent from settings.json gives null here, and the typed getters turn that
            // into their defVal.
            ret = defaults.get(cfgName);
        }
        return ret;
    }

    public static String getStringConfig(String cfgName, String defVal) {
        Object obj = getConfig(cfgName);
        return obj == null ? defVal : obj.toString();
    }

    /**
     * "true"/"false"（不分大小写）以外的值返回defVal。
     */
    public static boolean getBooleanConfig(String cfgName, boolean defVal) {
        Object obj = getConfig(cfgName);
        String s = obj == null ? "" : obj.toString().trim().toLowerCase();
        // For example " TRUE " becomes "true" and returns true, "false" returns false whatever
        // defVal is, and "yes" or a missing key returns defVal.
        return s.equals("true") || (!s.equals("false") && defVal);
    }

    public static int getIntConfig(String cfgName, int defVal) {
        // The value is parsed as a long and then narrowed, so a value beyond int range wraps
        // instead of falling back; for example 4294967297 becomes 1.
        return (int) getLongConfig(cfgName, defVal);
    }

    /**
     * 不是整数的值返回defVal。
     */
    public static long getLongConfig(String cfgName, long defVal) {
        Object obj = getConfig(cfgName);
        try {
            // trim lets " 30 " parse as 30, while "3.5" or "abc" throw NumberFormatException and
            // return defVal.
            return obj == null ? defVal : Long.parseLong(obj.toString().trim());
        } catch (NumberFormatException e) {
            return defVal;
        }
    }

    /**
     * 内存中总是更新；isPersistence为true时同时写入数据库（存为String.valueOf(cfgVal)）。
     * cfgVal为null时等同于removeConfig。
     */
    public static void setConfig(String cfgName, Object cfgVal, boolean isPersistence) {
        if (cfgName == null || cfgName.length() == 0) {
            Log.i(TAG, "set config:parameter is null");
            return;
        }
        if (cfgVal == null) {
            removeConfig(cfgName);
            return;
        }
        // Memory keeps the original object but the database keeps its string, so after
        // clearCahceConfig a reread returns a String.
        configMap.put(cfgName, cfgVal);
        if (isPersistence) {
            try {
                // createOrUpdate inserts a new row or overwrites the one keyed by cfgName.
                getDao().createOrUpdate(new EvcConfig(cfgName, String.valueOf(cfgVal)));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeConfig(String cfgName) {
        if (cfgName == null || cfgName.length() == 0) {
            return;
        }
        configMap.remove(cfgName);
        try {
            // The row is deleted even for a temp_ key; setConfig stores temp_ keys in the table
            // too whenever isPersistence is true.
            getDao().deleteById(cfgName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 只清内存：持久化的值下次从数据库重新读取，未持久化的值丢失。
     */
    public static void clearCahceConfig() {
        configMap.clear();
    }

    /**
     * 清空与用户相关的配置：内存和config表（UserConfigUtil的持久化配置也在其中）。
     * 服务器地址等与用户无关的设置（settings.json中的键）若被改过则保留。
     */
    public static void clearSavedConfig(Context context) {
        // Before the wipe, collects each settings.json key whose resolved value differs from its
        // default, for example a changed serverUrl; getConfig still sees the cache and the
        // database at this point.
        Map<String, Object> keep = new HashMap<String, Object>();
        if (isInit()) {
            for (String key : defaults.keySet()) {
                Object val = getConfig(key);
                if (!val.equals(defaults.get(key))) {
                    keep.put(key, val);
                }
            }
        }
        configMap.clear();
        // The table wipe is delegated to UserConfigUtil, which the class comment says shares the
        // same table.
        UserConfigUtil.clearSavedConfig(context);
        for (Map.Entry<String, Object> entry : keep.entrySet()) {
            // The kept values are re-persisted, so they survive restarts even if they were only
            // set in memory before.
            setConfig(entry.getKey(), entry.getValue(), true);
        }
    }

    private ConfigUtil() {
    }
}
