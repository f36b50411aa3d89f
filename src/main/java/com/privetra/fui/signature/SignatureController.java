/*
 * Puts one editable signature on screen: inflates its layout into the parent, binds a
 * VerticalEditText to a SavingSignatureX, and places the container with RelativeLayout margins
 * taken from the param's position. The param's position holds the location; drags, moveBy and
 * moveTo change it and then copy it into the margins. onTouch drives dragging, the keyboard and
 * handle fading, and reports selection, touches and color picks through SignatureListener. Style
 * setters forward to the edit text, drawSignature paints it onto an outside canvas, and dismiss
 * animates the container out and removes it.
 */
package com.privetra.fui.signature;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.widget.verticaledittext.TouchInterceptor;
import com.privetra.common.widget.verticaledittext.VerticalEditText;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.signature.handle.SignatureHandlers;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.ShowCaseGuide;
import com.privetra.saving.SavingSignatureX;

public class SignatureController implements TouchInterceptor {

    public interface SignatureListener {

        void onColorPicked(int colorId, SavingSignatureX param);

        void onSignatureSelected(SavingSignatureX param);

        void onLastTouchChanged(long mLastTouch, boolean forceUpdate);

        void onSignatureTouchEnd(SavingSignatureX param);

        void onInteractionEnd();
    }

    private View container;
    private VerticalEditText editText;

    private final SignatureListener listener;

    /**
     * Distance in pixels a finger must exceed between two recorded points before the touch counts
     * as a drag.
     */
    private final int touchSlop = DisplayUtil.dpToPx(1);

    private SignatureHandlers handles;
    /**
     * Used as a background color, shown while the edit text has focus.
     */
    private final int defaultWidth = UiHelper.blendWithScheme(60);

    private int downX;
    private int downY;

    /**
     * Set when a move passes touchSlop and cleared on each down; at up it decides whether a tap
     * opens the keyboard, and while set, any focus gained is dropped.
     */
    private boolean moved = false;

    private int topOffset;

