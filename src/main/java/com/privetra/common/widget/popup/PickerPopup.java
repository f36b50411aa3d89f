/*
 * Wraps a sticker panel of named color items in a full-width popup that is not outside-touchable
 * and has a close button wired to the animated dismiss. The mode from the constructor picks the
 * transition: 1 fades with alpha, 2 slides on Y by the window height, and any other value shows
 * and closes with no animation. resizeTo lays out the items and sets a window height of at least
 * 160dp, which mode 2 then uses as its slide distance. Click and long-click subjects from the
 * panel carry the user's picks out to callers.
 */
package com.privetra.common.widget.popup;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.R;
import com.privetra.fui.bz.main.bottom.sticker.StickerPanel;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.share.AnchoredPopup;

import java.util.List;

import io.reactivex.subjects.PublishSubject;
import kotlin.Triple;

public class PickerPopup extends AnchoredPopup {

    private final int mode;
    // Set while a show or hide animation is running
    private boolean animating;
    private final StickerPanel pickerView;

    public PickerPopup(Context context, int mode) {
        this.mode = mode;
        pickerView = new StickerPanel(context);
        setContentView(pickerView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // The close button goes through dismiss, so it gets the animation and the animating guard.
        pickerView.findViewById(R.id.close).setOnClickListener(this::onCloseClick);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void show(View anchor) {
        // Anchor position 4 with zero offsets and no reverse animation.
        showAtOffset(anchor, 4, 0, 0, false);
    }

    public void resizeTo(int adjustedWidth, int adjustedHeight) {
        // Items are laid out with the height as given, while the window uses the clamped height;
        // 100px on a 2x screen lays the items out in 100px but makes the window 320px.
        pickerView.layoutItems(adjustedWidth, adjustedHeight);
        int height = Math.max(DisplayUtil.dpToPx(160), adjustedHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
    }

    @Override
    public void showAtOffset(View anchor, int anchorPosition, int xOffset, int yOffset, boolean needsReverseAnimation) {
        if (animating) return;

        super.showAtOffset(anchor, anchorPosition, xOffset, yOffset, needsReverseAnimation);
        animateByMode(true, mode);
    }

    @Override
    public void dismiss() {
        if (animating) return;

        if (!animateByMode(false, mode)) {
            super.dismiss();
        }
    }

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
        // The slide distance is the window height last set through resizeTo, so call resizeTo
        // before show to get a pixel distance.
        Animator animator = AnimationHelper.createTranslationYAnimator(show, getContentView(), getHeight());
        return runAnimation(show, animator);
    }

    // Returns false when no animator is available, so the caller dismisses directly
    private boolean runAnimation(boolean show, Animator animator) {
        // A null animator starts nothing, and the animating flag keeps its value.
        if (animator == null) return false;

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // Qualified super call; dismiss() would return early here because animating is
                    // still true.
                    PickerPopup.super.dismiss();
                }
                animating = false;
            }
        });
        animator.start();
        return true;
    }

    public List<NamedColorItem> getItems() {
        return pickerView.getData();
    }

    public boolean showDeleteHint(String name) {
        // Returns the panel's result unchanged.
        return pickerView.refreshWithDeleteHint(name);
    }

    public PublishSubject<NamedColorItem> getClickObservable() {
        return pickerView.getClickPublisher();
    }

    /**
     * Each long click emits a Triple of three integers paired with the pressed item, both built by
     * the panel.
     */
    public PublishSubject<Pair<Triple<Integer, Integer, Integer>, NamedColorItem>> getLongClickObservable() {
        return pickerView.getLongClickPublisher();
    }

    public void refreshItem(NamedColorItem colorItem) {
        pickerView.refreshItem(colorItem);
    }
}
