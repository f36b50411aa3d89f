package com.privetra.common.widget.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.fui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The colour picker: a palette tap emits (mode, colour) for the selected mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorPickerDialogTest {

    @Test
    public void paletteTapEmitsTheColourForTheMode() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        List<Pair> events = new ArrayList<>();
        ColorPickerDialog.createPickerObservable(activity, 4, new int[]{Color.WHITE, Color.BLACK, Color.GRAY})
                .subscribe(events::add);
        shadowOf(Looper.getMainLooper()).idle();

        ColorPickerDialog dialog = (ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        SpectrumPalette palette = dialog.getDialog().findViewById(R.id.palette);
        palette.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        palette.layout(0, 0, palette.getMeasuredWidth(), palette.getMeasuredHeight());
        // The first swatch of the bright palette.
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));

        int first = Color.parseColor(activity.getResources().getStringArray(R.array.bright)[0]);
        assertTrue(events.size() >= 1);
        Pair live = events.get(0);
        assertEquals(new Pair<>(4, first), live.first);
        assertNull(live.second);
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
