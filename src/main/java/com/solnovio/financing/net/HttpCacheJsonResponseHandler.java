/*
 * Same caching flow as CacheJsonResponseHandler, for handlers not tied to a UI. It reuses the
 * static readCache and writeCache with maxAge 0, so the cache never expires and no start is
 * cancelled because of a cached value.
 */
package com.solnovio.financing.net;

import com.google.gson.JsonElement;

/**
 * 不绑定界面的带缓存json回调，缓存规则同CacheJsonResponseHandler（无有效期）。
 * 缓存只交给自己，网络结果在自己返回false时交给下一级回调。
 */
public abstract class HttpCacheJsonResponseHandler extends HttpJsonResponseHandler {

    public boolean enableCache = true;

    private final String cacheKey;

    public HttpCacheJsonResponseHandler(IHttpResponseHandler child, String cacheKey) {
        super(child);
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean onStart() {
        JsonElement cached = enableCache ? CacheJsonResponseHandler.readCache(cacheKey, 0) : null;
        if (cached != null) {
            // The return value is ignored, so a cached result never goes on to the child handler.
            onSuccessJson(cached, true);
        }
        return super.onStart();
    }

    @Override
    public boolean onSuccessJson(JsonElement json) {
        if (enableCache) {
            CacheJsonResponseHandler.writeCache(cacheKey, json, 0);
        }
        return onSuccessJson(json, false);
    }

    public abstract boolean onSuccessJson(JsonElement json, boolean fromCache);
}
