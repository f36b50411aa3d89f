// Stand-in for AwesomeQRCode's Logo option (com.github.sumimakito.awesomeqr), which no registry serves.
package com.github.sumimakito.awesomeqr.option.logo;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class Logo {
    public Bitmap bitmap;
    public float borderRadius;
    public float borderWidth;
    public float scale = 0.2f;
    public RectF clippingRect;

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public void setBorderRadius(float borderRadius) { this.borderRadius = borderRadius; }
    public void setBorderWidth(float borderWidth) { this.borderWidth = borderWidth; }
    public void setScale(float scale) { this.scale = scale; }
    public void setClippingRect(RectF clippingRect) { this.clippingRect = clippingRect; }
}
