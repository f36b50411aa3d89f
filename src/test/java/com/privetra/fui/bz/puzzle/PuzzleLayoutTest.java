package com.privetra.fui.bz.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.privetra.w_puzzle.PuzzleLayout;
import com.privetra.w_puzzle.PuzzleView;
import com.privetra.w_puzzle.layout.SquareLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleLayoutTest {

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** lays the pieces out in a 200 x 200 view and draws the joined picture */
    private static Bitmap join(PuzzleLayout layout, int... colors) {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        view.setPuzzleLayout(layout);
        Map<String, Bitmap> pieces = new LinkedHashMap<>();
        for (int i = 0; i < colors.length; i++) pieces.put("/p/" + i + ".jpg", solid(colors[i]));
        view.setPieceBitmaps(pieces);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(colors.length, view.getPieceBitmaps().size());
        return out;
    }

    @Test
    public void twoPicturesAreJoinedSideBySide() {
        PuzzleLayout layout = PuzzleType.layoutFor(PuzzleType.typeForCount(2), 2, 0);
        assertTrue(layout instanceof SquareLayout);
        assertEquals(2, layout.getPieceCount());
        Bitmap joined = join(layout, Color.RED, Color.BLUE);
        assertEquals(Color.RED, joined.getPixel(50, 100));
        assertEquals(Color.BLUE, joined.getPixel(150, 100));
    }

    @Test
    public void fourPicturesFillTheQuarters() {
        PuzzleLayout layout = PuzzleType.layoutFor(PuzzleType.SQUARE, 4, 0);
        List<RectF> areas = layout.getAreas(new RectF(0, 0, 200, 200));
        assertEquals(new RectF(100, 100, 200, 200), areas.get(3));
        Bitmap joined = join(layout, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        assertEquals(Color.RED, joined.getPixel(50, 50));
        assertEquals(Color.GREEN, joined.getPixel(150, 50));
        assertEquals(Color.BLUE, joined.getPixel(50, 150));
        assertEquals(Color.YELLOW, joined.getPixel(150, 150));
    }

    @Test
    public void freeLayoutsGiveUnevenLines() {
        assertEquals(PuzzleType.FREE, PuzzleType.typeForCount(5));
        PuzzleLayout layout = PuzzleType.layoutFor(PuzzleType.FREE, 5, 0);
        assertFalse(layout instanceof SquareLayout);
        List<RectF> areas = layout.getAreas(new RectF(0, 0, 300, 200));
        // two on the first row, three on the second
        assertEquals(150f, areas.get(0).width(), 0.01f);
        assertEquals(100f, areas.get(4).width(), 0.01f);
        // odd themes turn the rows into columns
        RectF firstColumn = PuzzleType.layoutFor(PuzzleType.FREE, 5, 1).getAreas(new RectF(0, 0, 300, 200)).get(0);
        assertEquals(100f, firstColumn.height(), 0.01f);
    }

    @Test
    public void rotateAndFlipNeedASelectedPiece() {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        view.setPuzzleLayout(new SquareLayout(1, 0));
        view.addPiece(solid(Color.RED), "/p/a.jpg");
        assertFalse(view.rotate(90));
        assertFalse(view.flipHorizontal());
        assertEquals(null, view.getSelectedPiecePath());
    }
}
