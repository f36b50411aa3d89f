// Stand-in for AwesomeQRCode's RenderResult (com.github.sumimakito.awesomeqr), which no registry serves.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;

public class RenderResult {
    private final Bitmap bitmap;

    RenderResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
