/*
 * Keeps one Volley request queue for the whole process behind a lazily created singleton, so every
 * caller adds requests to the same queue.
 */
package net.solnofen.android;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * RequestManager to manage VolleyRequests
 */
public class RequestManager {

    private static RequestManager mInstance;
    private static Context mContext;
    private RequestQueue mRequestQueue;

    private RequestManager(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context, so the queue does not hold on to an activity.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
