/*
 * Custom view that draws one asset image scaled to fit and tinted through the paint's colour
 * filter. setImage decodes a down-sampled bitmap only when the asset changes or the cached bitmap
 * is invalid, then rebuilds the matrix and the tint. Size changes rebuild the matrix, and
 * renderBitmap draws the same content onto an offscreen bitmap, with an optional solid background,
 * for export. currentImage pairs the asset path with its bitmap and is shared by drawing, getID
 * and export.
 */
package com.privetra.fui.bz.auspicious;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.AssetUtil;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.track.Logger;

public class AuspiciousImage extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Asset path and its decoded bitmap. The bitmap is null when decoding failed, and then nothing
     * is drawn.
     */
    private Pair<String, Bitmap> currentImage;

    public AuspiciousImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (oldHeight == height && oldWidth == width) {
            return;
        }

        this.updateMatrix();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.drawImage(canvas);
    }

    private void drawImage(Canvas canvas) {
        Pair<String, Bitmap> pair = this.currentImage;
        if (pair == null || pair.second == null) {
            return;
        }
        FrameRenderer.drawBitmapMatrixPaint(canvas, pair.second, this.matrix, this.paint);
    }

    /**
     * Returns the asset path, not a number, or null when no image has been set.
     */
    public String getID() {
        Pair<String, Bitmap> pair = this.currentImage;
        if (pair == null) {
            return null;
        }
        return pair.first;
    }

    /**
     * A transparent background uses ARGB_8888 to keep alpha. Any other background uses RGB_565 and
     * fills the colour first. The bitmap takes the view's current size, so the view must already
     * be laid out.
     */
    public Bitmap renderBitmap(int bg) {
        Bitmap.Config config = bg == Color.TRANSPARENT ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        int version = 2;
        Bitmap bitmap = ViewCapture.createBitmapSafe(this.getWidth(), this.getHeight(), config, version);
        Canvas canvas = new Canvas(bitmap);
        if (bg != Color.TRANSPARENT) {
            canvas.drawColor(bg);
        }
        this.drawImage(canvas);
        return bitmap;
    }

    /**
     * The same asset with a valid bitmap reuses the cached decode. The matrix and tint are
     * reapplied in every case.
     */
    public void setImage(String asset, int fgColor) {
        Pair<String, Bitmap> pair = this.currentImage;
        if (pair == null || !AppUtils.equals(asset, pair.first) || !ImageUtils.isValidBitmap(this.currentImage.second)) {
            this.currentImage = new Pair<String, Bitmap>(asset, this.decodeSampled(asset));
        }

        this.updateMatrix();
        this.setTint(fgColor);
        this.invalidate();
    }

    /**
     * Uses one scale for both axes to keep the aspect ratio, then shifts by half the difference
     * between scaled width and height. Example: a 400x400 area and a 200x100 bitmap give scale
     * min(2, 4) = 2, a 400x200 drawing and extra 200, so the image moves down 100 and sits centred
     * in the square.
     */
    private void updateMatrix() {
        if (this.currentImage == null || this.currentImage.second == null) {
            return;
        }
        Rect rect = this.getWholeRect();
        this.matrix.reset();
        Bitmap bitmap = this.currentImage.second;

        float scaleX = (float) rect.width() / (float) bitmap.getWidth();
        float scaleY = (float) rect.height() / (float) bitmap.getHeight();

        scaleY = Math.min(scaleX, scaleY);
        scaleX = scaleY;
        this.matrix.postScale(scaleY, scaleX);

        float extra = ((float) bitmap.getWidth() - (float) bitmap.getHeight()) * scaleX;
        if (extra > 0.0F) {
            this.matrix.postTranslate(0.0F, extra / 2.0F);
        } else {
            this.matrix.postTranslate(-extra / 2.0F, 0.0F);
        }
    }

    /**
     * Reads the bounds first, then decodes with the sample size found. Example: a 1000x800 asset
     * and size 300 try s=1 and s=2 (1000 and 500 exceed 300), then stop at 4 (250x200). Any
     * failure, such as a missing asset, is logged and returns null.
     */
    private Bitmap decodeSampled(String asset) {
        Rect rect = this.getWholeRect();
        try {
            byte[] data = AssetUtil.readAsset(asset);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int size = Math.min(rect.width(), rect.height());
            // smallest power-of-two sample size that fits both sides into the view
            int s = 1;
            for (; options.outHeight / s > size || options.outWidth / s > size; s <<= 1) {
            }
            options.inSampleSize = s;
            options.inJustDecodeBounds = false;
            Logger.log("AuspiciousImage", "Decode:%s, s:%d, rect:%s", asset, s, rect);
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Logger.error("AuspiciousImage", e);
            return null;
        }
    }

    /**
     * Before layout, when width or height is below 1, it falls back to the item size minus twice
     * the margin from dimension resources. Padding is then subtracted, and the rect always starts
     * at 0,0.
     */
    private Rect getWholeRect() {
        final int width = getWidth();
        final int height = getHeight();
        int assetSize = DisplayUtil.getDimen(R.dimen.auspicious_size);
        assetSize -= DisplayUtil.getDimen(R.dimen.auspicious_margin) * 2;
        int width2 = width < 1 ? assetSize : width;
        int height2 = height < 1 ? assetSize : height;
        final int left = 0;
        final int top = 0;
        final int right = width2 - getPaddingStart() - getPaddingEnd();
        final int bottom = height2 - getPaddingTop() - getPaddingBottom();
        return new Rect(left, top, right, bottom);
    }

    /**
     * A multiply of 0 and an add of tint replaces each pixel's RGB with the tint and leaves alpha
     * untouched, so the image becomes a silhouette in that colour.
     */
    void setTint(int tint) {
        LightingColorFilter filter = new LightingColorFilter(0, tint);
        this.paint.setColorFilter(filter);
        this.invalidate();
    }
}
