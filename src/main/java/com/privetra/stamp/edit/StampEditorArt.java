/*
 * Hosts the art stamp editor, linking a CustomStampViewArt to a text field, a stamp preview list,
 * color and style buttons, undo, redo and clear icons, and a seek bar whose parent row animates
 * open and closed. bindStamp loads the stamp list, restores any saved stamp into the view and
 * list, and only then starts forwarding text edits to the view. A round shape factor below zero
 * stands for "no rounding" and hides the seek bar row, while values from zero up set the rounding
 * and show it. exportStamp renders, saves, animates and uploads the stamp, then emits a
 * StampRecord. Each button press reports a short value string to the optional Callback.
 */
package com.privetra.stamp.edit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.TextFilter;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorFilters;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.common.widget2.EmptySeekBarListener;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.saving.SavingStampX;
import com.privetra.stamp.R;
import com.privetra.stamp.StampFileHelper;
import com.privetra.stamp.edit.entity.ArtStamp;
import com.privetra.stamp.edit.entity.StampRecord;
import com.privetra.typeface.TypefaceRegistry;
import com.privetra.w.round.RoundButton;

import java.io.File;
import java.util.List;

public class StampEditorArt extends RelativeLayout implements View.OnClickListener {
    private CustomStampViewArt stampView;

    public StampEditorArt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        inflate(context, R.layout.stamp_editor_art, this);

        stampView = findViewById(R.id.custom_stamp_view);
        stampView.setTag(R.id.track_ignore_tag, true);
        // Refreshes the undo, redo and clear icons each time the view reports a drawing change.
        stampView.getDrawAction().subscribe((Consumer<Boolean>) this::onDrawActionChanged);
        // Sets the icon states once before any drawing action has happened.
        updateRecoveryButtons();

