// Stand-in for Glide (com.bumptech.glide), not that library: loads an image URL into an ImageView.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@code Glide.with(context).load(url).into(imageView)}: fetches and decodes the image off the
 * main thread, then sets it on the view on the main thread. A later load into the same view
 * replaces an earlier one that has not finished. A failed load leaves the view as it is.
 */
public final class Glide {
    private static final String TAG = "Glide";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "glide-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    /** The latest URL asked for each view; only that one's bitmap is set. Main thread only. */
    private static final Map<ImageView, String> LATEST = new WeakHashMap<>();

    private Glide() {}

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    /** Starts requests. */
    public static final class RequestManager {
        private RequestManager() {}

        public RequestBuilder load(String url) {
            return new RequestBuilder(url);
        }
    }

    /** One image request. */
    public static final class RequestBuilder {
        private final String url;

        private RequestBuilder(String url) {
            this.url = url;
        }

        /** Call on the main thread. */
        public void into(ImageView view) {
            LATEST.put(view, url);
            EXECUTOR.execute(() -> {
                Bitmap bitmap = fetch(url);
                if (bitmap == null) return;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (url.equals(LATEST.get(view))) view.setImageBitmap(bitmap);
                });
            });
        }
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not load " + url, e);
            return null;
        }
    }
}
