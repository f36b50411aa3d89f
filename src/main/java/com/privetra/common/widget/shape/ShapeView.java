package com.privetra.common.widget.shape;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.privetra.common.image.ViewCapture;
import com.privetra.common.widget2.AnimatorEndListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A full-window layer that shatters a view like glass: cracks run from a point to the view's
 * edges, and the wedges between them fall and spin off the screen.
 */
public class ShapeView extends View {

    private static final int CRACKS = 9;
    private static final long FALL_MS = 2000;

    private final List<FloatingBitmap> pieces = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private ShapeCallback callback;
    private View brokenView;
    private boolean broken;

    private ShapeView(Context context) {
        super(context);
    }

    public static ShapeView create(Activity activity) {
        return new ShapeView(activity);
    }

    /**
     * Lays the layer over the activity's window and lets the pieces fall; the layer leaves the
     * window once they are gone.
     */
    public static void show(Activity activity, final ShapeView shape) {
        if (shape.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(shape,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shape.fall();
    }

    public void setCallback(ShapeCallback callback) {
        this.callback = callback;
    }

    /**
     * Breaks the view into pieces around (x, y), given in the view's own coordinates, hides it and
     * tells the callback. A view breaks only once.
     */
    void shatter(View view, float x, float y) {
        if (broken) {
            return;
        }
        Bitmap source = ViewCapture.captureWithScale(view, 1f);
        if (source == null) {
            return;
        }
        broken = true;
        brokenView = view;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int order = 0;
        for (ShapePath wedge : cut(view.getWidth(), view.getHeight(), (int) x, (int) y)) {
            RectF bounds = new RectF();
            wedge.computeBounds(bounds, true);
            int width = Math.max(1, (int) Math.ceil(bounds.width()));
            int height = Math.max(1, (int) Math.ceil(bounds.height()));
            Bitmap piece = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(piece);
            canvas.translate(-bounds.left, -bounds.top);
            canvas.clipPath(wedge);
            canvas.drawBitmap(source, 0, 0, null);
            pieces.add(new FloatingBitmap(location[0] + (int) bounds.left, location[1] + (int) bounds.top, piece, order++));
        }
        Collections.sort(pieces);
        source.recycle();
        view.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.onShow(view);
        }
    }

    /**
     * Wedges of a width x height rectangle between cracks at random angles from (x, y); each is
     * the point, the crack ends on the edges and the corners between them.
     */
    List<ShapePath> cut(int width, int height, int x, int y) {
        Rect bound = new Rect(-x, -y, width - x, height - y);
        int[] diagonals = {angle(y, width - x), angle(y, x), angle(height - y, x), angle(height - y, width - x)};
        int[] corners = {diagonals[0], 180 - diagonals[1], 180 + diagonals[2], 360 - diagonals[3]};
        Point[] cornerPoints = {new Point(bound.right, bound.top), new Point(bound.left, bound.top),
                new Point(bound.left, bound.bottom), new Point(bound.right, bound.bottom)};
        int[] angles = new int[CRACKS];
        for (int i = 0; i < CRACKS; i++) {
            angles[i] = (i * 360 + random.nextInt(300)) / CRACKS;
        }
        Arrays.sort(angles);
        List<ShapePath> wedges = new ArrayList<>();
        for (int i = 0; i < CRACKS; i++) {
            int from = angles[i];
            int to = i + 1 < CRACKS ? angles[i + 1] : angles[0] + 360;
            ShapePath wedge = new ShapePath();
            wedge.moveTo(x, y);
            wedge.setPointOnEdge(from, diagonals, bound);
            wedge.lineTo(wedge.getCurrentX() + x, wedge.getCurrentY() + y);
            for (int turn = 0; turn < 2; turn++) {
                for (int c = 0; c < 4; c++) {
                    int corner = corners[c] + turn * 360;
                    if (corner > from && corner < to) {
                        wedge.lineTo(cornerPoints[c].x + x, cornerPoints[c].y + y);
                    }
                }
            }
            wedge.setPointOnEdge(to % 360, diagonals, bound);
            wedge.lineTo(wedge.getCurrentX() + x, wedge.getCurrentY() + y);
            wedge.close();
            wedges.add(wedge);
        }
        return wedges;
    }

    private static int angle(int opposite, int adjacent) {
        return (int) Math.round(Math.toDegrees(Math.atan2(opposite, adjacent)));
    }

    private void fall() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FALL_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float delta = (float) animation.getAnimatedValue();
            for (int i = pieces.size() - 1; i >= 0; i--) {
                if (!pieces.get(i).advance(delta)) {
                    pieces.remove(i).bitmap.recycle();
                }
            }
            invalidate();
        });
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (FloatingBitmap piece : pieces) {
                    piece.bitmap.recycle();
                }
                pieces.clear();
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(ShapeView.this);
                }
                if (callback != null) {
                    callback.onFall(brokenView);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (FloatingBitmap piece : pieces) {
            canvas.drawBitmap(piece.bitmap, piece.matrix, paint);
        }
    }
}
