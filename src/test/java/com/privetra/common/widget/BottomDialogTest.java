package com.privetra.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privetra.fui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The upgrade prompt as BottomDialogActivity builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BottomDialogTest {

    private final List<String> events = new ArrayList<>();

    private BottomDialog showUpgrade(boolean forced) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return new BottomDialog.Builder(activity)
                .setTitle("Fui 2.0")
                .setTitleRes(R.string.upgrade_waiting_hint)
                .setOkText("Upgrade")
                .setOkListener(d -> events.add("ok"))
                .setCancelListener(d -> events.add("cancel"))
                .setDismissListener(d -> events.add("dismiss"))
                .setNotCancelable(forced)
                .show();
    }

    private static TextView find(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void okRunsTheListenerAndCloses() {
        showUpgrade(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.upgrade_waiting_hint),
                find(dialog, R.id.bottomDialog_title).getText().toString());
        assertEquals(View.VISIBLE, find(dialog, R.id.bottomDialog_cancel).getVisibility());

        find(dialog, R.id.bottomDialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of("ok", "dismiss"), events);
    }

    @Test
    public void forcedUpgradeStaysOpenAndWaits() {
        showUpgrade(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, find(dialog, R.id.bottomDialog_cancel).getVisibility());

        TextView ok = find(dialog, R.id.bottomDialog_ok);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertFalse(ok.isEnabled());
        assertEquals(dialog.getContext().getString(R.string.upgrade_waiting_hint), ok.getText().toString());
        assertEquals(List.of("ok"), events);
    }

    @Test
    public void cancelRunsItsListenerAndCloses() {
        showUpgrade(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog, R.id.bottomDialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel", "dismiss"), events);
    }
}