        ViewUtil.setClickListeners(this, this,
                R.id.shape, R.id.type, R.id.layout, R.id.shader, R.id.typeface,
                R.id.clear, R.id.redraw, R.id.undraw, R.id.c_1, R.id.c_2, R.id.c_3, R.id.c_4);
    }

    private void onDrawActionChanged(Boolean changed) {
        updateRecoveryButtons();
    }

    private void updateRecoveryButtons() {
        // The first count gates undo and the second gates redo; clear is enabled when either is
        // above zero.
        Pair<Integer, Integer> count = stampView.getUndoRedoCounts();
        boolean strokeEnable = count.second > 0;
        boolean drawEnable = count.first > 0;
        ImageView redrawIv = findViewById(R.id.redraw);
        ImageView undrawIv = findViewById(R.id.undraw);
        ImageView clearIv = findViewById(R.id.clear);

        ColorFilters.tintImageView(redrawIv,
                ColorUtils.getColorRes(strokeEnable ? R.color.recovery_icon : R.color.recovery_icon_disable));
        ColorFilters.tintImageView(undrawIv,
                ColorUtils.getColorRes(drawEnable ? R.color.recovery_icon : R.color.recovery_icon_disable));
        ColorFilters.tintImageView(clearIv,
                ColorUtils.getColorRes((strokeEnable || drawEnable) ? R.color.recovery_icon : R.color.recovery_icon_disable));

        // Disabled icons also stop taking clicks, so onClick never sees undo or redo with nothing
        // to undo or redo.
        redrawIv.setClickable(strokeEnable);
        undrawIv.setClickable(drawEnable);
        clearIv.setClickable(strokeEnable || drawEnable);
    }

    public void requestTextFocus() {
        {
            // Focus is requested only while the editor is attached and visible.
            if (!isAttachedToWindow()) return;
            if (getVisibility() != VISIBLE) return;
            View textView = this.findViewById(R.id.stamp_text);
            textView.requestFocus();
        }
    }

    private RecyclerView previewRecycler;

    private Observable<List<ArtStamp>> loadStamps() {
        // Must run before applyStamp or applyStampData, because both read previewRecycler.
        previewRecycler = findViewById(R.id.preview);
        // Taps on a preview item call applyStamp.
        return StampHelper.createStampListObservable(previewRecycler, this::applyStamp);
    }

    private void applyStamp(ArtStamp artStamp) {
        StampAdapter adapter = (StampAdapter) previewRecycler.getAdapter();
        // Moves the check mark in the list to the chosen stamp before the view changes.
        adapter.selectStamp(previewRecycler, artStamp);

        stampView.setArtStamp(artStamp);

        if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickStampRevertHint))
            ToastUtils.show(R.string.reclick_stamp_revert_hint);
        // Only stamps with vectors go past here. If the rounding row is open for such a stamp,
        // rounding is turned off and the row is animated closed, since the shape button cannot
        // change these stamps.
        if (stampView.hasNoVectors()) return;
        View view = findViewById(R.id.stamp_shape_round_ratio);
        boolean isShowing = ((ViewGroup) view.getParent()).getVisibility() == VISIBLE;
        if (!isShowing) return;
        stampView.setRoundShapeFactor(-1);
        // The emitted value is not used; subscribing is what starts the collapse animation.
        toggleRoundBar(true).subscribe();
    }

    public void bindStamp(final SavingStampX savingStamp) {
        {
            EditText textView = findViewById(R.id.stamp_text);
            textView.requestFocus();

            textView.setOnClickListener(v -> onTextClick(textView, v));

            // applyStampData runs before watchText, so the saved text it writes into the field
            // does not reach the watcher and is not sent back to the view.
            loadStamps()
                    .map((Function<List<ArtStamp>, List<ArtStamp>>) artStamps -> applyStampData(savingStamp, textView, artStamps))
                    .subscribe((Consumer<List<ArtStamp>>) artStamps -> watchText(textView, artStamps));
        }
    }

    // Clears the sample text when the user taps the input
    private void onTextClick(EditText textView, View v) {
        // Checks the view's current text rather than the field's, so a sample text still held by
        // the view is cleared on the first tap.
        String text = stampView.getText();
        if (text != null && text.startsWith("示例公司")) textView.setText("");
    }

    private List<ArtStamp> applyStampData(SavingStampX savingStamp, EditText textView,
                                          List<ArtStamp> artStamps) {
        // With no saved stamp, the list passes through and no selection or text is restored.
        if (savingStamp == null) return artStamps;
        stampView.setData(savingStamp);
        ArtStamp stamp = StampHelper.findStampByVectorId(savingStamp.getPid(), artStamps);
        StampAdapter adapter = (StampAdapter) previewRecycler.getAdapter();
        adapter.selectStamp(previewRecycler, stamp);
        stampView.setArtStamp(stamp);
        String text = stampView.getText();
        textView.setText(text);
        int defPos = text == null ? 0 : text.length();
        int stamp_max = getContext().getResources().getInteger(R.integer.stamp_max);
        // Puts the cursor at the end of the text, capped at stamp_max; for example, a 12-character
        // text with a cap of 8 puts the cursor at 8.
        int pos = Math.min(defPos, stamp_max);
        ViewUtil.setCursorPosition(textView, pos);
        // Restores both the rounding value and whether the rounding row is shown.
        setupRoundShape(stampView, savingStamp.getStamp_roundShapeFactor());
        return artStamps;
    }

    private void watchText(EditText textView, List<ArtStamp> artStamps) {
        textView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Each edit is filtered before it reaches the view, while the field keeps the raw
                // text.
                str = TextFilter.filter(str);
                stampView.setText(str);
            }
        });
    }

    private void setupRoundShape(final CustomStampViewArt stampView, float roundShapeFactor) {
        Context context = stampView.getContext();
        Resources resources = context.getResources();
        float max_progress = resources.getInteger(R.integer.stamp_round_shape_factor_max_progress);
        SeekBar seekBar = findViewById(R.id.stamp_shape_round_ratio);
        seekBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // Maps seek bar progress to a factor from 0 to 1; if the maximum were 100,
                // progress 40 would give 0.4.
                float f = p / max_progress;
                stampView.setRoundShapeFactor(f);
            }
        });
        // A factor of zero counts as rounded and shows the row, and only negative values hide it.
        boolean visible = isNonNegative(roundShapeFactor);
        ViewGroup view = (ViewGroup) seekBar.getParent();
        view.setVisibility(visible ? VISIBLE : GONE);
        // A negative factor gives a negative progress, which ProgressBar clamps to its minimum;
        // the listener set above fires here too.
        seekBar.setProgress((int) (max_progress * roundShapeFactor));
        // Set after setProgress so the stored factor wins over the one the listener derived,
        // keeping a negative factor negative.
        stampView.setRoundShapeFactor(roundShapeFactor);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        // Stays empty for the color, yang and redo-less branches, so the callback receives an
        // empty string for them.
        String value = "";
        if (id == R.id.c_1 || id == R.id.c_2 || id == R.id.c_3 || id == R.id.c_4) {
            RoundButton btn = (RoundButton) v;
            int color = btn.getBgColor();
            stampView.setColor(color);
        } else if (id == R.id.type) {
            stampView.toggleYang();
        } else if (id == R.id.layout) {
            value = String.valueOf(stampView.nextLayout());
        } else if (id == R.id.shader) {
            value = String.valueOf(stampView.cycleShader());
        } else if (id == R.id.shape) {
            // Only stamps without vectors can switch shape; the value reports whether the rounding
            // row was open before the tap.
            if (stampView.hasNoVectors()) {
                boolean isRound = toggleRoundShape(v);
                value = isRound ? "Round" : "Rect";
            } else {
                value = "NoChangeable";
                ToastUtils.show(R.string.default_stamp_can_change);
            }
        } else if (id == R.id.typeface) {
            stampView.cycleTypeface();
            value = stampView.getTypefaceName();
            // Shows a download hint when no font ids are registered and the cycled typeface has no
            // name.
            if (!TypefaceRegistry.hasFontIds() && TextUtils.isEmpty(value))
                ToastUtils.showLong(R.string.typeface_download_hint);
        } else if (id == R.id.clear) {
            EditText view = findViewById(R.id.stamp_text);
            // The callback gets the text as it was before clearing.
            value = view.getText().toString();
            // Clear removes strokes first; only when clearStrokes returns false is the text
            // emptied, which goes through the watcher to the view.
            if (stampView.clearStrokes()) updateRecoveryButtons();
            else view.setText("");
        } else if (id == R.id.undraw) {
            boolean undrawn = stampView.undo();
            updateRecoveryButtons();
            value = String.valueOf(undrawn);
        } else if (id == R.id.redraw) {
            boolean redrawn = stampView.redo();
            updateRecoveryButtons();
            value = String.valueOf(redrawn);
        }

        notifyCallback(v, value);
    }

    private boolean toggleRoundShape(View v) {
        SeekBar seekBar = findViewById(R.id.stamp_shape_round_ratio);
        boolean visible = ((ViewGroup) seekBar.getParent()).getVisibility() == VISIBLE;
        // The factor is applied only when the animation ends, by updateRoundShape.
        toggleRoundBar(visible).subscribe((Consumer<Boolean>) collapse -> updateRoundShape(visible, seekBar, collapse));
        return visible;
    }

    private void updateRoundShape(boolean visible, SeekBar seekBar, Boolean collapse) {
        Context context = stampView.getContext();
        Resources resources = context.getResources();
        float max_progress = resources.getInteger(R.integer.stamp_round_shape_factor_max_progress);
        // Closing the row turns rounding off with -1; opening it applies the seek bar's current
        // position.
        float roundShapeFactor = visible ? -1 : seekBar.getProgress() / max_progress;
        stampView.setRoundShapeFactor(roundShapeFactor);
    }

    // Animates the round-ratio bar closed (visible == true) or open and emits the given flag when done
    private Observable<Boolean> toggleRoundBar(final boolean visible) {
        SeekBar seekBar = findViewById(R.id.stamp_shape_round_ratio);
        final ViewGroup view = (ViewGroup) seekBar.getParent();
        // Nothing runs until subscribe, and each subscription starts its own animation and emits
        // once when it ends.
        return Observable.create((ObservableOnSubscribe<Boolean>) h -> {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Animates a height fraction from 1 to 0 when closing and from 0 to 1 when opening.
            int startValue = visible ? 1 : 0;
            int endValue = visible ? 0 : 1;
            ValueAnimator anim = ValueAnimator.ofFloat(startValue, endValue);
            final int btn_height = DisplayUtil.getDimen(R.dimen.stamp_btn_height);
            anim.addUpdateListener(v -> applyAnimatedHeight(layoutParams, btn_height, view, v));
            anim.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so an opening row that was GONE is seen as it
                    // grows.
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a closing row is hidden at the end; an opening row stays visible at
                    // full height.
                    if (visible) view.setVisibility(GONE);
                    h.onNext(visible);
                }
            });
            anim.start();
        });
    }

    private static void applyAnimatedHeight(ViewGroup.LayoutParams layoutParams,
                                            final int btn_height,
                                            final ViewGroup view,
                                            final ValueAnimator value) {
        float fraction = (float) value.getAnimatedValue();
        // Example: with a button height of 120 px and a fraction of 0.5, the row is 60 px tall.
        layoutParams.height = (int) (btn_height * fraction);
        view.setLayoutParams(layoutParams);
    }

    public boolean hasContent() {
        return stampView.hasContent();
    }

    public Observable<StampRecord> exportStamp(final int bgColor) {
        // Nothing is rendered until the observable is subscribed.
        return Observable.create((ObservableOnSubscribe<StampRecord>) emitter -> doExport(bgColor, emitter));
    }

    private void doExport(final int bgColor, ObservableEmitter<StampRecord> emitter) {
        Bitmap bitmap = stampView.exportBitmap(bgColor);
        File file = StampFileHelper.saveBitmap(bitmap);
        // The animation gets the result of copyBitmap, while the record keeps the bitmap that was
        // saved to the file.
        Bitmap copy = BitmapUtils.copyBitmap(bitmap);
        // The record is emitted only when the view's animation calls back.
        stampView.animateToTarget(copy, shouldDraw ->
                finishExport(bitmap, file, bgColor, emitter, shouldDraw));
    }

    private void finishExport(Bitmap bitmap, File file, int bgColor,
                              ObservableEmitter<StampRecord> emitter,
                              boolean shouldDraw) {
        StampRecord stamp = new StampRecord(bitmap, file);

        SavingStampX savingStamp = stampView.getStampData();
        // The chosen background color is stored with the stamp data before it is uploaded and
        // attached to the record.
        savingStamp.setStamp_bg_color(bgColor);
        savingStamp.upload(stampView.getContext());
        stamp.setSavedStamp(savingStamp);
        emitter.onNext(stamp);
    }

    public int getBottomRightButtonsTop() {
        View shader = findViewById(R.id.shader);
        // Returns zero when the shader button is not in this layout.
        if (shader == null) return 0;
        int[] arr = new int[2];
        shader.getLocationInWindow(arr);
        // Index 1 holds the y coordinate in window space.
        return arr[1];
    }

    public interface Callback {
        void logMessage(String value);
    }

    private Callback callback;

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    private void notifyCallback(View v, String value) {
        // Without a callback, values are dropped.
        if (callback != null) callback.logMessage(value);
    }

    /**
     * Zero counts as non-negative, so a factor of exactly 0 shows the rounding row.
     */
    static boolean isNonNegative(float roundShapeFactor) {
        return roundShapeFactor >= 0;
    }
}
