/*
 * Stores string values by key in a database table through an ORMLite DAO for the Cache model, and
 * offers read, existence check, insert-or-replace and delete. Every method builds its DAO from the
 * shared helper's connection source and prints any SQLException instead of throwing it, so callers
 * see only null or false when the database fails.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.solnovio.financing.db.EvcDbHelper;
import com.solnovio.financing.model.Cache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

public class CacheService {
	public static final String ME_PREFER = "/me/prefer";
	public static final String ME = "me";

	public static CacheService instance;

	/**
	 * Creates the shared instance on first call and returns that same object on every later call.
	 */
	public static CacheService getInstance() {
		if (instance == null) {
			instance = new CacheService();
		}
		return instance;
	}

	/**
	 * Returns the stored value for cacheKey, or null when no row has that key or the query throws;
	 * a row whose value is null looks the same as a missing row.
	 */
	public String getCache(Context context, String cacheKey) {
		try {
			EvcDbHelper helper = EvcDbHelper.getInstance();
			Dao<Cache, String> cacheDao = DaoManager.createDao(helper.getConnectionSource(), Cache.class);

			Cache c = cacheDao.queryForId(cacheKey);

			if (c != null) {
				return c.value;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * True only when deleteById reports at least one removed row, so deleting an absent key
	 * returns false, as does a SQLException.
	 */
	public boolean clearCache(String cacheKey) {
		boolean isSucc = false;
		try {
			EvcDbHelper helper = EvcDbHelper.getInstance();
			Dao<Cache, String> cacheDao = DaoManager.createDao(helper.getConnectionSource(), Cache.class);

			int ret = cacheDao.deleteById(cacheKey);

			if (ret > 0) {
				isSucc = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isSucc;
	}

	public boolean hasCache(Context context, String cacheKey) {
		boolean isCached = false;
		try {
			EvcDbHelper helper = EvcDbHelper.getInstance();
			Dao<Cache, String> cacheDao = DaoManager.createDao(helper.getConnectionSource(), Cache.class);

			// idExists checks only the primary key, so a row with a null value still counts as
			// cached.
			isCached = cacheDao.idExists(cacheKey);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isCached;
	}

	public boolean putCache(Context context, String cacheKey, String value) {
		boolean isSuccess = false;
		// Null or empty keys are rejected before the database is touched, and the method returns
		// false.
		if (cacheKey == null || cacheKey.length() == 0) {
			return isSuccess;
		}
		Cache c = new Cache(cacheKey, value);
		try {
			EvcDbHelper helper = EvcDbHelper.getInstance();
			Dao<Cache, String> cacheDao = DaoManager.createDao(helper.getConnectionSource(), Cache.class);

			// createOrUpdate inserts the row or replaces the one with the same id; holding the
			// helper's write lock serializes this write with any other code that locks the same
			// object.
			synchronized (EvcDbHelper.WRITE_LOACK) {
				cacheDao.createOrUpdate(c);

				// Reached only if createOrUpdate returns without throwing, so an exception leaves
				// the result false.
				isSuccess = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isSuccess;

	}
}
