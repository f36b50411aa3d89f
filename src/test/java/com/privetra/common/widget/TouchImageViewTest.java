package com.privetra.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * At 1x a tap reports onTap, a long upward swipe onRemove (the gallery's delete) and a short one
 * onCancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchImageViewTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void gesturesReachTheListener() {
        TouchImageView view = listenedView();

        swipe(view, 200, 200, 200, 201);
        swipe(view, 200, 300, 200, 150);
        swipe(view, 200, 300, 200, 260);

        assertEquals("tap remove cancel ", calls.toString());
    }

    /** A two-finger pinch that zooms in and back to 1x is a zoom only: no tap, cancel or remove. */
    @Test
    public void pinchFiresNoGestureCallback() {
        TouchImageView view = listenedView();

        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(pinch(t, t, MotionEvent.ACTION_DOWN, 1, 150, 250));
        view.onTouchEvent(pinch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150, 250));
        view.onTouchEvent(pinch(t, t + 30, MotionEvent.ACTION_MOVE, 2, 100, 300));
        view.onTouchEvent(pinch(t, t + 50, MotionEvent.ACTION_MOVE, 2, 150, 250));
        view.onTouchEvent(pinch(t, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150, 250));
        view.onTouchEvent(pinch(t, t + 70, MotionEvent.ACTION_UP, 1, 150, 250));

        assertEquals("", calls.toString());
    }

    /** A laid-out 400x400 view whose listener calls are appended to calls. */
    private TouchImageView listenedView() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        parent.addView(view);
        view.layout(0, 0, 400, 400);
        view.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override public void onRelease() { calls.append("release "); }
            @Override public void onTap(ImageView imageView) { calls.append("tap "); }
            @Override public void onCancel() { calls.append("cancel "); }
            @Override public void onRemove(ImageView imageView) { calls.append("remove "); }
        });
        return view;
    }

    /** Finger 0 at (a, a), finger 1 at (b, b). */
    private static MotionEvent pinch(long down, long time, int action, int count, float a, float b) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = coords[i].y = i == 0 ? a : b;
            coords[i].pressure = coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void swipe(TouchImageView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
