package com.privetra.fui.bz.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.net.StandIn;
import com.privetra.saving.SavingStampX;
import com.privetra.stamp.BaseStampActivity;
import com.privetra.stamp.R;
import com.privetra.stamp.edit.CustomStampViewArt;
import com.privetra.typeface.TypefaceRegistry;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Seal job: the poster's "stamp" choice opens the editor on a new stamp of type 2 and saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampEditActivityTest {

    @Test
    public void launchNewOpensTheEditorOnANewStamp() throws InterruptedException {
        StampEditActivity editor = openNewStamp();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.art_stamp).getVisibility());
        assertNotNull(editor.findViewById(R.id.custom_stamp_view));
        // The preview list holds the logo entry and the twenty vector stamps.
        RecyclerView preview = editor.findViewById(R.id.preview);
        assertEquals(21, preview.getAdapter().getItemCount());
    }

    /** A new stamp (type 2) is saved into the picker cache and its path returned to the poster. */
    @Test
    public void savingANewStampReturnsItsImage() throws Exception {
        StampEditActivity editor = openNewStamp();
        save(editor, editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String path = shadowOf(editor).getResultIntent().getStringExtra("ret_image");
        assertTrue(new File(path).isFile());
        // Saved on a transparent ground, the default texture erases only its grain: the seal keeps its colour.
        assertTrue(hasSealColour(path));
    }

    /** The seal's fonts are unpacked from their zipped assets at the start; HanYiLeMiao draws the seal's text. */
    @Test
    public void sealInHanYiLeMiaoDrawsWithTheCopiedFont() throws Exception {
        StampEditActivity editor = openNewStamp();
        assertTrue(StandIn.await(() -> TypefaceRegistry.hasPathContaining("HanYiLeMiao.ttf")));
        CustomStampViewArt seal = editor.findViewById(R.id.custom_stamp_view);
        Method name = CustomStampViewArt.class.getDeclaredMethod("getTypefaceName");
        name.setAccessible(true);
        // The font button steps through the installed fonts.
        for (int i = 0; i < 10 && !"HanYiLeMiao".equals(name.invoke(seal)); i++) {
            editor.findViewById(R.id.typeface).performClick();
        }
        assertEquals("HanYiLeMiao", name.invoke(seal));
        Field text = CustomStampViewArt.class.getDeclaredField("textPaint");
        text.setAccessible(true);
        Paint paint = (Paint) text.get(seal);
        // The copy is DejaVu Sans Mono Bold Oblique: every letter is as wide as the next, as in no default font.
        assertEquals(paint.measureText("WWW"), paint.measureText("iii"), 0.01f);
        assertTrue(new Paint().measureText("WWW") > new Paint().measureText("iii") + 1);
    }

    /**
     * Redo history is cleared with the strokes when the text changes, so redo brings back no stroke
     * drawn for the old layout; while only redo history is left, the clear button takes taps.
     */
    @Test
    public void redoAfterTheTextChangedBringsNoStrokeBack() throws Exception {
        StampEditActivity editor = openNewStamp();
        EditText text = editor.findViewById(R.id.stamp_text);
        typeSealText(editor);
        View seal = editor.findViewById(R.id.custom_stamp_view);
        float x = seal.getWidth() / 2f, y = seal.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        seal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seal.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
        seal.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + 20, y + 20, 0));
        View undo = editor.findViewById(R.id.undraw);
        assertTrue(undo.isClickable());
        undo.performClick();
        assertTrue(editor.findViewById(R.id.clear).isClickable());

        text.setText("明月");
        editor.findViewById(R.id.redraw).performClick();
        assertFalse(undo.isClickable());
    }

    /** Types the seal's text and saves it with the toolbar's confirm action, until done holds. */
    public static void save(StampEditActivity editor, BooleanSupplier done) throws Exception {
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        typeSealText(editor);
        // The toolbar's confirm button; its click throttle is process-wide, so the test calls the action.
        Method more = BaseStampActivity.class.getDeclaredMethod("onMoreAction", View.class);
        more.setAccessible(true);
        more.invoke(editor, editor.findViewById(R.id.option_more));
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Types the seal's text and waits until the seal is laid out. */
    private static void typeSealText(StampEditActivity editor) {
        ((EditText) editor.findViewById(R.id.stamp_text)).setText("海上明月");
        // The seal is drawn at its laid-out size; frames advance only with the test clock.
        for (int i = 0; i < 100 && editor.findViewById(R.id.custom_stamp_view).getWidth() == 0; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Whether the picture at path shows the seal's default red, opaque, in a twentieth of its pixels or more. */
    public static boolean hasSealColour(String path) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        int seal = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.stamp_red);
        int red = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int c = saved.getPixel(x, y);
                // The poster's copy is a lossy WebP: its colours stray a little.
                if (Color.alpha(c) == 255 && Math.abs(Color.red(c) - Color.red(seal)) < 8
                        && Math.abs(Color.green(c) - Color.green(seal)) < 8 && Math.abs(Color.blue(c) - Color.blue(seal)) < 8) red++;
            }
        }
        return red * 20 > saved.getWidth() * saved.getHeight();
    }

    /** Starts the editor as the poster's "stamp" choice does, once its stamp list has loaded. */
    private static StampEditActivity openNewStamp() throws InterruptedException {
        // The official editor's physics world steps once per frame while shown; frames advance
        // only with the test clock.
        ShadowChoreographer.setPaused(true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StampEditActivity.launchNew(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(17000, started.requestCode);
        Intent intent = started.intent;
        assertEquals(StampEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2L, ((SavingStampX) intent.getSerializableExtra("data")).getStamp_type());

        StampEditActivity editor = Robolectric.buildActivity(StampEditActivity.class, intent).setup().get();
        RecyclerView preview = editor.findViewById(R.id.preview);
        // The stamps are read on the io scheduler and handed to the main thread.
        for (int i = 0; i < 200 && preview.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        return editor;
    }
}
