package com.valrator.lockscreen.locker.utils;

import com.a.b.a.d;
import com.valrator.lockscreen.locker.LockerApplication;

import java.io.File;

public class VolleyManager {

    private static final Object LOCK = new Object();
    private static VolleyManager instance;
    private com.a.b.m requestQueue;

    /**
     * Creation is serialized on LOCK, so concurrent first callers all share one instance.
     */
    public static VolleyManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) instance = new VolleyManager();
            return instance;
        }
    }

    public com.a.b.m getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = com.a.b.a.k.a(LockerApplication.getInstance());
        }
        return requestQueue;
    }

    /**
     * Uses requestQueue directly, so getRequestQueue must have run first or this throws
     * NullPointerException.
     */
    public void initCache() {
        File cacheDir = new File(LockerApplication.getInstance().getCacheDir(), "volley");
        d cache = new d(cacheDir);
        requestQueue.a(new com.a.b.a.c_2(cache, null));

    }

    public void invalidateCache(String key) {
        requestQueue.d().b(key);
    }

    public boolean isCached(String key) {
        return requestQueue.d().a(key) != null;
    }
}
