/*
 * Keeps one cache object per value class, each holding maps keyed by the key's runtime class;
 * nothing here removes entries.
 */
package com.solnovio.financing.utils;

import java.util.HashMap;
import java.util.Map;

public class MemCacheUtil<K,T> {
	public static Map<Class,MemCacheUtil> _instances;
	public synchronized static <K,T> MemCacheUtil<K,T> getMemCache(Class<T> cls) {
		if(_instances == null){
			_instances = new HashMap<Class, MemCacheUtil>();
		}
		MemCacheUtil rtn = _instances.get(cls);
		if(rtn == null){
			rtn = new MemCacheUtil<K, T>();
			_instances.put(cls,rtn);
		}
		return rtn;
	}

	public Map<Class<K> , Map<K, T>> caches = new HashMap<Class<K>, Map<K, T>>();

	public void cache(K key, T value){
		// key must be non-null, since its runtime class selects the inner map; an Integer and a
		// Long with the same value land in different maps.
		Map<K, T> c = caches.get(key.getClass());
		if(c == null){
			c = new HashMap<K, T>();
			caches.put((Class<K>)key.getClass(),c);
		}
		c.put(key,value);
	}

	public T getCache(K key){
        if(caches != null) {
            Map<K, T> c = caches.get(key.getClass());
            if (c != null) {
                return c.get(key);
            }
        }
		return null;
	}
}
