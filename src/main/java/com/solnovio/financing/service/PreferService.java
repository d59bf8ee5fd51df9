/*
 * Keeps an in-memory copy of the user's preferences as a singleton. setPrefer parses each id-list
 * text field of Prefer into one of the Long sets. cacheMyPreferToLocal joins the sets back into
 * text and saves the JSON under CacheService.ME_PREFER, so a change to any set persists only after
 * that call. loadMyPrefer and getPrefer fill the sets from the cache or the server, and clear
 * empties everything.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.solnovio.financing.model.Prefer;
import com.solnovio.financing.net.HttpCacheJsonResponseHandler;
import com.solnovio.financing.net.HttpJsonResponseHandler;
import com.solnovio.financing.net.IHttpResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqPutMyPrefer;
import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.Set;

/**
 * 我的偏好设置（/me/prefer）的本地副本。Prefer中以文本保存的id列表（关注的项目/投资人、约谈过的项目、
 * 打过招呼的投资人、隐藏的项目）展开成集合，便于快速判断；修改后用cacheMyPreferToLocal写回本地缓存。
 */
public class PreferService {
    private static PreferService instance;

    /**
     * These sets are public and mutable, so outside code can add or remove ids, but such changes
     * reach storage only through cacheMyPreferToLocal.
     */
    public final Set<Long> followedStartupsIds = new HashSet<Long>();
    public final Set<Long> followedInvestorIds = new HashSet<Long>();
    public final Set<Long> introsStartupIds = new HashSet<Long>();
    public final Set<Long> hellosInvestorIds = new HashSet<Long>();
    /**
     * Private, so hidden ids change only through hideStartup, setPrefer and clear.
     */
    private final Set<Long> hidesStartupIds = new HashSet<Long>();

    private Prefer prefer;

    public static synchronized PreferService getInstance() {
        if (instance == null) {
            instance = new PreferService();
        }
        return instance;
    }

    /**
     * 读取我的偏好设置：先用本地缓存，再用服务器返回的更新。handler（可为null）在更新后收到服务器的结果。
     */
    public void loadMyPrefer(Context ctx, IHttpResponseHandler handler) {
        // The cached result arrives first with fromCache true, then the server result; each one
        // replaces prefer and refills every set. Returning false passes the server result on to
        // handler.
        NetworkManager.startQuery(new GetRequest(CacheService.ME_PREFER, null),
                new HttpCacheJsonResponseHandler(handler, CacheService.ME_PREFER) {
                    @Override
                    public boolean onSuccessJson(JsonElement json, boolean fromCache) {
                        setPrefer(GSONUtil.getGsonInstence().fromJson(json, Prefer.class));
                        return false;
                    }
                });
    }

    /**
     * 内存中没有时从本地缓存读取；都没有时返回null
     */
    public Prefer getPrefer(Context ctx) {
        // Memory wins over the cache, so only a cleared or never-loaded service reads the cache
        // here.
        if (prefer == null) {
            String cache = CacheService.getInstance().getCache(ctx, CacheService.ME_PREFER);
            if (cache != null) {
                setPrefer(GSONUtil.getGsonInstence().fromJson(cache, Prefer.class));
            }
        }
        return prefer;
    }

    private void setPrefer(Prefer p) {
        // A null parse result, as for JSON null, becomes an empty Prefer, so the fills below never
        // see a null object.
        prefer = p != null ? p : new Prefer();
        fill(followedStartupsIds, prefer.followStartups);
        fill(followedInvestorIds, prefer.followInvestors);
        fill(introsStartupIds, prefer.intros);
        fill(hellosInvestorIds, prefer.helloInvestors);
        fill(hidesStartupIds, prefer.hides);
    }

    private static void fill(Set<Long> ids, String text) {
        ids.clear();
        if (text != null) {
            // Any run of non-digit characters separates ids, so "12, 34" and "12;34" both give
            // {12, 34}. The length check skips the empty first piece produced by text that starts
            // with a separator. A digit run beyond the long range makes Long.valueOf throw
            // NumberFormatException.
            for (String s : text.split("\\D+")) {
                if (s.length() > 0) {
                    ids.add(Long.valueOf(s));
                }
            }
        }
    }

    private static String join(Set<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            // HashSet order is not fixed, so {3, 7} may come out as "3,7" or "7,3". An empty set
            // gives "", which fill reads back as no ids.
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }

    /**
     * 把各id集合写回Prefer并保存到本地缓存
     */
    public void cacheMyPreferToLocal(Context ctx) {
        if (prefer == null) {
            prefer = new Prefer();
        }
        prefer.followStartups = join(followedStartupsIds);
        prefer.followInvestors = join(followedInvestorIds);
        prefer.intros = join(introsStartupIds);
        prefer.helloInvestors = join(hellosInvestorIds);
        prefer.hides = join(hidesStartupIds);
        CacheService.getInstance().putCache(ctx, CacheService.ME_PREFER, GSONUtil.getGsonInstence().toJson(prefer));
    }

    public boolean hasStartupFollowed(long startupId) {
        return followedStartupsIds.contains(startupId);
    }

    public boolean hasStartupIntroed(long startupId) {
        return introsStartupIds.contains(startupId);
    }

    public boolean hasInvestorFollowed(Long userId) {
        return followedInvestorIds.contains(userId);
    }

    public boolean hasInvestorHello(Long userId) {
        return hellosInvestorIds.contains(userId);
    }

    /**
     * 隐藏（移除）一个项目：记入本地并保存到服务器
     */
    public void hideStartup(Context ctx, long startupId) {
        // Adding before saving puts the new id into prefer.hides, and that same updated prefer
        // object is what the PUT request sends. The server reply is ignored.
        hidesStartupIds.add(startupId);
        cacheMyPreferToLocal(ctx);
        ReqPutMyPrefer req = new ReqPutMyPrefer();
        req.prefer = prefer;
        NetworkManager.startQuery(req, new HttpJsonResponseHandler() {
            @Override
            public boolean onSuccessJson(JsonElement json) {
                return false;
            }
        });
    }

    /**
     * 退出登录时清空
     */
    public void clear() {
        // Nulling prefer makes the next getPrefer reload from the local cache.
        prefer = null;
        followedStartupsIds.clear();
        followedInvestorIds.clear();
        introsStartupIds.clear();
        hellosInvestorIds.clear();
        hidesStartupIds.clear();
    }
}
