/*
 * Shows a non-cancelable dialog where the user types signature text, picks a font and a color and
 * sets an apply toggle, then reports the outcome as SignatureResult items on an Observable. show
 * does no work until it is subscribed to. showDialog then builds the dialog, hands view binding to
 * FuiApplication.runInBackground and shows the dialog, while the show listener records openedAt
 * and prepares the keyboard. setupViews connects the font row and the color bar, each through its
 * own Observable, to the shared input field and to an AtomicReference that holds the chosen font.
 * Confirm writes the edits into the passed SavingSignature before emitting, close emits without
 * touching it, and both then dismiss.
 */
package com.privetra.fui.effects.stamp.sticker.signature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.widget.ColorSeekBar;
import com.privetra.common.widget.toggle.ColorInterpolator;
import com.privetra.common.widget.toggle.FaceOffToggleButton;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.bottom.SignaturePanel;
import com.privetra.fui.utils.UiHelper;
import com.privetra.saving.SavingSignature;
import com.privetra.typeface.FontLoader;
import com.privetra.typeface.PathTypeface;
import com.privetra.typeface.TypefaceRegistry;
import com.privetra.w.input.MaxCharEdit;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SignatureDialog extends AlertDialog {
    /**
     * Time the dialog was shown, in epoch milliseconds. onToggleStateChanged compares against it
     * to skip toasts in the first 500 ms, and it stays 0 until onShow runs.
     */
    private long openedAt;

    /**
     * Each subscription builds and shows a new dialog. modify picks the edit title and keeps the
     * keyboard closed, forModify receives the edits on confirm, and mode seeds the initial toggle
     * state when not modifying.
     */
    public static Observable<SignatureResult> show(final AppCompatActivity activity, final boolean canUndo, final boolean modify, final SavingSignature forModify, final int mode) {
        return Observable.create(new ObservableOnSubscribe<SignatureResult>() {
            @Override
            public void subscribe(final ObservableEmitter<SignatureResult> emitter) {
                showDialog(activity, canUndo, modify, forModify, mode, emitter);
            }
        });
    }

    private static void showDialog(final AppCompatActivity activity, final boolean canUndo, final boolean modify, final SavingSignature forModify, final int mode, final ObservableEmitter<SignatureResult> emitter) {
        // The dialog is created once here so that the binding task and the show listener work on
        // the same instance.
        final SignatureDialog dialog = new SignatureDialog(activity);
        FuiApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                bindDialog(dialog, activity, canUndo, modify, forModify, mode, emitter);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                SignatureDialog.onShow(dialog, modify, activity, di);
            }
        });
        // Back presses cannot dismiss the dialog, so a result reaches the caller only through the
        // confirm or close buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void bindDialog(SignatureDialog dialog, AppCompatActivity activity, boolean canUndo, boolean modify, SavingSignature forModify, int mode, ObservableEmitter<SignatureResult> emitter) {
        // Each result from the inner Observable is forwarded to the emitter of show, so the
        // caller's subscriber sees every confirm or close.
        dialog.showFor(activity, canUndo, modify, forModify, mode).subscribe(new Consumer<SignatureResult>() {
            @Override
            public void accept(SignatureResult signatureResult) {
                emitter.onNext(signatureResult);
            }
        });
    }

    private static void onShow(SignatureDialog dialog, boolean modify, AppCompatActivity activity, DialogInterface di) {
        // Set when the dialog becomes visible, so the toggle guard measures its 500 ms from this
        // moment.
        dialog.openedAt = System.currentTimeMillis();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Clearing these flags lets the input method attach to the edit field inside the
            // dialog window. Together with SOFT_INPUT_STATE_VISIBLE and ADJUST_RESIZE, this lets
            // the keyboard show and the dialog resize above it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // Only a new signature opens the keyboard at once; when an existing one is edited, the
        // user sees the filled text first.
        if (!modify) {
            AppUtils.showKeyboard(activity, dialog.findViewById(R.id.t_dialog_input_content));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_siganture);
    }


    private Observable<SignatureResult> showFor(final AppCompatActivity activity, final boolean canUndo,
                                         final boolean modify, final SavingSignature forModify, final int mode) {
        return Observable.create(new ObservableOnSubscribe<SignatureResult>() {
            @Override
            public void subscribe(final ObservableEmitter<SignatureResult> emitter) {
                setupViews(activity, modify, forModify, canUndo, mode, emitter);
            }
        });
    }


    private void setupViews(final AppCompatActivity activity, boolean modify, final SavingSignature forModify,
                            boolean canUndo, final int mode, final ObservableEmitter<SignatureResult> emitter) {
        // With an invalid activity nothing is bound, so neither button gets a listener and no
        // result is ever emitted.
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        TextView title = findViewById(R.id.title);
        title.setText(modify ? R.string.text_sticker_modify : R.string.text_sticker_add);

        final MaxCharEdit contentInput = findViewById(R.id.t_dialog_input_content);
        // 填充签名
        fillEditor(contentInput, forModify);
        // 选择字体
        final AtomicReference<PathTypeface> checkedTypeface = new AtomicReference<>();
        // Starts from the font already stored on forModify, so confirming without tapping a font
        // writes the same path back.
        checkedTypeface.set(TypefaceRegistry.findByPath(forModify.getTypeface()));
        LinearLayout loadingFont = findViewById(R.id.typeface_wrapper);
        // Each tap in the font row emits a PathTypeface that replaces the held choice and restyles
        // the input. The row is built with the stored path preselected.
        typefaceOptions(forModify.getTypeface(), loadingFont)
                .subscribe(new Consumer<PathTypeface>() {
                    @Override
                    public void accept(PathTypeface selectedFont) {
                        selectTypeface(checkedTypeface, contentInput, selectedFont);
                    }
                });
        // 选择字体颜色
        colorOptions((ColorSeekBar) findViewById(R.id.signature_bg_color))
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer selectedColor) {
                        applyColor(contentInput, selectedColor);
                    }
                });
        // The view with id label_toggle is itself the toggle button, so the cast on the next line
        // relies on the layout declaring it as a FaceOffToggleButton.
        View toggleWrapper = findViewById(R.id.label_toggle);
        final FaceOffToggleButton applyAll = (FaceOffToggleButton) toggleWrapper;
        // When editing, the toggle starts from the apply index saved on the signature; when
        // adding, it starts from the host's mode. Both are read through
        // SavingSignature.isToggleOn.
        setupToggle(applyAll, canUndo, SavingSignature.isToggleOn(modify ? forModify.getApplyIndex() : mode));

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm handler gets forModify and the held font reference so it can write
                // every edit in one step.
                onConfirm(contentInput, emitter, forModify, checkedTypeface, applyAll, mode, view);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose(emitter, contentInput, view);
            }
        });
    }

    /**
     * Storing the choice and applying it to the input together keeps what the user sees equal to
     * what confirm saves.
     */
    private static void selectTypeface(AtomicReference<PathTypeface> checkedTypeface, MaxCharEdit contentInput, PathTypeface selectedFont) {
        checkedTypeface.set(selectedFont);
        contentInput.setTypeface(FontLoader.createTypeface(selectedFont));
    }

    private static void applyColor(MaxCharEdit contentInput, Integer selectedColor) {
        contentInput.setTextColor(selectedColor);
    }


    private void onConfirm(MaxCharEdit contentInput, ObservableEmitter<SignatureResult> emitter, SavingSignature forModify, AtomicReference<PathTypeface> checkedTypeface, FaceOffToggleButton applyAll, int mode, View v) {
        String content = contentInput.getText().toString();
        // An empty field still counts as a confirm, but the method returns before any setter runs.
        // forModify therefore keeps its old content, font, color and toggle, and callers treat
        // this empty confirmed result as removal or as nothing to add.
        if (TextUtils.isEmpty(content)) {
            emitter.onNext(new SignatureResult(true, content));
            dismiss();
            return;
        }
        // Content, font path, the input's current text color and the toggle state for the given
        // mode are copied into forModify, which the caller holds and renders again once the result
        // arrives.
        forModify.setContent(content);
        forModify.setTypeface(checkedTypeface.get().path);
        forModify.setColor(false, contentInput.getCurrentTextColor());
        forModify.setToggleOn(applyAll.isChecked(), mode);

        emitter.onNext(new SignatureResult(true, content));
        dismiss();
    }

    private void onClose(ObservableEmitter<SignatureResult> emitter, MaxCharEdit contentInput, View v) {
        // Close reports confirmed false together with whatever text was typed, and forModify is
        // left as it was.
        emitter.onNext(new SignatureResult(false, contentInput.getText().toString()));
        dismiss();
    }

    private void fillEditor(MaxCharEdit contentInput, SavingSignature forModify) {
        // 同步签名
        contentInput.installEmojiFilter();
        contentInput.setText(forModify.getContent());
        ViewUtil.setCursorAtText(contentInput, contentInput.getText().toString());
        // The input shows the stored font and foreground color at once, matching the preselected
        // sample in the font row.
        contentInput.setTypeface(FontLoader.createTypeface(TypefaceRegistry.findByPath(forModify.getTypeface())));
        contentInput.setTextColor(forModify.getForegroundColor());
    }

    /**
     * A cold Observable: the color listener is installed on the seek bar only when subscribed to.
     */
    private static Observable<Integer> colorOptions(final ColorSeekBar colorSeekBar) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                bindColorBar(colorSeekBar, emitter);
            }
        });
    }

    private static void bindColorBar(ColorSeekBar colorSeekBar, ObservableEmitter<Integer> emitter) {
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int position, boolean fromUser, boolean isAlphaBar, int value, int signatureColor) {
                onColorChanged(emitter, position, fromUser, isAlphaBar, value, signatureColor);
            }
        });
    }

    private static void onColorChanged(ObservableEmitter<Integer> emitter, int position, boolean fromUser, boolean isAlphaBar, int value, int signatureColor) {
        if (fromUser) {
            return;
        }
        emitter.onNext(signatureColor);
    }

    /**
     * selectedFont is the stored font path used for preselection; the row is rebuilt on each
     * subscription.
     */
    private static Observable<PathTypeface> typefaceOptions(final String selectedFont, final LinearLayout typefaceWrapper) {
        return Observable.create(new ObservableOnSubscribe<PathTypeface>() {
            @Override
            public void subscribe(final ObservableEmitter<PathTypeface> emitter) {
                populateTypefaces(typefaceWrapper, selectedFont, emitter);
            }
        });
    }

    /**
     * A null wrapper or an empty registry leaves the row without samples, and then no font can
     * ever be emitted.
     */
    private static void populateTypefaces(final LinearLayout typefaceWrapper, String selectedFont, final ObservableEmitter<PathTypeface> emitter) {
        if (typefaceWrapper == null) {
            return;
        }
        typefaceWrapper.removeAllViews();
        List<PathTypeface> typefaces = TypefaceRegistry.getAllTypefaces();
        if (AppUtils.isEmpty(typefaces)) {
            return;
        }
        // Each font sample is a square of the signature_switcher_size dimension, centered
        // vertically in the row.
        int size = DisplayUtil.getDimen(R.dimen.signature_switcher_size);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(size, size);
        childParams.gravity = Gravity.CENTER_VERTICAL;
        // A spacer with zero width and weight 1 follows each sample so that leftover width is
        // split evenly. For example, three fonts give six children: sample, spacer, sample,
        // spacer, sample, spacer.
        LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(0, 1);
        gapParams.weight = 1;
        for (final PathTypeface typeface : typefaces) {
            TextView innerChild = (TextView) UiHelper.inflater.inflate(R.layout.dialog_siganture_typeface, null);
            // Only a font whose path equals the stored one starts out selected; if none matches,
            // no sample is highlighted.
            innerChild.setSelected(AppUtils.equals(typeface.path, selectedFont));
            innerChild.setTypeface(FontLoader.createTypeface(typeface));
            innerChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTypefaceClick(emitter, typeface, typefaceWrapper, v);
                }
            });
            typefaceWrapper.addView(innerChild, childParams);
            // Each sample gets its own spacer view, while all spacers share the same gapParams.
            typefaceWrapper.addView(new TextView(typefaceWrapper.getContext()), gapParams);
        }
    }

    /**
     * The font is emitted first, and then selection is moved by identity: the tapped sample
     * becomes selected and every other child, spacers included, is cleared.
     */
    private static void onTypefaceClick(ObservableEmitter<PathTypeface> emitter, PathTypeface typeface, LinearLayout typefaceWrapper, View v) {
        emitter.onNext(typeface);
        for (int i = 0; i < typefaceWrapper.getChildCount(); i++) {
            View child = typefaceWrapper.getChildAt(i);
            child.setSelected(child == v);
        }
    }

    private void setupToggle(final FaceOffToggleButton applyAll, final boolean canUndo, boolean selected) {
        TextView applyAllTag = findViewById(R.id.toggle_title);
        // canUndo picks the label, apply-to-all or reuse, and is also passed on to the toast.
        applyAllTag.setText(canUndo ? R.string.text_sticker_apply_all : R.string.text_sticker_reuse);
        applyAll.setChecked(selected);
        ((View) applyAll.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClick(applyAll, v);
            }
        });
        applyAll.setOnStateChangeListener((progress, direction, offToggleButton) ->
                onToggleStateChanged(canUndo, progress, direction, offToggleButton));
    }

    private static void onToggleClick(FaceOffToggleButton applyAll, View v) {
        applyAll.toggle();
    }

    private void onToggleStateChanged(boolean canUndo, float progress, ColorInterpolator.SlideDirection direction, FaceOffToggleButton offToggleButton) {
        // State changes reported less than 500 ms after onShow give no toast; for example, a
        // change at 300 ms is ignored, while one at 800 ms goes on to the direction check.
        if (System.currentTimeMillis() - openedAt < 500) {
            return;
        }
        // Only a LEFT or RIGHT slide shows the toast, with RIGHT passed as true and LEFT as false;
        // any other direction is ignored.
        if (direction == ColorInterpolator.SlideDirection.LEFT ||
                direction == ColorInterpolator.SlideDirection.RIGHT) {
            SignaturePanel.showActionToast(direction == ColorInterpolator.SlideDirection.RIGHT, true, null, canUndo);
        }
    }

    /**
     * Instances come only through show. The SignatureDialog style and the window setup are applied
     * at construction, before onCreate sets the layout.
     */
    private SignatureDialog(Context context) {
        super(context, R.style.SignatureDialog);
        configureWindow(this);

    }

    /**
     * The window's attributes are replaced by a new LayoutParams with centered gravity; nothing
     * changes when the dialog has no window.
     */
    private static void configureWindow(AlertDialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        if (window != null) {
            window.setAttributes(params);
        }
    }
}
