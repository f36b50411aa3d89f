package com.privetra.common.widget.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.common.widget.ColorSeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.fui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The colour picker: colour changes are emitted as (mode, colour), and a cancel ends with result 4. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorPickerDialogTest {

    @Test
    public void colourBarEmitsForTheChosenModeAndCancelEnds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        List<Pair> events = new ArrayList<>();
        ColorPickerDialog.createPickerObservable(activity, 4, new int[]{Color.WHITE, Color.BLACK, Color.GRAY})
                .subscribe(events::add);
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog dialog = (ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("");

        // Switch to the background mode (2), then drag the first colour bar to its left end.
        dialog.getDialog().findViewById(R.id.color_p_bg).performClick();
        ColorSeekBar bar = dialog.getDialog().findViewById(R.id.color_all);
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 30);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 15, 0));

        Pair live = events.get(events.size() - 1);
        assertEquals(new Pair<>(2, bar.getColor()), live.first);
        assertNull(live.second);

        dialog.onCancel(dialog.getDialog());
        Pair last = events.get(events.size() - 1);
        assertEquals(new Pair<>(2, Color.WHITE), last.first);
        assertEquals(4, last.second);
    }

    @Test
    public void colourRowIsTheFourAroundThePick() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String[] morandi = activity.getResources().getStringArray(R.array.morandi);
        int[] row = ColorPickerDialog.getColorRow(activity, Color.parseColor(morandi[5]));
        for (int i = 0; i < 4; i++) {
            assertEquals(Color.parseColor(morandi[4 + i]), row[i]);
        }
    }
}
