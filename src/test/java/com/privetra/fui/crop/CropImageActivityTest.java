package com.privetra.fui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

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

        android.widget.LinearLayout bar = openBar(activity, R.id.btn_ratio, "ratioBarView");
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

    /** Pinching two fingers together on the polygon shape shrinks the polygon, so done crops a smaller piece. */
    @Test
    public void pinchOnThePolygonShrinksTheCrop() throws Exception {
        CropBuilder.lastBitmap = null;
        CropImageActivity activity = start(new Intent().setData(picture(900, 900))).get();

        android.widget.LinearLayout bar = openBar(activity, R.id.btn_shape_img, "shapeBarView");
        for (int i = 0; i < bar.getChildCount(); i++) {
            Object item = bar.getChildAt(i).getTag(R.id.crop_button_bean_tag);
            java.lang.reflect.Field type = item.getClass().getDeclaredField("type");
            type.setAccessible(true);
            if (type.getInt(item) == 3) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // CropParent, the crop view's parent, takes the touches and hands them to the crop view.
        android.view.View area = (android.view.View) activity.findViewById(R.id.crop_image).getParent();
        area.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, area, 120));
        area.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), area, 120));
        for (int gap = 110; gap >= 40; gap -= 10) {
            area.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, area, gap));
        }
        area.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), area, 40));
        area.dispatchTouchEvent(pinch(MotionEvent.ACTION_UP, area, 40));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap result = CropBuilder.lastBitmap;
        assertNotNull(result);
        // Unpinched, the polygon spans the picture across the crop area; pinched to a third, under half.
        assertTrue("crop " + result.getWidth() + "x" + result.getHeight() + " in a " + area.getWidth() + " wide area",
                result.getWidth() < area.getWidth() / 2 && result.getHeight() < area.getWidth() / 2);
    }

    /** Clicks the button that opens a bottom bar, and gives back the bar's row of items. */
    private static android.widget.LinearLayout openBar(CropImageActivity activity, int button, String barField) throws Exception {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = CropImageActivity.class.getDeclaredField(barField);
        field.setAccessible(true);
        return ((com.privetra.common.widget.popup.BottomMenuPopup) field.get(activity)).getMenuWrapper();
    }

    /** Two fingers gap apart on a level line through the middle of view; ACTION_DOWN and ACTION_UP carry the first only. */
    private static MotionEvent pinch(int action, android.view.View view, int gap) {
        int fingers = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -gap : gap) / 2f;
            coords[i].y = view.getHeight() / 2f;
        }
        return MotionEvent.obtain(0, 0, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
