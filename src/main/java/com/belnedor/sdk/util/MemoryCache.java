/*
 * Process-wide key-value cache for arbitrary objects, behind a lazily created singleton. The map
 * field keeps a strong reference to the same HashMap that softMap wraps, so the soft reference is
 * not cleared while the instance exists.
 */
package com.belnedor.sdk.util;

import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
    private HashMap<String, Object> map;
    private SoftReference<HashMap<String, Object>> softMap;
    private static MemoryCache instance = null;
    private static Object lock = new Object();

    private MemoryCache() {
        map = new HashMap<String, Object>();
        softMap = new SoftReference<HashMap<String, Object>>(map);
    }

    public static MemoryCache getInstance() {
        synchronized(lock) {
            if (instance == null)
                instance = new MemoryCache();
        }

        return instance;
    }

    /**
     * A null or empty key returns null, even though put stores such keys.
     */
    public Object get(String key) {
        if (TextUtils.isEmpty(key))
            return null;

        if (softMap == null)
            return null;

        return softMap.get().get(key);
    }

    public void put(String key, Object value) {
        if (softMap == null)
            return;

        softMap.get().put(key, value);
    }
}
