/*
 * Hosts a filter panel in an outside-touchable popup and animates it in and out in a style chosen
 * by the constructor's mode: 1 fades with an alpha animator, 2 slides on Y by the window height,
 * and any other value shows and closes with no animation. show records the values and tab index,
 * hands the values to the panel and opens the window. The compare, reset and cancel controls then
 * act on the panel, and reset and cancel also dismiss. The animating flag, set from the animator
 * listener, drops show and dismiss calls while a transition runs.
 */
package com.privetra.common.widget.popup;

import android.animation.Animator;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.process.FilterCallback;
import com.privetra.fui.biz.process.FilterPanel;
import com.privetra.fui.bz.bundle.main.BundleData;
import com.privetra.fui.utils.UiHelper;
import com.privetra.share.AnchoredPopup;

import java.util.ArrayList;
import java.util.List;

public class FilterPopup extends AnchoredPopup {

    private final int mode;
    // Set while a show or hide animation is running
    private boolean animating;
    private final FilterPanel panel;
    /**
     * The list given to the last show call, kept so cancel can render it again; null until show
     * has run once.
     */
    private List<Double> values;
    /**
     * Index passed to the last show call and read back through getIndex; 0 before any show.
     */
    private int index;

    public FilterPopup(int animMode) {
        mode = animMode;
        final View root = View.inflate(FuiApplication.getInstance(), R.layout.filter_wrapper, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Color 0 is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));

        panel = (FilterPanel) root.findViewById(R.id.filter);

        final View reset = root.findViewById(R.id.reset);
        final View compare = root.findViewById(R.id.compare);
        final View cancel = root.findViewById(R.id.cancel);

        // Shared by every press of compare; it holds values only between a press and its release.
        final List<Double> currentValues = new ArrayList<>();
        // While pressed, the current values are stashed and cleared; on release they are applied again
        compare.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(UiHelper.getColor(com.privetra.common.R.color.white_1_5));
                    panel.collectValues(currentValues);
                    applyValues(new ArrayList<>());
                    // Returning true on down claims the gesture, so the later up or cancel event
                    // reaches this same listener.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(UiHelper.getColor(com.privetra.common.R.color.white_0));
                    applyValues(currentValues);
                    // Cleared after the values are applied again, so the next press starts from an
                    // empty list.
                    currentValues.clear();
                    return true;
            }
            return false;
        });

        reset.setOnClickListener(v -> {
            // An empty list renders the panel with no filter values before the popup closes.
            panel.renderWithValues(new ArrayList<>());
            dismiss();
        });

        cancel.setOnClickListener(v -> {
            // Renders the values from the last show call again, discarding changes made in the
            // popup.
            panel.renderWithValues(FilterPopup.this.values);
            dismiss();
        });
    }

    /**
     * Sets and previews values in one step; compare uses it to preview without and then with the
     * current values.
     */
    private void applyValues(List<Double> values) {
        panel.setValues(values);
        panel.renderPreview();
    }

    public void show(View anchor, int index, List<Double> values) {
        this.values = values;
        this.index = index;

        panel.setValues(values);
        // Anchor position 4 with zero offsets and no reverse animation.
        showAtOffset(anchor, 4, 0, 0, false);
    }

    public void setPanelHeight(int panelHeight) {
        // Keeps the height at 160dp or more; on a 3x screen that floor is 480px, so a request of
        // 300 becomes 480 while 600 stays 600.
        int adjustedPanelHeight = Math.max(DisplayUtil.dpToPx(160), panelHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(adjustedPanelHeight);
    }

    @Override
    public void showAtOffset(View anchor, int anchorPosition, int xOffset, int yOffset, boolean needsReverseAnimation) {
        if (animating) return;

        // Shown before animating so the content view is attached when the animator starts.
        super.showAtOffset(anchor, anchorPosition, xOffset, yOffset, needsReverseAnimation);
        animateByMode(true, mode);
    }

    @Override
    public void dismiss() {
        if (animating) return;

        // When an animator runs, the parent dismiss happens in its end callback instead.
        if (!animateByMode(false, mode)) {
            super.dismiss();
        }
    }

    /**
     * The mode parameter shadows the field, and callers pass the field: 1 gives a fade, 2 a slide,
     * and any other value returns false without creating an animator.
     */
    private boolean animateByMode(boolean show, int mode) {
        switch (mode) {
            case 1:
                return animateDefault(show);
            case 2:
                return animateWithHeight(show);
        }

        return false;
    }

    private boolean animateDefault(boolean show) {
        Animator animator = AnimationHelper.createAlphaAnimator(show, getContentView());
        return runAnimation(show, animator);
    }

    private boolean animateWithHeight(boolean show) {
        // getHeight returns the value last passed to setHeight. That is WRAP_CONTENT (-2) until
        // setPanelHeight sets a pixel height.
        Animator animator = AnimationHelper.createTranslationYAnimator(show, getContentView(), getHeight());
        return runAnimation(show, animator);
    }

    // Returns false when no animator is available, so the caller dismisses directly
    private boolean runAnimation(boolean show, Animator animator) {
        // With a null animator nothing is started and the animating flag is left as it was.
        if (animator == null) return false;

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // Qualified super call; a plain dismiss() would meet the still-set animating
                    // guard and return without closing.
                    FilterPopup.super.dismiss();
                }
                animating = false;
            }
        });
        animator.start();
        return true;
    }

    public void resetFilter() {
        // This and the forwarding methods below act on the panel only, leaving this.values, index
        // and the window untouched.
        panel.resetValues();
    }

    public void collectValues(List<Double> values) {
        panel.collectValues(values);
    }

    public void renderWithValues(List<Double> originalValues) {
        panel.renderWithValues(originalValues);
    }

    public void setBundle(BundleData mBundle) {
        panel.applyState(mBundle);
    }

    public void setCallback(FilterCallback filterCallback) {
        panel.setCallback(filterCallback);
    }

    public int getIndex() {
        return index;
    }
}
