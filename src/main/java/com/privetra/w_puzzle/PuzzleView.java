package com.privetra.w_puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the pieces of a collage in the areas of its layout. A tap selects a piece, a drag moves
 * the picture inside its area; rotate and flip act on the selected piece.
 */
public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int index);
    }

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private PuzzlePiece selectedPiece;
    private boolean touchEnable = true;
    private float piecePadding;
    private float pieceRadian;
    private int animateDuration = 300;
    private OnPieceSelectedListener onPieceSelectedListener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(4);
        selectedPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * A new layout drops the pieces, which are added again for it.
     */
    public void setPuzzleLayout(PuzzleLayout layout) {
        this.puzzleLayout = layout;
        pieces.clear();
        selectedPiece = null;
        invalidate();
    }

    public PuzzleLayout getPuzzleLayout() {
        return puzzleLayout;
    }

    /**
     * Adds a piece to the next free area; beyond the layout's piece count nothing is added.
     */
    public void addPiece(Bitmap bitmap, String path) {
        if (puzzleLayout != null && pieces.size() >= puzzleLayout.getPieceCount()) return;
        pieces.add(new PuzzlePiece(bitmap, path));
        layoutPieces();
        invalidate();
    }

    public void setPieceBitmaps(Map<String, Bitmap> bitmaps) {
        pieces.clear();
        selectedPiece = null;
        for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            addPiece(entry.getValue(), entry.getKey());
        }
        invalidate();
    }

    public Map<String, Bitmap> getPieceBitmaps() {
        Map<String, Bitmap> map = new LinkedHashMap<>();
        for (PuzzlePiece piece : pieces) {
            map.put(piece.getPath(), piece.getBitmap());
        }
        return map;
    }

    public List<PuzzlePiece> getPieces() {
        return pieces;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setSelectedLineColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    public float getPiecePadding() {
        return piecePadding;
    }

    public void setPiecePadding(float padding) {
        this.piecePadding = padding;
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    public void setPieceRadian(float radian) {
        this.pieceRadian = radian;
        invalidate();
    }

    public void setAnimateDuration(int duration) {
        this.animateDuration = duration;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.onPieceSelectedListener = listener;
    }

    /** false when no piece is selected */
    public boolean rotate(float degrees) {
        if (selectedPiece == null) return false;
        selectedPiece.rotate(degrees);
        invalidate();
        return true;
    }

    public boolean flipHorizontal() {
        if (selectedPiece == null) return false;
        selectedPiece.flipHorizontal();
        invalidate();
        return true;
    }

    public boolean flipVertical() {
        if (selectedPiece == null) return false;
        selectedPiece.flipVertical();
        invalidate();
        return true;
    }

    public String getSelectedPiecePath() {
        return selectedPiece == null ? null : selectedPiece.getPath();
    }

    public void clearSelection() {
        selectedPiece = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPieces();
    }

    private void layoutPieces() {
        if (puzzleLayout == null) return;
        RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        List<RectF> areas = puzzleLayout.getAreas(bounds);
        for (int i = 0; i < pieces.size() && i < areas.size(); i++) {
            pieces.get(i).setArea(areas.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PuzzlePiece piece : pieces) {
            piece.draw(canvas, bitmapPaint, piecePadding, pieceRadian);
        }
        if (selectedPiece != null) {
            RectF rect = new RectF(selectedPiece.getArea());
            rect.inset(piecePadding, piecePadding);
            canvas.drawRoundRect(rect, pieceRadian, pieceRadian, selectedPaint);
            float r = selectedPaint.getStrokeWidth() * 2;
            canvas.drawCircle(rect.centerX(), rect.top, r, handlePaint);
            canvas.drawCircle(rect.centerX(), rect.bottom, r, handlePaint);
            canvas.drawCircle(rect.left, rect.centerY(), r, handlePaint);
            canvas.drawCircle(rect.right, rect.centerY(), r, handlePaint);
        }
    }

    private int findPieceAt(float x, float y) {
        for (int i = 0; i < pieces.size(); i++) {
            if (pieces.get(i).getArea().contains(x, y)) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > 8) moved = true;
                if (moved && selectedPiece != null) {
                    selectedPiece.moveBy(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    int index = findPieceAt(event.getX(), event.getY());
                    selectedPiece = index < 0 ? null : pieces.get(index);
                    if (selectedPiece != null && onPieceSelectedListener != null) {
                        onPieceSelectedListener.onPieceSelected(selectedPiece, index);
                    }
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }
}
