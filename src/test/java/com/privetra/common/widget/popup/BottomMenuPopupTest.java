package com.privetra.common.widget.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The crop screen's ratio bar: it opens over its anchor and slides away on dismiss. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BottomMenuPopupTest {

    @Test
    public void opensAtTheAnchorAndSlidesAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(anchor, 200, 60);
        BottomMenuPopup popup = new BottomMenuPopup(activity);
        TextView item = new TextView(activity);
        item.setText("1:1");
        popup.getMenuWrapper().addView(item);

        popup.showAnchored(anchor, 1, 4, false);
        assertTrue(popup.isShowing());

        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(popup.isShowing());
    }
}