    public SignatureController(final ViewGroup parentView, final SavingSignatureX param, final boolean autoFocus,
                               final SignatureListener listener) {
        this.listener = listener;

        this.topOffset = ViewUtil.getActionBarSize(FuiApplication.getInstance()) + DisplayUtil.dpToPx(20);
        // Inflated without a root, so the parent supplies default layout params on addView; the
        // casts to RelativeLayout.LayoutParams need a parent that hands out that type.
        container = LayoutInflater.from(parentView.getContext()).inflate(R.layout.activity_main_signature, null);
        parentView.addView(container);
        editText = container.findViewById(R.id.v_signature_content);
        editText.setParam(param);
        editText.toggleSkew();

        // Must come after addView, since only then does the container have layout params to set
        // margins on.
        updateLayoutPosition();

        handles = container.findViewById(R.id.v_signature_handles);
        handles.setCallback(this);
        editText.setCallback(this);
        // Each handle click arrives as an integer color id and is forwarded together with the
        // current param.
        handles.getClickPublisher().subscribe(integer -> notifyColorChanged(listener, integer));

        attachFocusListener();

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (editText == null) {
                    return;
                }
                if (listener == null) {
                    return;
                }
                listener.onSignatureSelected(editText.getParam());
            }
        });

        if (autoFocus) {
            editText.startBlink();
        }

        // An empty signature gets focus and the keyboard, after the guide when the frequency
        // limiter allows showing it, otherwise at once.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            Runnable focusListener = () -> notifyListenerFocused(listener);
            if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickTemplateMultiColorHint)) {
                ShowCaseGuide.createViewGuide((Activity) handles.getContext(), container)
                        .subscribe(complete -> runAfterConfirm(focusListener, complete));
            } else {
                focusListener.run();
            }
        }

        // Handles fade in now and fade out 2600 ms later.
        fadeView(handles, true);
        FuiApplication.getInstance().runInBackgroundDelayed(this::hideHandles, 2600);
    }

    private void notifyColorChanged(final SignatureListener listener, final Integer selectedColor) {
        if (listener == null) {
            return;
        }
        listener.onColorPicked(selectedColor, editText.getParam());
    }

    private void notifyListenerFocused(final SignatureListener listener) {
        showKeyboard();
        if (listener != null) {
            listener.onInteractionEnd();
        }
    }

    /**
     * The guide's Boolean result is ignored; the action runs whatever it reports.
     */
    private static void runAfterConfirm(final Runnable action, final Boolean aBoolean) {
        action.run();
    }

    void hideHandles() {
        fadeView(handles, false);
    }

    /** Switches the text background and tells whether it is now shown. */
    public float getAngle() {
        return editText.getRotation();
    }

    public SavingSignatureX getParam() {
        return editText.getParam();
    }

    public float getViewHeight() {
        if (container == null) {
            return 0f;
        }
        return container.getHeight();
    }

    public float getViewWidth() {
        if (container == null) {
            return 0f;
        }
        return container.getWidth();
    }

    /**
     * Position plus half the container height; before layout the height is 0, so the center equals
     * the position. E.g. y 200 with height 80 gives 240.
     */
    public float getCenterY() {
        SavingSignatureX param = getParam();
        if (param == null) {
            return 0f;
        }
        Point pos = param.getPosition();
        final float viewHeight = getViewHeight();
        return pos.y + viewHeight / 2f;
    }

    /**
     * Same rule on x: x 100 with width 300 gives 250.
     */
    public float getCenterX() {
        SavingSignatureX param = getParam();
        if (param == null) {
            return 0f;
        }
        Point pos = param.getPosition();
        final float viewWidth = getViewWidth();
        return pos.x + viewWidth / 2f;
    }

    public void attachFocusListener() {
        editText.setOnFocusChangeListener(focusListener);
    }

    public void detachFocusListener() {
        editText.setOnFocusChangeListener(null);
    }

    /**
     * Returns false when there is no focus to drop. Focus moves to a placeholder view in the host
     * activity, so the edit text loses it and focusListener clears its background; the edit text's
     * context must be an Activity.
     */
    public boolean hideKeyboard() {
        if (editText == null || !editText.hasFocus()) {
            return false;
        }
        ((Activity) editText.getContext()).findViewById(R.id.fake_view_to_get_focus_at_the_top_to_make_sure_not_need_to_be_lifted_up).requestFocus();
        AppUtils.hideKeyboard(editText.getContext(), editText);
        return true;
    }

    /**
     * Only a down event hides the keyboard; the result tells whether focus was actually dropped.
     */
    public boolean handleDown(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return hideKeyboard();
        }
        return false;
    }

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            // focus gained after a drag: drop it again and hide the keyboard
            boolean newFocused = hasFocus;
            if (newFocused && moved) {
                hideKeyboard();
                newFocused = false;
            }
            // Focused shows defaultWidth as the background; 0 makes it transparent.
            applyBackground(newFocused ? defaultWidth : 0);
        }

        private void applyBackground(final int color) {
            editText.setBackgroundColor(color);
        }
    };

    /**
     * Euclidean distance from the last recorded point, not the original down, because every move
     * event updates downX and downY. With a 3 px slop, a step from (10,10) to (12,12) is about
     * 2.83 px and does not count.
     */
    private boolean isBeyondSlop(final int newX, final int newY) {
        return Math.sqrt((newX - downX) * (newX - downX) + (newY - downY) * (newY - downY)) > touchSlop;
    }

    /**
     * Fades and shrinks the container to half size; only when that ends is it removed from its
     * parent and both callbacks cleared. The keyboard is hidden right away.
     */
    public void dismiss() {
        editText.detachListeners();
        final ViewPropertyAnimator animator = container.animate();
        animator.setListener(new AnimatorEndListener() {
            @Override public void onAnimationEnd(final Animator animation) {
                ((ViewGroup) container.getParent()).removeView(container);
                handles.clearCallback();
                editText.clearCallback();
            }
        });
        animator.setDuration(ScaledSizes.scaled200Sixth()).alpha(0).scaleY(0.5f).scaleX(0.5f).start();

        hideKeyboard();
    }

    public void showKeyboard() {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        AppUtils.showKeyboard(editText.getContext(), editText);
    }

    /**
     * Writes the color into the param, then applyColors redraws from it.
     */
    public void setBgOrFgColor(final boolean setBg, final int color) {
        SavingSignatureX info = editText.getParam();
        if (setBg) {
            info.setBgColor(color);
        } else {
            info.setFgColor(color);
        }
        editText.applyColors();
    }

    public float setScaleProgress(final int progress) {
        return editText.setScaleProgress(progress);
    }

    public float setShadowProgress(final int progress) {
        return editText.setShadowProgress(progress);
    }

    /**
     * Kept so cycleStrokeColor can reapply it; 100 until setAlphaProgress is called.
     */
    private int opacity = 100;

    public float setAlphaProgress(final int progress) {
        opacity = progress;
        return editText.setAlphaProgress(progress);
    }

    public boolean toggleBackground() {
        return editText.toggleBackground();
    }

    /**
     * Cycles 0 to white to black and back to 0; any other value resets to 0, so starting from
     * 0xFF000000 gives 0.
     */
    public int cycleStrokeColor() {
        SavingSignatureX param = editText.getParam();
        final int strokeColor = param.getStokeColor();
        switch (strokeColor) {
            case 0:
                param.setStokeColor(0xFFFFFFFF);
                break;
            case 0xFFFFFFFF:
                param.setStokeColor(0xFF000000);
                break;
            default:
                param.setStokeColor(0);
                break;
        }
        // The base color is set first, then the alpha is reapplied on top of it.
        editText.setBaseColor(param.getStokeColor());
        // Reapplied after the base color changes, with the last value given to setAlphaProgress.
        editText.setAlphaProgress(opacity);
        return param.getStokeColor();
    }

    public int toggleVertical() {
        return editText.toggleVertical();
    }

    public int toggleBold() {
        return editText.toggleBold();
    }

    public float toggleSkew() {
        return editText.toggleSkew();
    }

    public String applyFont(String fontName) {
        editText.setTypeface(fontName);
        return fontName;
    }

    public void setVisible(boolean visible) {
        if (container == null) {
            return;
        }
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /* Simple offset */
    void moveBy(final int deltaX, final int deltaY) {
        // Zero offsets return early, so no layout request is made.
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        translateBy(deltaX, deltaY);
    }

    @Override
    public boolean onTouch(final MotionEvent event) {
        if (editText == null) {
            return false;
        }
        // Event coordinates are relative to the container, which moves during a drag; adding its
        // margins turns them into parent coordinates that stay comparable across events.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        final int deltaX = lp.leftMargin;
        final int deltaY = lp.topMargin;

        final int rawX = Math.round(event.getX());
        final int rawY = Math.round(event.getY());
        final int newX = rawX + deltaX;
        final int newY = rawY + deltaY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down fades the handles in, marks the signature selected and stamps lastTouch,
                // then resets moved and records the start point.
                fadeView(handles, true);
                if (listener != null) {
                    listener.onSignatureSelected(editText.getParam());
                }
                editText.getParam().lastTouch = System.currentTimeMillis();
                moved = false;
                downX = newX;
                downY = newY;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isBeyondSlop(newX, newY)) {
                    moved = true;
                }
                // Offsets are measured from the previous event, since downX and downY are updated
                // at the end of every move.
                int offsetX = newX - downX;
                int offsetY = newY - downY;
                final float cx = getCenterX();
                final float cy = getCenterY();
                float parentWidth = 0;
                if (container == null) {
                    parentWidth = 0;
                } else {
                    parentWidth = ((ViewGroup) container.getParent()).getWidth();
                }
                float parentHeight = 0;
                if (container == null) {
                    parentHeight = 0;
                } else {
                    parentHeight = ((ViewGroup) container.getParent()).getHeight();
                }
                // An axis is held only when the center is already past an edge and the finger
                // keeps pushing outward: with cx at -5, an offset of -8 becomes 0 while +8 still
                // applies, so the signature can always be dragged back.
                if (((cx < 0) && offsetX < 0) || (cx > parentWidth && offsetX > 0)) {
                    offsetX = 0;
                }
                if (((cy < 0) && offsetY < 0) || (cy > parentHeight && offsetY > 0)) {
                    offsetY = 0;
                }
                translateBy(offsetX, offsetY);
                if (listener != null && editText != null) {
                    listener.onLastTouchChanged(editText.getParam().id, false);
                }
                // Advancing the reference point keeps each translateBy incremental.
                downX = newX;
                downY = newY;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Schedules the handle fade-out 2600 ms after the finger lifts.
                FuiApplication.getInstance().runInBackgroundDelayed(this::hideHandlesLater, 2600);
                // A touch that never passed the slop counts as a tap and opens the keyboard.
                if (!moved) {
                    showKeyboard();
                }
                if (listener != null && editText != null) {
                    // forceUpdate is true only here at the end of a touch; moves pass false.
                    listener.onLastTouchChanged(editText.getParam().id, true);
                    listener.onSignatureTouchEnd(editText.getParam());
                }
                return false;
            }
        }
        return false;
    }

    private void hideHandlesLater() {
        fadeView(handles, false);
    }

    /* Absolute offset */
    void moveTo(final int newX, final int newY) {
        // Sets an absolute position, unlike moveBy and the drag, which add offsets.
        final SavingSignatureX param = getParam();
        Point p = param.getPosition();
        p.x = newX;
        p.y = newY;
        updateLayoutPosition();
    }

    private void translateBy(final int deltaX, final int deltaY) {
        final SavingSignatureX param = getParam();
        Point p = param.getPosition();
        p.x += deltaX;
        p.y += deltaY;
        updateLayoutPosition();
    }

    private void updateLayoutPosition() {
        if (editText == null || container == null) {
            return;
        }
        final SavingSignatureX param = getParam();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Returns early if the container has no layout params, as before it is added to a parent.
        if (lp == null) {
            return;
        }
        final Point pos = param.getPosition();
        lp.leftMargin = pos.x;
        lp.topMargin = pos.y;
        // setLayoutParams requests a new layout so the changed margins take effect.
        container.setLayoutParams(lp);
    }

    /**
     * Draws the signature onto an outside canvas at its stored position; an empty pureContent
     * draws nothing. Translating first lets the edit text draw at its own origin and land where
     * the container sits.
     */
    public void drawSignature(Canvas canvas) {
        canvas.save();
        final SavingSignatureX param = editText.getParam();
        if (TextUtils.isEmpty(param.pureContent())) {
            // Restores here to match the save above before the early return.
            canvas.restore();
            return;
        }
        final Point startPoint = param.getPosition();
        canvas.translate(startPoint.x, startPoint.y);
        editText.onDraw(canvas);
        canvas.restore();
    }

    /**
     * A null view is ignored. withStartAction makes the view visible with the opposite alpha, so a
     * show goes from 0 to 1 and a hide from 1 to 0, and withEndAction sets a hidden view to GONE.
     */
    private static void fadeView(final View view, final boolean show) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.animate()
            .withStartAction(() -> setFadeState(view, show ? 1 : 0))
            .withEndAction(() -> hideIfNeeded(show, view))
            .alpha(show ? 1 : 0)
            .setDuration(ScaledSizes.scaled300Eleventh())
            .start();
    }

    private static void setFadeState(final View view, final int pos) {
        view.setVisibility(View.VISIBLE);
        // pos 1 (show) gives alpha 0; pos 0 (hide) gives alpha 1.
        view.setAlpha(1 - pos);
    }

    private static void hideIfNeeded(final boolean show, final View view) {
        if (!show) {
            view.setVisibility(View.GONE);
        }
    }

}
