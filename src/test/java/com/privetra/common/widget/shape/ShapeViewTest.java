package com.privetra.common.widget.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The welcome screen's shatter: a drag breaks the view, the pieces fall, then onFall. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShapeViewTest {

    @Test
    public void dragShattersAndPiecesFall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        anchor.setBackgroundColor(Color.BLUE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(anchor, 120, 120);
        anchor.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        anchor.layout(0, 0, 120, 120);

        ShapeView shape = ShapeView.create(activity);
        List<String> events = new ArrayList<>();
        shape.setCallback(new ShapeCallback() {
            @Override
            public void onFall(View view) {
                assertSame(anchor, view);
                events.add("fall");
            }

            @Override
            public void onShow(View view) {
                events.add("show");
                ShapeView.show(activity, shape);
            }
        });
        View.OnTouchListener listener = new ShapeTouchListener.Builder(shape).setThreshold(5000).setMaxDistance(30).build();
        listener.onTouch(anchor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
        listener.onTouch(anchor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 110, 0));

        assertEquals(List.of("show"), events);
        assertEquals(View.INVISIBLE, anchor.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("show", "fall"), events);
        assertNull(shape.getParent());
    }
}
