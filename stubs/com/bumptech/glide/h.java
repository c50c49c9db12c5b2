// Stand-in for Glide's Bitmap request builder under the short names the code calls: the URL is
// downloaded and decoded off the main thread, and the target is called on the main thread with the
// Bitmap (b) or with the failure (c). The cache options are accepted; nothing is cached.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.p.j.a_2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class h {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private String url;

    /** The URL to load. */
    public h e0(String url) {
        this.url = url;
        return this;
    }

    /** Whether to skip the memory cache. */
    public h M(boolean skipMemoryCache) {
        return this;
    }

    /** The disk cache strategy. */
    public h e(com.bumptech.glide.load.o.j strategy) {
        return this;
    }

    /** Starts the load into the target. */
    public a_2<Bitmap> Z(a_2<Bitmap> target) {
        Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null)
                    target.b(loaded, null);
                else
                    target.c(null);
            });
        });
        return target;
    }
}
