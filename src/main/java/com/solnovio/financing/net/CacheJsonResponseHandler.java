/*
 * Wraps a JSON callback in a local database cache keyed by cacheKey. onStart reads the Cache row
 * and delivers it first; the network success path writes the new JSON back and then delivers it.
 * readCache and writeCache are static so HttpCacheJsonResponseHandler can reuse them, and a null
 * or empty key turns both into no-ops.
 */
package com.solnovio.financing.net;

import android.content.Context;

import com.solnovio.financing.db.EvcDbHelper;
import com.solnovio.financing.model.Cache;
import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonElement;
import com.j256.ormlite.dao.Dao;

/**
 * 带本地缓存的json回调。onStart时若有缓存，先以onSuccessJson(json, true)交付缓存；网络返回后存入缓存，
 * 再以onSuccessJson(json, false)交付。enableCache为false时不读也不写缓存。
 * 指定maxAge(毫秒)时缓存只在这段时间内有效：有效期内只交付缓存、不再请求网络；过期的缓存不交付。
 */
public abstract class CacheJsonResponseHandler extends UiSafeHttpJsonResponseHandler {

    public boolean enableCache = true;

    private final String cacheKey;

    private final long maxAge;

    /**
     * Reset on every onStart call, so it reflects only the latest start.
     */
    private boolean hasCacheValue = false;

    public CacheJsonResponseHandler(Context context, String cacheKey) {
        this(context, null, cacheKey, 0);
    }

    public CacheJsonResponseHandler(Context context, UiSafeHttpResponseHandler childHandler, String cacheKey) {
        this(context, childHandler, cacheKey, 0);
    }

    public CacheJsonResponseHandler(Context context, UiSafeHttpResponseHandler childHandler, String cacheKey,
            long maxAge) {
        super(context, childHandler);
        this.cacheKey = cacheKey;
        this.maxAge = maxAge;
    }

    /**
     * onStart时是否找到并交付了缓存
     */
    public boolean hasCacheValue() {
        return hasCacheValue;
    }

    @Override
    public boolean onStart() {
        // With maxAge 60000 and a row written at time T, the row has expiredAt T+60000. A start at
        // T+30000 delivers the row and cancels the network task, while a start at T+60000 or later
        // gets null and goes to the network.
        JsonElement cached = enableCache ? readCache(cacheKey, maxAge) : null;
        hasCacheValue = cached != null;
        if (hasCacheValue) {
            onSuccessJson(cached, true);
            if (maxAge > 0) {
                // 缓存仍在有效期内，不再请求网络
                cancelTask();
            }
        }
        return super.onStart();
    }

    @Override
    public boolean onSuccessJson(JsonElement elem) {
        if (enableCache) {
            // Writing before delivering keeps the cache updated even if the subclass callback
            // throws.
            writeCache(cacheKey, elem, maxAge);
        }
        return onSuccessJson(elem, false);
    }

    /**
     * @param fromCache true表示来自本地缓存，false表示来自网络
     */
    public abstract boolean onSuccessJson(JsonElement elem, boolean fromCache);

    /**
     * 读取缓存，没有、已过期或无法解析时返回null
     */
    static JsonElement readCache(String key, long maxAge) {
        if (key == null || key.length() == 0) {
            return null;
        }
        try {
            Dao<Cache, String> dao = EvcDbHelper.getInstance().createDao(Cache.class);
            Cache c = dao.queryForId(key);
            // With maxAge 0 the stored expiredAt is ignored, so such rows never expire.
            if (c == null || c.value == null || (maxAge > 0 && c.expiredAt <= System.currentTimeMillis())) {
                return null;
            }
            return GSONUtil.getGsonParser().parse(c.value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void writeCache(String key, JsonElement elem, long maxAge) {
        if (key == null || key.length() == 0) {
            return;
        }
        try {
            Dao<Cache, String> dao = EvcDbHelper.getInstance().createDao(Cache.class);
            // All cache writes share this lock, so concurrent createOrUpdate calls on the table
            // run one at a time.
            synchronized (EvcDbHelper.WRITE_LOACK) {
                dao.createOrUpdate(new Cache(key, elem.toString(), maxAge > 0 ? System.currentTimeMillis() + maxAge : 0L));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
