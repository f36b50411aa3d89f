/*
 * Turns a SavingSignature into a Bitmap by building an offscreen text view with the signature's
 * content, colors and font, laying it out at its natural size and capturing it. Vertical
 * signatures use VerticalTextView, which is given the editor height, and are then cropped to the
 * height the text reached. Horizontal ones use a plain TextView with a light dark-gray shadow.
 */
package com.privetra.fui.effects.stamp.sticker.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.saving.SavingSignature;
import com.privetra.typeface.FontLoader;
import com.privetra.typeface.TypefaceRegistry;

class SignatureRenderer {

    /**
     * Returns null for a null signature; editorHeight is used only on the vertical path.
     */
    static Bitmap render(int editorHeight, SavingSignature signature) {
        if (signature == null) {
            return null;
        }
        Context context = FuiApplication.getInstance();
        if (signature.isVertical()) {
            VerticalTextView textView = new VerticalTextView(context);
            textView.setText(signature.getContent());
            textView.setBackgroundColor(signature.getBackgroundColor());
            textView.setTextColor(signature.getForegroundColor());
            textView.setFont(FontLoader.createTypeface(TypefaceRegistry.findByPath(signature.getTypeface())));
            // The vertical view gets textSize converted from sp to pixels, while the horizontal
            // path passes the same number straight to TextView.setTextSize, which reads it as sp.
            textView.setTextSize(DisplayUtil.spToPx(SignatureStickerManager.textSize));
            textView.setMeasuredHeight(editorHeight);
            Bitmap dest = measureToBitmap(textView);
            // Keeps the rows from 0 down to the rounded-up extent of the text; for example,
            // getMaxY 412.3 keeps 413 rows.
            int realHeight = (int) Math.ceil(textView.getMaxY());
            Bitmap checkCropped = Bitmap.createBitmap(dest, 0, 0, dest.getWidth(), realHeight);
            // createBitmap may return the source bitmap itself, so the uncropped bitmap is
            // recycled only when it is a separate object and the returned bitmap stays usable.
            if (dest != checkCropped) {
                ImageUtils.recycleBitmapArray(new Bitmap[]{dest});
            }
            return checkCropped;
        }
        TextView textView = new TextView(context);
        textView.setText(signature.getContent());
        textView.setTextColor(signature.getForegroundColor());
        textView.setBackgroundColor(signature.getBackgroundColor());
        textView.setTypeface(FontLoader.createTypeface(TypefaceRegistry.findByPath(signature.getTypeface())));
        textView.setTextSize(SignatureStickerManager.textSize);
        textView.setShadowLayer(0.5f, 1f, 1f, Color.DKGRAY);
        return measureToBitmap(textView);

    }


    /**
     * UNSPECIFIED specs let the view choose its own size. It is then laid out at that size and
     * drawn through its drawing cache, with ViewCapture.captureArgb as the fallback when no valid
     * cache bitmap comes out.
     */
    private static Bitmap measureToBitmap(View verticalDraw) {
        if (verticalDraw == null) {
            return null;
        }
        verticalDraw.clearFocus();
        verticalDraw.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        verticalDraw.layout(0, 0, verticalDraw.getMeasuredWidth(), verticalDraw.getMeasuredHeight());
        verticalDraw.buildDrawingCache();
        Bitmap bitmap = verticalDraw.getDrawingCache();
        if (ImageUtils.isValidBitmap(bitmap)) {
            return bitmap;
        }
        return ViewCapture.captureArgb(verticalDraw);
    }
}
