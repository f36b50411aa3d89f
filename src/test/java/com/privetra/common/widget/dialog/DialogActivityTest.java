package com.privetra.common.widget.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import com.privetra.fui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The morphing dialog screen, started with the extras DialogHelper.startDialogActivity puts: it
 * answers RESULT_OK with dia_input, or RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogActivityTest {

    private static ActivityController<DialogActivity> start(int type) {
        Intent intent = new Intent()
                .putExtra("start_color_key", Color.RED)
                .putExtra("end_color_key", Color.WHITE)
                .putExtra("radius_key", 4f)
                .putExtra("dialog_type_key", type);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    @Test
    public void couponInputIsReturned() {
        DialogActivity activity = start(7001).get();
        ((EditText) activity.findViewById(R.id.t_dialog_input_content)).setText("FUI2024");
        activity.findViewById(R.id.confirm).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new String[]{"FUI2024"},
                shadow.getResultIntent().getStringArrayExtra("dia_input"));
    }

    @Test
    public void backCancels() {
        DialogActivity activity = start(7001).get();
        activity.onBackPressed();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNull(shadow.getResultIntent().getStringArrayExtra("dia_input"));
    }

    @Test
    public void closeCancels() {
        DialogActivity activity = start(7001).get();
        activity.findViewById(R.id.close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
