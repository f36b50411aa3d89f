/*
 * Loads a frame style's resources on a worker thread and reports success through ResultCallback.
 * execute must be given exactly one Integer, the frame type. applyFrame runs five FrameStyle
 * loaders in a fixed order on the worker thread, and the result comes back on the main thread in
 * onPostExecute.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.border.main.frame.FrameStyle;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<Integer, Double, Boolean> {

    /**
     * The Context is held weakly; loadFrame passes on whatever get returns, which is null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;
    private FrameStyle frame;
    private Bitmap bitmap;
    private ShapeBundle bundle;
    private ResultCallback callback;

    public ImageLoadTask(Context context, FrameStyle frame, Bitmap bitmap, ShapeBundle bundle,
                         ResultCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.frame = frame;
        this.bitmap = bitmap;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return loadFrame(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        deliverResult(success);
    }

    protected Boolean loadFrame(Integer... params) {
        // Any other number of arguments skips loading and reports false.
        if (params == null || params.length != 1) {
            return false;
        }
        FrameStyle frame = this.frame;
        ImageLoadTask.applyFrame(contextRef.get(), frame, params[0], bitmap, bundle);
        return true;
    }

    public static void applyFrame(Context context, FrameStyle frame, int frameType,
                                  Bitmap bitmap, ShapeBundle bundle) {
        frame.loadNinePatch(context, frameType);
        frame.loadSubFrame(context, frameType);
        frame.apply(context, bitmap, bundle);
        frame.loadBackground(context);
        frame.loadBlur(context);
    }

    protected void deliverResult(Boolean success) {
        // A cancelled task reports false, whatever loadFrame returned.
        callback.onResult(isCancelled() ? false : success);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
