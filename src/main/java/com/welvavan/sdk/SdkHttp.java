package com.welvavan.sdk;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welvavan.sdk.login.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's one request queue, and an image loader on it.
 */
public class SdkHttp {

    /**
     * Receives the parsed reply on the main thread, or null when the request or the parsing failed.
     */
    public interface Listener<T> {
        void onResponse(T data);
    }

    /**
     * Made on first use, under the class lock.
     */
    private static SdkHttp sInstance;

    private final RequestQueue mQueue;
    private final ImageLoader mImageLoader;
    private final Gson mGson = new Gson();

    private SdkHttp() {
        // With NoCache every post reaches the network. The queue runs from here on.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mQueue.start();
        mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps, whatever
            // their size.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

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

    public static synchronized SdkHttp getInstance() {
        if (sInstance == null) {
            sInstance = new SdkHttp();
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Posts the form, given as name and value pairs, with the session token and the apk id added,
     * and hands the JSON reply parsed into the type to the listener, which may be null.
     */
    public <T> void post(String url, final Class<T> type, final Listener<T> listener, String... nameValues) {
        final Map<String, String> form = new HashMap<>();
        // Names and values alternate: ("a", "1", "b", "2") gives a=1 and b=2. An odd count throws.
        // A repeated name keeps its last value.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.put(nameValues[i], nameValues[i + 1]);
        }
        // token and apk_id go in after the caller's pairs, so they replace any pair of the same
        // name.
        form.put("token", Session.sharedSession().getToken());
        form.put("apk_id", SdkConfig.getInstance().getApkId());
        mQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T data;
                try {
                    // Gson gives null for an empty reply. A parse error also ends in null, so the
                    // listener sees one failure value.
                    data = mGson.fromJson(response, type);
                } catch (JsonParseException e) {
                    data = null;
                }
                if (listener != null) {
                    listener.onResponse(data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reach the listener as the same null.
                if (listener != null) {
                    listener.onResponse(null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        });
    }
}
