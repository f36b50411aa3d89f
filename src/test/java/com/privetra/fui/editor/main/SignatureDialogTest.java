package com.privetra.fui.editor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.effects.stamp.sticker.signature.SignatureDialog;
import com.privetra.fui.effects.stamp.sticker.signature.SignatureStickerManager;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.saving.SavingSignature;
import com.privetra.w_sticker.model.StickerSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The sticker-type text signature: its dialog adds one to the editor's sticker layer, and the sticker's settings button edits it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class SignatureDialogTest {

    @Before
    public void openGlDevice() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    /** The dialog binds its views on the main thread once the app's scheduler hands the work back. */
    private static SignatureDialog awaitDialog(int title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof SignatureDialog && d.isShowing()
                    && RuntimeEnvironment.getApplication().getString(title).contentEquals(((TextView) d.findViewById(R.id.title)).getText())) {
                return (SignatureDialog) d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no signature dialog");
    }

    private static void tap(MainActivity editor, float x, float y) {
        long t = SystemClock.uptimeMillis();
        editor.sticker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.sticker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dialogAddsASignatureStickerThatItsSettingsButtonEdits() throws Exception {
        CropBuilder.lastBitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("crop_image_bundle", new ShapeBundle(null, 0, null, new ArrayList<>()));
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        int before = editor.sticker.getStickers().size();

        SignatureStickerManager.getInstance().addSignature(editor, editor.sticker, editor);
        SignatureDialog dialog = awaitDialog(R.string.text_sticker_add);
        ((TextView) dialog.findViewById(R.id.t_dialog_input_content)).setText("Ink");
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, editor.sticker.getStickers().size());
        StickerSpec added = editor.sticker.getSelected();
        assertEquals("Ink", ((SavingSignature) added.getTag()).getContent());
        assertTrue(added.getWidth() > 0);

        // the settings icon is the middle one of the three under the selected sticker (clip, settings, direction)
        RectF b = added.getBounds();
        float radius = 12 * editor.getResources().getDisplayMetrics().density;
        tap(editor, b.centerX(), b.bottom + radius * 1.5f);
        SignatureDialog edit = awaitDialog(R.string.text_sticker_modify);
        TextView input = edit.findViewById(R.id.t_dialog_input_content);
        assertEquals("Ink", input.getText().toString());
        // confirming it emptied takes the sticker off
        input.setText("");
        edit.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, editor.sticker.getStickers().size());
    }
}
