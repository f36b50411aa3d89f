package com.privetra.w_sticker;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.privetra.saving.SavingSticker;
import com.privetra.w_sticker.model.StickerImageItem;
import com.privetra.w_sticker.model.StickerSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private StickerView view;

    @Before
    public void setUp() {
        view = new StickerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
    }

    private StickerImageItem sticker(float[] matrix) {
        ColorDrawable d = new ColorDrawable(Color.RED) {
            @Override public int getIntrinsicWidth() { return 100; }
            @Override public int getIntrinsicHeight() { return 50; }
        };
        StickerImageItem item = new StickerImageItem(d);
        item.initMatrix();
        if (matrix != null) item.setMatrix(matrix);
        return item;
    }

    private static MotionEvent ev(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void hitTestFollowsRotation() {
        StickerImageItem s = sticker(new float[]{1, 0, 100, 0, 1, 100, 0, 0, 1});
        view.addSticker(s);
        assertSame(s, view.findStickerAt(150, 120));
        assertNull(view.findStickerAt(150, 170));
        s.getMatrix().postRotate(90, 150, 125);
        // Turned upright: the point below the old bottom edge is now on it, the far end is not.
        assertSame(s, view.findStickerAt(150, 170));
        assertNull(view.findStickerAt(195, 125));
    }

    @Test
    public void newStickerIsCentredAtAQuarterOfTheWidth() {
        StickerImageItem s = sticker(null);
        view.addSticker(s);
        assertEquals(100f, s.getBounds().width(), 0.01f);
        assertEquals(200f, s.getBounds().centerX(), 0.01f);
        assertEquals(200f, s.getBounds().centerY(), 0.01f);
    }

    @Test
    public void dragMovesAndDeleteCornerRemoves() {
        StickerImageItem s = sticker(new float[]{1, 0, 100, 0, 1, 100, 0, 0, 1});
        view.addSticker(s);
        assertTrue(view.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 150, 120)));
        assertFalse(view.isIdle());
        view.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 170, 140));
        view.onTouchEvent(ev(MotionEvent.ACTION_UP, 170, 140));
        assertTrue(view.isIdle());
        assertEquals(120f, s.getBounds().left, 0.01f);
        // The delete handle sits on the top-left corner.
        view.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 120, 120));
        assertTrue(view.getStickers().isEmpty());
    }

    @Test
    public void touchOutsideIsNotConsumed() {
        view.addSticker(sticker(new float[]{1, 0, 100, 0, 1, 100, 0, 0, 1}));
        assertFalse(view.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 350, 350)));
    }

    @Test
    public void renderBitmapKeepsOnlyStickersOfThatImage() {
        StickerImageItem all = sticker(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        SavingSticker narrowed = new SavingSticker("b", 1);
        narrowed.applyIndex = 2;
        StickerSpec second = sticker(new float[]{1, 0, 200, 0, 1, 200, 0, 0, 1}).withSticker(narrowed);
        view.addSticker(all);
        view.addSticker(second);
        Bitmap forOne = view.renderBitmap(1);
        assertEquals(Color.RED, forOne.getPixel(10, 10));
        assertEquals(0, forOne.getPixel(210, 210));
        assertEquals(Color.RED, view.renderBitmap(2).getPixel(210, 210));
    }

    @Test
    public void findStickerById() {
        List<StickerSpec> list = new ArrayList<>();
        StickerSpec s = sticker(null).withSticker(new SavingSticker("id7", 7));
        list.add(sticker(null));
        list.add(s);
        assertSame(s, StickerView.findStickerById(list, "id7"));
        assertNull(StickerView.findStickerById(list, "id8"));
    }
}
