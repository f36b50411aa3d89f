/*
 * Shows a dialog layout as its own activity and hands the outcome back as an activity result.
 * onCreate reads the colors, radius and dialog type from intent extras and installs the
 * color-and-corner shared element transitions on the dialog container. It then passes the
 * container to DialogUtil, with this activity as the callback. Cancel, back and submit all end in
 * finishAfterTransition, so the return transition plays before the activity closes.
 */
package com.privetra.common.widget.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.ArcMotion;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.net.dialog.DialogUtil;

public class DialogActivity extends DefaultAnimActivity implements DialogUtil.DialogCallback {

    private ColorCornerTransition[] transitions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        Intent intent = getIntent();
        // Both colors default to white, and the radius to DisplayUtil.dpToPx(33), when the caller
        // leaves those extras out.
        transitions = createTransitions((ViewGroup) findViewById(R.id.dialog_container),
                intent.getIntExtra("start_color_key", Color.WHITE),
                intent.getIntExtra("end_color_key", Color.WHITE),
                intent.getFloatExtra("radius_key", DisplayUtil.dpToPx(33)));
        int dialogType = intent.getIntExtra("dialog_type_key", 1000);
        DialogUtil.setupDialog(this, this, findViewById(R.id.dialog_container),
                dialogType, 0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing goes through finishCancelled and its
        // return transition.
        super.handleBack(true);
        finishCancelled();
    }

    @Override
    public void cancel() {
        // Here cancel only closes the dialog as cancelled.
        finishCancelled();
    }

    @Override
    public void submit(String... inputs) {
        // The launching intent is reused as the result, so the caller gets back all of its own
        // extras plus dia_input.
        Intent intent = getIntent();
        // dia_input is added only when AppUtils.isEmpty reports the inputs as non-empty; otherwise
        // the result carries no inputs.
        if (!AppUtils.isEmpty(inputs)) {
            intent.putExtra("dia_input", inputs);
        }
        setResult(RESULT_OK, intent);
        finishDialog();
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED, getIntent());
        finishDialog();
    }

    private void finishDialog() {
        finishAfterTransition();
    }

    /**
     * Same setup as DialogTransitions.createSharedTransitions, except that the exit color arrives
     * here as a color value, not a resource id. The radius is truncated to an int, so 90.75f
     * becomes 90.
     */
    private ColorCornerTransition[] createTransitions(ViewGroup root, int enterColor,
                                                      int exitColor, float radius) {
        ArcMotion arcMotion = new ArcMotion();
        arcMotion.setMinimumHorizontalAngle(50f);
        arcMotion.setMinimumVerticalAngle(50f);
        Interpolator fastOutSlowIn = AnimationUtils.loadInterpolator(this,
                android.R.interpolator.fast_out_slow_in);
        ColorCornerTransition enterTransition =
                new ColorCornerTransition(enterColor, exitColor, (int) radius,
                        getResources().getDimensionPixelSize(R.dimen.activity_dialog_corners), true);
        enterTransition.setPathMotion(arcMotion);
        enterTransition.setInterpolator(fastOutSlowIn);

        ColorCornerTransition returnTransition =
                new ColorCornerTransition(exitColor, enterColor,
                        getResources().getDimensionPixelSize(R.dimen.activity_dialog_corners),
                        (int) radius, false);
        returnTransition.setPathMotion(arcMotion);
        returnTransition.setInterpolator(fastOutSlowIn);

        enterTransition.addTarget(root);
        returnTransition.addTarget(root);
        getWindow().setSharedElementEnterTransition(enterTransition);
        getWindow().setSharedElementReturnTransition(returnTransition);
        return new ColorCornerTransition[] {enterTransition, returnTransition};
    }

}
