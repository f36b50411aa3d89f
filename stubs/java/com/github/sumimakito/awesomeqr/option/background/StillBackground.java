// Stand-in for AwesomeQRCode's StillBackground option (com.github.sumimakito.awesomeqr), which no registry serves.
package com.github.sumimakito.awesomeqr.option.background;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class StillBackground {
    public Bitmap bitmap;
    public Rect clippingRect;
    public float alpha = 0.6f;

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public void setClippingRect(Rect clippingRect) { this.clippingRect = clippingRect; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
}
