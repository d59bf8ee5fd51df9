/*
 * Key-value configuration kept in a static in-memory map in front of an EvcConfig table reached
 * through ORMLite DAOs. getConfig serves from the map and, on a miss, loads the row by name and
 * caches the value; names starting with temp_ never touch the database. Typed getters convert what
 * getConfig returns or fall back to the default. setConfig always updates the map and can also
 * persist the value as a string.
 */
package com.solnovio.financing.utils;

import android.content.Context;

import com.solnovio.financing.db.EvcDbHelper;
import com.solnovio.financing.model.EvcConfig;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class UserConfigUtil {
    private static final String TAG = "UserConfigUtil";

    /**
     * Holds values as the caller passed them, while the table stores String.valueOf of them, so
     * the type the getters see can change after the cache is cleared.
     */
    private static Map<String, Object> configMap = new HashMap<String, Object>();

    /**
     * Accepts an Integer or a non-empty all-digit string: "42" gives 42, while "-5" or "4.2" gives
     * defVal. A digit string beyond int range makes Integer.valueOf throw NumberFormatException.
     */
    public static int getIntConfig(String cfgName, int defVal) {
        int ret = defVal;
        Object objInt = getConfig(cfgName);
        if (objInt != null) {
            if (objInt instanceof Integer) {
                ret = (Integer) objInt;
            } else if (objInt instanceof String && ((String) objInt).length() > 0
                    && android.text.TextUtils.isDigitsOnly((CharSequence) objInt)) {
                ret = Integer.valueOf((String) objInt);
            }
        }
        return ret;
    }

    public static boolean getBooleanConfig(String cfgName, boolean defVal) {
        boolean ret = defVal;
        Object objBoolean = getConfig(cfgName);
        if (objBoolean != null) {
            if (objBoolean instanceof Boolean) {
                ret = (Boolean) objBoolean;
            } else if (objBoolean instanceof String) {
                String strBoolean = (String) objBoolean;
                // Matches case-insensitively after trimming, so " TRUE " gives true; any other
                // string keeps defVal.
                if ("true".equals(strBoolean.toLowerCase().trim())) {
                    ret = true;
                } else if ("false".equals(strBoolean.toLowerCase().trim())) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    public static long getLongConfig(String cfgName, long defVal) {
        Long ret = defVal;
        Object objLong = getConfig(cfgName);
        if (objLong != null) {
            // Only a Long or a digit string counts. A value held in memory as Integer 5 returns
            // defVal, while the same value reloaded from the table as "5" returns 5.
            if (objLong instanceof Long) {
                ret = (Long) objLong;
            } else if (objLong instanceof String && ((String) objLong).length() > 0
                    && android.text.TextUtils.isDigitsOnly((CharSequence) objLong)) {
                ret = Long.valueOf((String) objLong);
            }
        }
        return ret;
    }

    public static String getStringConfig(String cfgName, String defVal) {
        String ret = defVal;
        Object objString = getConfig(cfgName);
        if (objString != null) {
            ret = objString.toString();
        }
        return ret;
    }

    public static Object getConfig(String cfgName) {
        Object ret = configMap.get(cfgName);
        // 以temp_开头的配置只保存在内存中，不从数据库读取
        if (ret == null && !cfgName.startsWith("temp_")) {
            EvcDbHelper dbHelper = EvcDbHelper.getInstance();
            try {
                Dao<EvcConfig, String> daoConfig = DaoManager.createDao(
                        dbHelper.getConnectionSource(), EvcConfig.class);
                EvcConfig config = daoConfig.queryForId(cfgName);

                if (config != null) {
                    ret = config.value;
                }
                configMap.put(cfgName, ret);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static boolean removeConfig(String cfgName) {
        boolean result = true;
        // A null or empty name returns true with no change.
        if (cfgName == null || cfgName.length() == 0)
            return result;

        result = false;
        if (configMap.containsKey(cfgName)) {
            configMap.remove(cfgName);
            result = true;
        }

        EvcDbHelper dbHelper = EvcDbHelper.getInstance();
        try {
            Dao<EvcConfig, String> configDao = DaoManager.createDao(
                    dbHelper.getConnectionSource(),
                    EvcConfig.class);
            // The delete count replaces the in-memory result; the map result is kept only when the
            // DAO call throws.
            result = configDao.deleteById(cfgName) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;

    }

    public static void setConfig(String cfgName, Object cfgVal,
            boolean isPersistence) {
        if (cfgName != null && cfgName.length() != 0) {
            configMap.put(cfgName, cfgVal);
            if (isPersistence) {
                EvcConfig config = new EvcConfig(cfgName, String.valueOf(cfgVal));
                EvcDbHelper dbHelper = EvcDbHelper.getInstance();
                try {
                    Dao<EvcConfig, String> configDao = DaoManager.createDao(
                            dbHelper.getConnectionSource(),
                            EvcConfig.class);
                    configDao.createOrUpdate(config);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "set net config:parameter is null");
        }
    }

    /**
     * Clears only the memory copy: persisted values reload on the next read, and temp_ values are
     * lost.
     */
    public static void clearCahceConfig() {
        configMap.clear();
    }

    public static boolean clearSavedConfig(Context context) {
        boolean ret = true;
        configMap.clear();

        try {
            EvcDbHelper dbHelper = EvcDbHelper.getInstance();
            int isSuccess = TableUtils.dropTable(dbHelper.getConnectionSource(),
                    EvcConfig.class, true);
            TableUtils.createTable(dbHelper.getConnectionSource(),
                    EvcConfig.class);
            // Success depends only on the drop count; memory is already cleared even if this
            // fails.
            ret = isSuccess > 0;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    private UserConfigUtil() {
    };

}
