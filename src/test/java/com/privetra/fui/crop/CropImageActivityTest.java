package com.privetra.fui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop job from CropBuilder's intent: a picture is loaded, a ratio and a shape are chosen,
 * done hands the cropped bitmap on (CropBuilder.lastBitmap for a direct pick).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri picture(int w, int h) throws Exception {
        File file = folder.newFile("source.png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private ActivityController<CropImageActivity> start(Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), CropImageActivity.class);
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, intent)
                .setup().visible();
        CropImageView view = controller.get().findViewById(R.id.crop_image);
        view.layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void squareRatioCropGivesASquareBitmap() throws Exception {
        CropBuilder.lastBitmap = null;
        Intent intent = new Intent().setData(picture(800, 600)).putExtra("aspect_x", 1).putExtra("aspect_y", 1)
                .putExtra("initial_with_original_width_height_ratio", 0f); // as CropBuilder.startCropAspect sends
        CropImageActivity activity = start(intent).get();

        activity.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(CropBuilder.lastBitmap);
        assertEquals(CropBuilder.lastBitmap.getWidth(), CropBuilder.lastBitmap.getHeight());
    }

    @Test
    public void rotatedPictureWithTallRatioGivesATallBitmap() throws Exception {
        CropBuilder.lastBitmap = null;
        Intent intent = new Intent().setData(picture(800, 400)).putExtra("aspect_x", 1).putExtra("aspect_y", 2)
                .putExtra("initial_with_original_width_height_ratio", 0f);
        CropImageActivity activity = start(intent).get();

        activity.findViewById(R.id.btn_rotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap result = CropBuilder.lastBitmap;
        assertNotNull(result);
        // 1:2 on the turned 400x800 picture
        assertEquals(2 * result.getWidth(), result.getHeight(), 2);
    }

    @Test
    public void ratioItemFromTheRatioBarSetsTheCropAspect() throws Exception {
        CropBuilder.lastBitmap = null;
        CropImageActivity activity = start(new Intent().setData(picture(900, 900))).get();

        activity.findViewById(R.id.btn_ratio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = CropImageActivity.class.getDeclaredField("ratioBarView");
        field.setAccessible(true);
        android.widget.LinearLayout bar = ((com.privetra.common.widget.popup.BottomMenuPopup) field.get(activity)).getMenuWrapper();
        for (int i = 0; i < bar.getChildCount(); i++) {
            android.widget.TextView item = (android.widget.TextView) bar.getChildAt(i);
            if ("16:9".contentEquals(item.getText())) {
                item.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap result = CropBuilder.lastBitmap;
        assertNotNull(result);
        assertEquals(16f / 9f, (float) result.getWidth() / result.getHeight(), 0.02f);
    }
}
