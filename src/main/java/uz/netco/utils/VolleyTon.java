/*
 * Creates the queue and the loader lazily on the first getInstance call and hands the same object
 * to every caller after that. Requests added through addToRequestQueue and image loads share that
 * one queue.
 */
package uz.netco.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and its image loader, which keeps pictures in memory.
 */
public class VolleyTon {
    private static VolleyTon instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleyTon(Context context) {
        // The application context keeps the queue independent of whichever activity or view asked
        // for it first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so at most 20 bitmaps are kept, and the least
            // recently used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyTon getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyTon(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
