/*
 * Keeps one process-wide VolleyManager whose RequestQueue is created on first use from the
 * application context, and provides helpers to clear, invalidate or query that queue's cache.
 * invalidateCache and isCached read the field directly, so getRequestQueue or initCache must have
 * run first.
 */
package com.valrator.lockscreen.locker.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.valrator.lockscreen.locker.LockerApplication;

import java.io.File;

public class VolleyManager {

    /**
     * Guards creation of the singleton so that concurrent callers share one instance.
     */
    private static final Object LOCK = new Object();
    private static VolleyManager instance;
    private RequestQueue requestQueue;

    public static VolleyManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) instance = new VolleyManager();
            return instance;
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(LockerApplication.getInstance());
        }
        return requestQueue;
    }

    /**
     * Queues a request that clears the disk cache in "volley".
     */
    public void initCache() {
        File cacheDir = new File(LockerApplication.getInstance().getCacheDir(), "volley");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);
        // The clear runs as a queued request, so it finishes asynchronously; the null callback
        // means nothing is notified when it completes.
        getRequestQueue().add(new ClearCacheRequest(cache, null));

    }

    public void invalidateCache(String key) {
        requestQueue.getCache().remove(key);
    }

    public boolean isCached(String key) {
        return requestQueue.getCache().get(key) != null;
    }
}
