/*
 * ORMLite helper for the app's single database file, with one table per class in TABLES.
 * getInstance gives out one shared helper per application object. onCreate creates the tables.
 * onUpgrade drops every table and recreates it, so all stored rows are lost. createDao wraps
 * getDao and turns an SQLException into null.
 */
package com.solnovio.financing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.model.Cache;
import com.solnovio.financing.model.EvcConfig;
import com.solnovio.financing.model.Notification;
import com.solnovio.financing.model.Tag;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 应用的本地数据库（缓存、配置、通知、标签），全应用共用一个实例，使用application context创建。
 */
public class EvcDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "evc.db";
    /**
     * Raising this triggers onUpgrade, which drops and rebuilds every table in TABLES, losing all
     * rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * A model class must be listed here for its table to be created and dropped.
     */
    private static final Class<?>[] TABLES = {Cache.class, EvcConfig.class, Notification.class, Tag.class};

    /**
     * 写数据时共用的锁，保证写操作依次进行
     */
    public static final Object WRITE_LOACK = new Object();

    private static EvcDbHelper instance;

    /**
     * Compared by identity in getInstance to notice that the application object has changed.
     */
    private final Context appContext;

    /**
     * 应用对象更换时（如新的进程）重新创建。
     */
    public static synchronized EvcDbHelper getInstance() {
        Context app = SolnoVioApplication.getInstance();
        // The method is synchronized, so concurrent first calls cannot create two helpers. A
        // helper built for an older application object is replaced.
        if (instance == null || instance.appContext != app) {
            instance = new EvcDbHelper(app);
        }
        return instance;
    }

    private EvcDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists lets onUpgrade reuse this method after its drops without
                // failing on tables that already exist.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // The overridden callbacks cannot throw the checked SQLException, so it is rethrown
            // unchecked and aborts the create.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a table that is already missing does not
                // stop the others from being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(db, connectionSource);
    }

    /**
     * 取表的Dao，出错时返回null。
     */
    public <T, ID> Dao<T, ID> createDao(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
            // Callers must check for null, since failures are only printed here.
            return null;
        }
    }
}
