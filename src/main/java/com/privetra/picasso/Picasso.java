package com.privetra.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from files, content and resource uris, resources and http(s) urls into ImageViews,
 * decoding off the main thread, with a memory cache.
 */
public class Picasso {

    private static volatile Picasso singleton;

    final Context context;
    final ExecutorService executor = Executors.newFixedThreadPool(3);
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final LruCache<String, Bitmap> cache;
    /** The request each view waits for; an older one finishing later is dropped. */
    final Map<ImageView, RequestCreator> targets = new WeakHashMap<>();

    private Picasso(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, 64 * 1024);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static Picasso with(Context context) {
        if (singleton == null) {
            synchronized (Picasso.class) {
                if (singleton == null) {
                    singleton = new Picasso(context);
                }
            }
        }
        return singleton;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(this, path == null || path.trim().isEmpty() ? null : path, 0);
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri == null ? null : uri.toString(), 0);
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, file == null ? null : Uri.fromFile(file).toString(), 0);
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(this, null, resourceId);
    }

    /** Drops the request the view waits for, so a later result is not set into it. */
    public void cancelRequest(ImageView view) {
        targets.remove(view);
    }
}
