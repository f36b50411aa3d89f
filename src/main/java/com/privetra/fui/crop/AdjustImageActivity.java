/*
 * Lets the user crop a bitmap that arrives through static fields, and returns the crop the same
 * way. A caller fills params, plus sourceBitmap for the background, before starting this activity.
 * onCreate shows the params bitmap, turned by its rotation, in an AdjustImageView. confirmAdjust
 * stores the crop in resultBitmap and finishes with RESULT_OK and the launching intent.
 */
package com.privetra.fui.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;

public class AdjustImageActivity extends DefaultAnimCompatActivity {

    /**
     * Static hand-off slots shared with the launching screen; they outlive this activity and are
     * never cleared here.
     */
    public static Bitmap sourceBitmap;
    public static RotatedBitmap params;
    public static Bitmap resultBitmap;
    private AdjustImageView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        setTitle(R.string.adjust_title);
        // Without valid params there is nothing to crop, so the screen closes at once and sets no
        // result.
        if (params == null || !ImageUtils.isValidBitmap(params.getBitmap())) {
            finish();
            return;
        }

        cropView = findViewById(R.id.iv_crop);
        cropView.setBgBitmap(sourceBitmap);
        findViewById(R.id.btn_adjust_cancel).setOnClickListener(this::cancelAdjust);
        findViewById(R.id.btn_adjust_ok).setOnClickListener(this::confirmAdjust);

        // The view receives the bitmap after rotation, so the crop is taken from the rotated image
        // and not from the stored one.
        cropView.setImageToCrop(BitmapUtils.rotate(params.getBitmap(), params.getRotation()));

        ToastUtils.show(this, R.string.adjust_hint);
    }

    private void cancelAdjust(View view) {
        EventTracker.onEvent(this, ButtonType.AdjustCancel);
        finish();
    }

    private void confirmAdjust(View view) {
        EventTracker.onEvent(this, ButtonType.AdjustOk);
        // When the view reports it cannot crop, only a toast is shown and the screen stays open
        // for another try.
        if (cropView.canCrop()) {
            Bitmap bitmap = null;
            try {
                bitmap = cropView.getCroppedBitmap();
            } catch (Throwable e) {
                FeedbackReporter.report(Log.getStackTraceString(e));
            }
            // An invalid crop closes the screen without calling setResult, so the caller gets the
            // default cancelled result.
            if (!ImageUtils.isValidBitmap(bitmap)) {
                showAdjustError();
                finish();
                return;
            }
            resultBitmap = bitmap;
            // The launching intent is sent back as the result data; the bitmap itself travels only
            // through resultBitmap.
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            showAdjustError();
        }

    }

    @Override
    protected int getMoreIconResId() {
        return R.drawable.ic_v_help;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected boolean onMoreAction(View view) {
        // Opens a help page for the help icon returned by getMoreIconResId.
        ActivityUtils.openUrl(this, "https://v.qq.com/x/page/y3150541wra.html");
        return false;
    }

    private void showAdjustError() {
        ToastUtils.show(R.string.adjust_error);
    }

    @Override
    protected boolean isHomeHidden() {
        return true;
    }

    @Override
    protected boolean onHomeAction(View view) {
        return false;
    }

}
