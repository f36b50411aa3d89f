package com.privetra.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour bar the picker, the signature panel, the puzzle and the mosaic read: moves report
 * with the touch-end flag false, the lift once with it true.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorSeekBarTest {

    private final List<boolean[]> flags = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();

    private ColorSeekBar bar() {
        ColorSeekBar bar = new ColorSeekBar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        bar.setColorSeeds(new int[]{Color.BLACK, Color.WHITE});
        bar.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 220, 20);
        bar.setOnColorChangeListener((position, isAlphaBar, touchEnded, alphaPosition, color) -> {
            flags.add(new boolean[]{isAlphaBar, touchEnded});
            colors.add(color);
        });
        return bar;
    }

    @Test
    public void dragReportsColoursThenTheLift() {
        ColorSeekBar bar = bar();
        // The thumb radius is 10 px, so x 110 is the middle of the 200 px track.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 10, 0));

        assertEquals(3, flags.size());
        assertFalse(flags.get(0)[1]);
        assertFalse(flags.get(1)[1]);
        assertTrue(flags.get(2)[1]);
        assertFalse(flags.get(2)[0]);
        assertEquals(Color.BLACK, (int) colors.get(0));
        assertEquals(Color.rgb(128, 128, 128), (int) colors.get(2));
    }

    @Test
    public void restoredProgressNotifiesAndSetColorDoesNot() {
        ColorSeekBar bar = bar();
        bar.setProgressAndNotify(100);
        assertEquals(Color.WHITE, (int) colors.get(0));

        bar.setColor(Color.rgb(62, 62, 62));
        assertEquals(1, colors.size());
        assertEquals(Color.rgb(61, 61, 61), bar.getColor());
    }
}
