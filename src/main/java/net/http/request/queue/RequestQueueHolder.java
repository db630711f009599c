/*
 * Keeps one Volley request queue per application context. getInstance builds the holder on first
 * use and returns the same holder afterwards, and requests added through any caller go to that one
 * shared queue.
 */
package net.http.request.queue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the application.
 */
public class RequestQueueHolder {

    private static RequestQueueHolder instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private RequestQueueHolder(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized RequestQueueHolder getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the holder and its queue with new ones; only
        // the application context is stored, never the activity context that was passed in.
        if (instance == null || instance.context != application) {
            instance = new RequestQueueHolder(application);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
