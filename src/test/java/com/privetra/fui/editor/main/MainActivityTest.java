package com.privetra.fui.editor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.biz.main.bottom.template.TemplatePanel;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.biz.process.FilterPresenter;
import com.privetra.fui.border.main.frame.FrameFactory;
import com.privetra.fui.biz.process.StartPointSeekBar;
import com.privetra.fui.bz.main.history.HistoryManager;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.utils.blur.BlurDialog;
import com.privetra.w.other.BaseViewHolder;
import com.privetra.fui.effects.stamp.sticker.signature.SignatureDialog;
import com.privetra.fui.effects.stamp.sticker.signature.SignatureStickerManager;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.saving.SavingFrame;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The editor opened the way its callers open it (WelcomeFlow, CropImageActivity, the batch pick). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class MainActivityTest {

    @Before
    public void openGlDevice() {
        EditorScreens.reportGlEs2();
    }

    private static Intent editorIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void croppedImageOpensInTheEditor() {
        Bitmap cropped = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        MainActivity activity = EditorScreens.openCropped(cropped);
        assertFalse(activity.isBatchMode());
        assertNotNull(activity.mMainView.getOriginImage());
        assertSame(activity.sticker, activity.getStickerView());
        // the first opening walks through the square-background and lamp buttons (the guide keeps
        // its hint list and reverses it on each build, so either may come first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> hint = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(hint, activity.getString(R.string.square_bg_hint), View.FIND_VIEWS_WITH_TEXT);
        activity.getWindow().getDecorView().findViewsWithText(hint, activity.getString(R.string.light_hint), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hint.size());
    }

    @Test
    public void batchPickOpensWithThePreviewStrip() {
        ArrayList<SelectedImage> images = new ArrayList<>();
        images.add(new SelectedImage(Uri.parse("file:///a.jpg"), 0));
        images.add(new SelectedImage(Uri.parse("file:///b.jpg"), 1));
        Intent intent = editorIntent().putParcelableArrayListExtra("add_frame_batch_images", images);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(activity.isBatchMode());
        assertEquals(2, activity.getCount());
        assertNotNull(activity.findViewById(R.id.main_batch_preview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> hint = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(hint, activity.getString(R.string.setting_t_dialog_message_batch_save), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hint.size());
    }

    @Test
    public void undoButtonReappliesTheEarlierBackground() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, editorIntent()).setup().get();
        HistoryManager.getInstance().addAction(activity.mMainView.getCurrentID(), new ColorItem(Color.RED), 2);
        HistoryManager.getInstance().addAction(activity.mMainView.getCurrentID(), new ColorItem(Color.GREEN), 2);
        assertFalse(activity.redo.isEnabled());
        activity.undo.performClick();
        assertTrue(activity.redo.isEnabled());
    }

    @Test
    public void templateTappedInThePanelIsApplied() {
        MainActivity activity = openCropped();
        Template template = new Template(activity.mMainView.collectSavings(false, false).get(0));
        template.savingFrame = new SavingFrame(1, 0, null, -1);
        assertNotEquals(1, activity.mMainView.getParam().frame.getType());

        ViewGroup templates = activity.findViewById(R.id.horizon_scroll_list_parent);
        TemplatePanel panel = null;
        for (int i = 0; i < templates.getChildCount(); i++) {
            if (templates.getChildAt(i) instanceof TemplatePanel) panel = (TemplatePanel) templates.getChildAt(i);
        }
        panel.getImageClicked().onNext(template);
        assertEquals(1, activity.mMainView.getParam().frame.getType());
    }

    @Test
    public void matteButtonTurnsTheMatteOffAndOn() {
        MainActivity activity = openCropped();
        activity.mMainView.getParam().frame = FrameFactory.createByType(1);
        int matte = activity.mMainView.getParam().matteWidth;
        EditorScreens.openCategory(activity, 3);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.matte_toggle), View.FIND_VIEWS_WITH_TEXT);
        View button = found.get(0);
        button.performClick();
        int toggled = activity.mMainView.getParam().matteWidth;
        assertTrue(matte > 0 ? toggled == 0 : toggled > 0);
        button.performClick();
        assertEquals(matte > 0 ? activity.mMainView.getParam().defaultMatteWidth() : 0, activity.mMainView.getParam().matteWidth);
    }

    @Test
    public void selectedTextureTappedAgainBlursTheBackground() {
        MainActivity activity = openCropped();
        EditorScreens.openCategory(activity, 2);
        BaseViewHolder<?> texture = EditorScreens.findItem(activity, data -> data instanceof ShaderItem);
        ShaderItem item = (ShaderItem) texture.getData();
        // the first tap makes the texture the background, the second opens its blur slider
        View tap = texture.itemView.findViewById(R.id.itemRl);
        tap.performClick();
        for (int i = 0; i < 300 && !item.isSelected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        tap.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog blur = ShadowDialog.getLatestDialog();
        assertTrue(blur instanceof BlurDialog);
        ((SeekBar) blur.findViewById(R.id.blur_radius)).setProgress(60);
        assertNotNull(activity.mMainView.getParam().blurDrawable);
    }

    /** Opens the filter sliders from the bottom panel's "edit" category and returns the gamma slider. */
    private static StartPointSeekBar openGammaSlider(MainActivity activity) {
        EditorScreens.openCategory(activity, 6);
        PopupWindow slider = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(slider);
        assertTrue(slider.isShowing());

        RecyclerView rows = slider.getContentView().findViewById(R.id.filter);
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        StartPointSeekBar gamma = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seek);
        gamma.layout(0, 0, 500, 40);
        return gamma;
    }

    private static void drag(StartPointSeekBar bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dragging the framed photo moves it whole: the photo keeps its width and height. */
    @Test
    public void draggedFrameMovesThePhotoWithoutResizingIt() {
        MainActivity activity = openCropped();
        MainView view = activity.mMainView;
        Rect photo = new Rect(view.getParam().photoRect());
        Rect matte = view.getParam().matteRect();
        // the matte's side gaps are wider than its top and bottom gaps
        assertNotEquals(matte.width() - photo.width(), matte.height() - photo.height());

        // a finger inside the photo, away from its edges, drags the frame (drag kind 3) down
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.centerX(), photo.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, photo.centerX(), photo.centerY() + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, photo.centerX(), photo.centerY() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Rect moved = view.getParam().photoRect();
        // give or take the pixel that halving an odd gap loses
        assertEquals(photo.width(), moved.width(), 1);
        assertEquals(photo.height(), moved.height(), 1);
        assertEquals(photo.top + 5, moved.top);
    }

    /** A second drag begun a second after the first keeps moving the photo past the first's hint delay. */
    @Test
    public void secondDragSoonAfterTheFirstMovesThePhotoToItsEnd() {
        MainActivity activity = openCropped();
        MainView view = activity.mMainView;
        Rect photo = new Rect(view.getParam().photoRect());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.centerX(), photo.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, photo.centerX(), photo.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.centerX(), photo.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, photo.centerX(), photo.centerY() + 3, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, photo.centerX(), photo.centerY() + 6, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, photo.centerX(), photo.centerY() + 6, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(photo.top + 6, view.getParam().photoRect().top);
    }

    private static MainActivity openCropped() {
        return EditorScreens.openCropped(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
    }

    @Test
    @Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class, ShadowGPUImage.class, ShadowGPUImage.OfView.class},
            instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
    public void filterSliderSetsTheFiltersTheSaveRenders() {
        MainActivity activity = openCropped();
        drag(openGammaSlider(activity), 250, 450);

        List<Double> filters = activity.mMainView.collectSavings(false, false).get(0).filters;
        assertTrue(filters.get(0) > 0);
        assertEquals(1, FilterPresenter.countDifferences(activity, filters));
    }

    @Test
    @Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class, ShadowGPUImage.class, ShadowGPUImage.OfView.class},
            instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
    public void undoButtonRestoresTheEarlierFilterValues() {
        MainActivity activity = openCropped();
        StartPointSeekBar gamma = openGammaSlider(activity);
        drag(gamma, 250, 450);
        double first = activity.mMainView.getParam().filters.get(0);
        drag(gamma, 450, 350);
        assertNotEquals(first, activity.mMainView.getParam().filters.get(0), 1e-9);

        activity.undo.performClick();
        assertEquals(first, activity.mMainView.getParam().filters.get(0), 1e-9);
        assertEquals(first, activity.mMainView.collectSavings(false, false).get(0).filters.get(0), 1e-9);
        // undoing the first change returns to the sliders' defaults
        activity.undo.performClick();
        assertEquals(0, FilterPresenter.countDifferences(activity, activity.mMainView.getParam().filters));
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
        MainActivity editor = EditorScreens.openCropped(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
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
