/*
 * Singleton that holds one Volley RequestQueue, built on the application context, and an
 * ImageLoader that runs over that same queue. The loader's in-memory cache is an LruCache keyed by
 * URL, so every request and image load in the app goes through this one queue.
 */
package com.template.Data.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, and an image loader that keeps recent images in memory.
 */
public class Net {

    private static Net mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private Net(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // This LruCache counts entries and does not override sizeOf, so it keeps at most 40
            // bitmaps whatever their byte size. A 41st bitmap evicts the least recently used one.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(40);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Created lazily under synchronization; the constructor takes only the application context
     * from whichever context comes first.
     */
    public static synchronized Net getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Net(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
