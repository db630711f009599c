/*
 * Clears the cached HTTP answers of the app's shared request queue, which it reaches through the
 * context given at construction.
 */
package app.core.storage;

import android.content.Context;

import net.http.request.queue.RequestQueueHolder;

/**
 * The app's disk cache of HTTP answers (Volley's).
 */
public class DiskCacheManager {
    public final Context context;

    public DiskCacheManager(Context context) {
        this.context = context;
    }

    public void clearAll() {
        RequestQueueHolder.getInstance(context).getRequestQueue().getCache().clear();
    }
}
