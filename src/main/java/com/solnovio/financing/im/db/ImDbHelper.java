/*
 * Opens the im.db database at version 1, creating the contact table on first open and handing out
 * OrmLite DAOs for it. One shared helper is kept and is rebuilt whenever the application object
 * differs from the one it was built with. SQLException from table creation or DAO lookup is
 * rethrown as IllegalStateException.
 */
package com.solnovio.financing.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.im.model.ContactModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The IM database (im.db): the contacts.
 */
public class ImDbHelper extends OrmLiteSqliteOpenHelper {

    private static ImDbHelper instance;

    /**
     * Captured at construction and compared in getInstance to detect a new application object.
     */
    private final SolnoVioApplication app = SolnoVioApplication.getInstance();

    private ImDbHelper() {
        super(SolnoVioApplication.getInstance(), "im.db", null, 1);
    }

    /** Made again for a new application object (a new process). */
    public static synchronized ImDbHelper getInstance() {
        // Synchronized, so two threads cannot build two helpers at once.
        if (instance == null || instance.app != SolnoVioApplication.getInstance()) {
            instance = new ImDbHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ContactModel.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Callers get an unchecked exception instead of handling SQLException.
     */
    public <T> Dao<T, Long> createDao(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
