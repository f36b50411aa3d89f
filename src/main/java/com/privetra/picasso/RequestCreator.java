package com.privetra.picasso;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.privetra.picasso.bitmap.SafeBitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One image request: where from, how big, which transformations, and the ImageView it goes to.
 */
public class RequestCreator {

    private final Picasso picasso;
    private final String uri;
    private final int resourceId;
    private int placeholderResId;
    private Drawable placeholderDrawable;
    private int errorResId;
    private int targetWidth;
    private int targetHeight;
    private boolean fit;
    private boolean centerCrop;
    private Bitmap.Config config;
    private boolean noCache;
    private boolean noStore;
    private final List<Transformation> transformations = new ArrayList<>();

    RequestCreator(Picasso picasso, String uri, int resourceId) {
        this.picasso = picasso;
        this.uri = uri;
        this.resourceId = resourceId;
    }

    public RequestCreator placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator placeholder(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
        return this;
    }

    public RequestCreator error(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    /**
     * Scales the image to the ImageView's size, once the view is laid out.
     */
    public RequestCreator fit() {
        this.fit = true;
        return this;
    }

    /**
     * A dimension of 0 keeps the aspect ratio from the other one.
     */
    public RequestCreator resize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return this;
    }

    /**
     * Fills the requested size and crops the overflow, instead of stretching.
     */
    public RequestCreator centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public RequestCreator config(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    public RequestCreator transform(Transformation transformation) {
        transformations.add(transformation);
        return this;
    }

    public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... more) {
        apply(policy);
        for (MemoryPolicy p : more) {
            apply(p);
        }
        return this;
    }

    private void apply(MemoryPolicy policy) {
        if (policy == MemoryPolicy.NO_CACHE) {
            noCache = true;
        } else if (policy == MemoryPolicy.NO_STORE) {
            noStore = true;
        }
    }

    public void into(ImageView target) {
        into(target, null);
    }

    public void into(final ImageView target, final Callback callback) {
        picasso.targets.put(target, this);
        if (uri == null && resourceId == 0) {
            target.setImageDrawable(placeholderDrawable != null ? placeholderDrawable : drawable(placeholderResId));
            return;
        }
        if (fit && (target.getWidth() == 0 || target.getHeight() == 0)) {
            target.setImageDrawable(placeholderDrawable != null ? placeholderDrawable : drawable(placeholderResId));
            target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    target.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (picasso.targets.get(target) == RequestCreator.this) {
                        start(target, callback, target.getWidth(), target.getHeight());
                    }
                    return true;
                }
            });
            return;
        }
        start(target, callback, fit ? target.getWidth() : targetWidth, fit ? target.getHeight() : targetHeight);
    }

    private void start(final ImageView target, final Callback callback, final int width, final int height) {
        final String key = key(width, height);
        Bitmap cached = noCache ? null : picasso.cache.get(key);
        if (cached != null && !cached.isRecycled()) {
            target.setImageDrawable(new SafeBitmapDrawable(target.getResources(), cached));
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        target.setImageDrawable(placeholderDrawable != null ? placeholderDrawable : drawable(placeholderResId));
        picasso.executor.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = decode(width, height);
                for (Transformation t : transformations) {
                    bitmap = t.transform(bitmap);
                }
            } catch (Exception | OutOfMemoryError e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            if (result != null && !noStore) {
                picasso.cache.put(key, result);
            }
            picasso.mainHandler.post(() -> deliver(target, callback, result));
        });
    }

    private void deliver(ImageView target, Callback callback, Bitmap bitmap) {
        if (picasso.targets.get(target) != this) {
            return;
        }
        picasso.targets.remove(target);
        if (bitmap == null) {
            if (errorResId != 0) {
                target.setImageDrawable(drawable(errorResId));
            }
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        target.setImageDrawable(new SafeBitmapDrawable(target.getResources(), bitmap));
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(picasso.context, resId);
    }

    private String key(int width, int height) {
        StringBuilder sb = new StringBuilder(uri != null ? uri : "res:" + resourceId);
        sb.append('\n').append(width).append('x').append(height);
        if (centerCrop) {
            sb.append(" crop");
        }
        if (config != null) {
            sb.append(' ').append(config);
        }
        for (Transformation t : transformations) {
            sb.append('\n').append(t.key());
        }
        return sb.toString();
    }

    private Bitmap decode(int width, int height) throws IOException {
        Bitmap bitmap;
        if (uri == null) {
            bitmap = decodeResource();
        } else {
            byte[] data = readBytes();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
            opts.inJustDecodeBounds = false;
            if (config != null) {
                opts.inPreferredConfig = config;
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + (uri != null ? uri : resourceId));
        }
        return scale(bitmap, width, height);
    }

    private Bitmap decodeResource() {
        Drawable d = ContextCompat.getDrawable(picasso.context, resourceId);
        if (d instanceof BitmapDrawable) {
            // A copy, since transformations may recycle what they are given.
            Bitmap shared = ((BitmapDrawable) d).getBitmap();
            return shared.copy(config != null ? config : shared.getConfig(), true);
        }
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                config != null ? config : Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    private byte[] readBytes() throws IOException {
        Uri u = Uri.parse(uri);
        String scheme = u.getScheme();
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
            }
            in = conn.getInputStream();
        } else if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(scheme == null ? uri : u.getPath());
        } else {
            ContentResolver resolver = picasso.context.getContentResolver();
            in = resolver.openInputStream(u);
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        if (width <= 0 && height <= 0) {
            return 1;
        }
        int sample = 1;
        while ((width <= 0 || outWidth / (sample * 2) >= width)
                && (height <= 0 || outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        return sample;
    }

    private Bitmap scale(Bitmap source, int width, int height) {
        if (width <= 0 && height <= 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        if (width <= 0) {
            width = Math.max(1, Math.round(w * (float) height / h));
        } else if (height <= 0) {
            height = Math.max(1, Math.round(h * (float) width / w));
        }
        if (w == width && h == height) {
            return source;
        }
        Matrix matrix = new Matrix();
        int x = 0;
        int y = 0;
        int cw = w;
        int ch = h;
        if (centerCrop) {
            float s = Math.max(width / (float) w, height / (float) h);
            cw = Math.min(w, Math.round(width / s));
            ch = Math.min(h, Math.round(height / s));
            x = (w - cw) / 2;
            y = (h - ch) / 2;
        }
        matrix.setScale(width / (float) cw, height / (float) ch);
        return Bitmap.createBitmap(source, x, y, cw, ch, matrix, true);
    }
}
