/*
 * Shows a bottom-anchored color picker dialog that keeps one color per mode (keys 2, 4 and 8),
 * each shown as an indicator view tinted with that mode's color. The nested Builder writes
 * arguments into a Bundle, onCreate reads them, and onCreateDialog wires the palette and two seek
 * bars before initViews seeds each mode's color from the original colors and highlights the mode
 * given by the title type. Palette taps and bar changes go through saveColorForMode into
 * modeToColor and report to the SpectrumListener. Tapping an indicator switches mode and palette
 * set. createPickerObservable turns these listener calls into Pair events.
 */
package com.privetra.common.widget.spectrum;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.ColorSeekBar;
import com.privetra.common.widget.spectrum.config.PaletteConstants;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog that picks a color for each mode from a palette and two color seek bars.
 */
public class ColorPickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Scale for indicators of modes that are not current; scaleNormal is used for the current one.
     */
    private final float scaleSmall = 0.8f;
    private final float scaleNormal = 1.0f;
    /**
     * True while the seek-bar panel is rotated into view; it flips only when the animation ends,
     * so a tap during an animation still sees the old state.
     */
    private boolean flipped = false;
    private SpectrumListener listener;
    private CharSequence title;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    /**
     * Palette shown for every indicator except color_p_m, which shows mattes; mattes stays null
     * when no "mattes" argument is given.
     */
    private int[] colors;
    private int[] mattes;
    private int selectedColor = Color.WHITE;
    /**
     * Starting colors for modes 2, 4 and 8 in that order; initViews reads indexes 0 to 2.
     */
    private int[] originalSelectedColors;
    /**
     * Mode selected when the dialog opens; a value of 8 also starts the palette on mattes.
     */
    private int titleType = 2;
    private boolean dismissOnSelect = true;
    private int borderWidth = 0;
    /**
     * -1 leaves the palette's own column count; only positive values are passed on.
     */
    private int fixedColumnCount = -1;
    /**
     * 0 means the default AlertDialog theme.
     */
    private int themeResId = 0;

    private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    // Mode keys 2, 4 and 8 map to the color_p_bg, color_p_f and color_p_m views; 1 stands for no mode.
    private int selectedMode = 2;
    private final long animDuration = PaletteConstants.DEFAULT_DURATION;

    /**
     * Filled in initViews, so clicks and tinting find no views before it runs.
     */
    private final Map<Integer, Integer> modeToViewId;
    /**
     * Current color per mode, updated by palette taps and both seek bars.
     */
    private final Map<Integer, Integer> modeToColor;
    private final int[] paletteViewIds;

    /**
     * Fragments are re-created through a no-argument constructor, so all settings arrive via
     * arguments instead of parameters.
     */
    public ColorPickerDialog() {
        modeToViewId = new HashMap<>();
        modeToColor = new HashMap<>();
        paletteViewIds = new int[]{R.id.color_p_bg, R.id.color_p_f, R.id.color_p_m};
    }

    /**
     * The listener is not stored in the Bundle, so a fragment re-created by the system has none
     * until this is called again.
     */
    public void setListener(SpectrumListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Transparent window without dimming behind it
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The changed flags only take effect once the attributes are written back with
        // setAttributes.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each argument falls back to a default when absent: one black color, colors[0] as the
        // selection, dismiss on select, and the platform OK and Cancel labels.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null && arguments.containsKey("title")) {
            this.title = arguments.getCharSequence("title");
        }
        if (arguments != null && arguments.containsKey("mattes")) {
            this.mattes = arguments.getIntArray("mattes");
        }
        if (arguments != null && arguments.containsKey("colors")) {
            this.colors = arguments.getIntArray("colors");
        } else {
            this.colors = new int[]{Color.BLACK};
        }
        // Catches a "colors" key that was present but held null or an empty array.
        if (this.colors == null || this.colors.length == 0) {
            throw new IllegalArgumentException("SpectrumDialog must be created with an array of colors");
        }
        if (arguments != null && arguments.containsKey("selected_color")) {
            this.selectedColor = arguments.getInt("selected_color");
        } else {
            this.selectedColor = this.colors[0];
        }
        // This key spelling must match the one written by Builder.setSelectedColors.
        if (arguments != null && arguments.containsKey("origina_selected_color")) {
            this.originalSelectedColors = arguments.getIntArray("origina_selected_color");
        }

        if (arguments != null && arguments.containsKey("should_dismiss_on_color_selected")) {
            this.dismissOnSelect = arguments.getBoolean("should_dismiss_on_color_selected");
        } else {
            dismissOnSelect = true;
        }

        if (arguments != null && arguments.containsKey("title_type")) {
            this.titleType = arguments.getInt("title_type");
        }

        if (arguments != null && arguments.containsKey("positive_button_text")) {
            this.positiveButtonText = arguments.getCharSequence("positive_button_text");
        } else {
            this.positiveButtonText = requireContext().getText(android.R.string.ok);
        }

        if (arguments != null && arguments.containsKey("negative_button_text")) {
            this.negativeButtonText = arguments.getCharSequence("negative_button_text");
        } else {
            this.negativeButtonText = requireContext().getText(android.R.string.cancel);
        }

        if (arguments != null && arguments.containsKey("border_width")) {
            this.borderWidth = arguments.getInt("border_width");
        }

        if (arguments != null && arguments.containsKey("fixed_column_count")) {
            this.fixedColumnCount = arguments.getInt("fixed_column_count");
        }

        if (arguments != null && arguments.containsKey("theme_res_id")) {
            this.themeResId = arguments.getInt("theme_res_id");
        }

        // Applied last so a restored selection overrides the "selected_color" argument.
        if (savedInstanceState != null && savedInstanceState.containsKey("selected_color")) {
            this.selectedColor = savedInstanceState.getInt("selected_color");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the single selected color is saved; per-mode colors and the current mode are
        // rebuilt from arguments in initViews.
        outState.putInt("selected_color", this.selectedColor);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        if (this.themeResId != 0) {
            builder = new AlertDialog.Builder(requireContext(), this.themeResId);
        } else {
            builder = new AlertDialog.Builder(requireContext());
        }

        // Integer division keeps whole steps only, never below 1: a 1440 px short side gives 1
        // (palette width 160, item size 120), and 2160 gives 2 (320 and 240).
        int density = Math.max(1, Math.min(DisplayUtil.screenHeight, DisplayUtil.screenWidth) / 1080);

        // Width given to each indicator view later in setPaletteWidth; density 2 gives 320 px.
        int paletteWidth = density * 160;

        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_color_picker_rect, null);
        View panelSeekBars = contentView.findViewById(R.id.seek_bars);
        ColorSeekBar colorBar1 = (ColorSeekBar) contentView.findViewById(R.id.color_all);
        ColorSeekBar colorBar2 = (ColorSeekBar) contentView.findViewById(R.id.color_adjust);
        // Both bars must exist before the palette listener below captures them.
        bindColorBars(colorBar1, colorBar2);
        // Tapping anywhere on the content root toggles the seek-bar panel.
        bindFlipToggle(panelSeekBars, contentView);

        SpectrumPalette spectrumPalette = (SpectrumPalette) contentView.findViewById(R.id.palette);
        int itemSize = 4 * 30 * density;
        spectrumPalette.setItemSize(itemSize);
        // Starts on mattes only when mode 8 is initially selected, matching what tapping color_p_m
        // does in onClick.
        spectrumPalette.setColors(getPaletteColors(titleType == 8));
        // A palette tap records the color and reseeds both bars from it.
        spectrumPalette.setOnColorSelectedListener((color) -> onPaletteColorSelected(colorBar1, colorBar2, color));

        if (this.borderWidth != 0) {
            spectrumPalette.setOutlineWidth(this.borderWidth);
        }
        if (this.fixedColumnCount > 0) {
            spectrumPalette.setFixedColumnCount(this.fixedColumnCount);
        }

        boolean showTitle = !TextUtils.isEmpty(this.title);
        if (showTitle) {
            builder.setTitle(this.title);
        }
        builder.setView(contentView);
        Dialog dialog = builder.create();
        // Anchors the window at the bottom center, lifted 6 mm converted to pixels with the
        // display metrics.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        wlp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 6, getResources().getDisplayMetrics());
        if (!showTitle) {
            // Drops the empty title area when no title was given.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Needs originalSelectedColors with at least three entries.
        initViews(contentView, paletteWidth);

        // The limiter decides whether the hint appears this time; it shows one second after
        // creation.
        if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.PaletteSeekHint)) {
            contentView.postDelayed(ColorPickerDialog::showPaletteSeekHint, 1000);
        }

        return dialog;
    }

    /**
     * selectColor runs first and may dismiss the dialog; the bars are reseeded afterward either
     * way. Bar 1 gets the four-color row holding the color, bar 2 a white-to-color-to-dark-gray
     * gradient.
     */
    private void onPaletteColorSelected(ColorSeekBar colorBar1, ColorSeekBar colorBar2, int color) {
        selectColor(color);
        colorBar1.setColorSeeds(getColorRow(FuiApplication.getInstance(), color));
        colorBar2.setColorSeeds(new int[]{Color.WHITE, color, Color.DKGRAY});
    }

    private static void showPaletteSeekHint() {
        ToastUtils.showToast(R.string.palette_seek_hint);
    }

    /**
     * Joins the morandi list and then the bright list, finds the first occurrence of the color,
     * and returns the four-entry row it sits in, with rows starting at multiples of 4. For example
     * index 9 gives rowStart 8 and returns entries 8 to 11. Rows are read as complete, so the
     * joined length is expected to be a multiple of 4.
     */
    public static int[] getColorRow(Context context, int color) {
        String[] morandi = context.getResources().getStringArray(R.array.morandi);
        String[] bright = context.getResources().getStringArray(R.array.bright);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < morandi.length; i++) {
            colors.add(Color.parseColor(morandi[i]));
        }
        for (int i = 0; i < bright.length; i++) {
            colors.add(Color.parseColor(bright[i]));
        }

        int index = 0;
        while (index < colors.size() && colors.get(index) != color) {
            index++;
        }
        int rowStart = index - (index % 4);
        int[] newColors = new int[4];
        int i = 0;
        // The scan ran to the end without a match, so four random opaque colors are returned.
        if (index > colors.size() - 1) {
            while (i < 4) {
                newColors[i] = ColorUtils.randomColorWithAlpha(255);
                i++;
            }
        } else {
            int newColorStart = rowStart;
            while (newColorStart < rowStart + 4) {
                newColors[i] = colors.get(newColorStart);
                newColorStart++;
                i++;
            }
        }
        return newColors;
    }

    private void bindColorBars(ColorSeekBar colorBar1, ColorSeekBar colorBar2) {
        // Moving bar 1 also reseeds bar 2 with the new color as its middle stop.
        colorBar1.setOnColorChangeListener((colorBarPosition, fromUser, isAlpha, alphaBarPosition, color) -> {
            onFirstBarChanged(colorBar2, colorBarPosition, fromUser, isAlpha, alphaBarPosition, color);
        });
        colorBar2.setOnColorChangeListener((colorBarPosition, fromUser, isAlpha, alphaBarPosition, color) -> {
            onSecondBarChanged(colorBarPosition, fromUser, isAlpha, alphaBarPosition, color);
        });
    }

    /**
     * The listener hears only changes reported with fromUser false, but the color is saved for the
     * current mode in every case.
     */
    private void onFirstBarChanged(ColorSeekBar colorBar2, int colorBarPosition, boolean fromUser, boolean isAlpha,
                                   int alphaBarPosition, int color) {
        if (!fromUser) {
            if (listener != null) {
                listener.onSpectrumUpdate(selectedMode, color);
            }
        }
        saveColorForMode(color);
        colorBar2.setColorSeeds(new int[]{Color.WHITE, color, Color.DKGRAY});
    }

    /**
     * Same as bar 1 but without reseeding anything.
     */
    private void onSecondBarChanged(int colorBarPosition, boolean fromUser, boolean isAlpha,
                                    int alphaBarPosition, int color) {
        if (!fromUser) {
            if (listener != null) {
                listener.onSpectrumUpdate(selectedMode, color);
            }
        }
        saveColorForMode(color);
    }

    private void bindFlipToggle(View panelSeekBars, View contentView) {
        // Starts hidden; the pivot at the top makes rotationX swing the panel from its top edge.
        panelSeekBars.setVisibility(View.INVISIBLE);
        panelSeekBars.setPivotY(0);
        contentView.setOnClickListener(view -> flipPanel(panelSeekBars, view));
    }

    private void flipPanel(View panelSeekBars, View view) {
        EventTracker.trackButton(panelSeekBars.getContext(), ButtonType.ColorSe);
        // Opening rotates from -90 to 0 degrees and closing from 0 to -90, chosen by flipped
        // before it changes.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelSeekBars, "rotationX", flipped ? 0 : -90, flipped ? -90 : 0);
        animator.setDuration(ScaledSizes.scaled300Eighth());
        animator.setInterpolator(interpolator);
        // Made visible first so the closing rotation can be seen; the end listener hides it again
        // once closed.
        panelSeekBars.setVisibility(View.VISIBLE);
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipped = !flipped;
                if (!flipped) {
                    panelSeekBars.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.start();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.listener != null) {
            this.listener.onSpectrumUpdateRange(4, selectedMode, selectedColor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener stops callbacks into the caller after destruction.
        this.listener = null;
    }

    /**
     * Order: save for the mode, send a live update, then, only when dismissOnSelect is set, send
     * result code 6 and dismiss.
     */
    private void selectColor(int color) {
        this.selectedColor = color;
        saveColorForMode(selectedColor);

        if (this.listener != null) {
            this.listener.onSpectrumUpdate(selectedMode, selectedColor);
        }

        if (this.dismissOnSelect) {
            if (this.listener != null) {
                this.listener.onSpectrumUpdateRange(6, selectedMode, selectedColor);
            }
            dismiss();
        }
    }

    private void saveColorForMode(int color) {
        // Mode 1 means no mode is selected, so nothing is stored.
        if (this.selectedMode == 1) return;
        modeToColor.put(this.selectedMode, color);
        tintDialogIndicator(this.selectedMode, modeToColor.get(this.selectedMode));
    }

    /**
     * Looks the indicator up through the dialog and quietly does nothing if the mode, dialog or
     * view is missing. The 8 dp oval is placed to the left of the text; setCompoundDrawables uses
     * the drawable's own bounds, hence setBounds.
     */
    private void tintDialogIndicator(int mode, int color) {
        Integer viewId = modeToViewId.get(mode);
        if (viewId == null) return;
        Dialog dialog = getDialog();
        if (dialog == null) return;
        View view = dialog.findViewById(viewId);
        if (view == null) return;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        int size = DisplayUtil.dpToPx(8);
        shape.setBounds(0, 0, size, size);
        ((TextView) view).setCompoundDrawables(shape, null, null, null);
    }

    /**
     * Same tint as tintDialogIndicator but searches a given parent view instead of the dialog.
     */
    private void tintViewIndicator(View parent, int mode, int color) {
        if (parent == null) return;
        Integer viewId = modeToViewId.get(mode);
        if (viewId == null) return;
        View view = parent.findViewById(viewId);
        if (view == null) return;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        int size = DisplayUtil.dpToPx(8);
        shape.setBounds(0, 0, size, size);
        ((TextView) view).setCompoundDrawables(shape, null, null, null);
    }

    private void initViews(View contentView, final int paletteWidth) {
        setClickListeners(contentView, paletteViewIds);
        for (int id : paletteViewIds) {
            // Every indicator starts shrunk; restoreSelection grows the current one back.
            contentView.findViewById(id).animate().scaleX(scaleSmall).scaleY(scaleSmall).start();
        }
        // Deferred with post so the width is set once the view is attached.
        contentView.post(() -> setPaletteWidth(contentView, paletteWidth));

        modeToViewId.clear();
        modeToViewId.put(2, R.id.color_p_bg);
        modeToViewId.put(4, R.id.color_p_f);
        modeToViewId.put(8, R.id.color_p_m);

        modeToColor.clear();
        // Indexes 0, 1 and 2 map to modes 2, 4 and 8.
        modeToColor.put(2, originalSelectedColors[0]);
        modeToColor.put(4, originalSelectedColors[1]);
        modeToColor.put(8, originalSelectedColors[2]);
        for (int mode : modeToColor.keySet()) {
            // Uses the content view because initViews runs during onCreateDialog.
            tintViewIndicator(contentView, mode, modeToColor.get(mode));
        }

        // The title type should be 1 or one of the mode keys; 1 leaves nothing selected.
        selectedMode = titleType;
        restoreSelection(contentView);
    }

    private void setPaletteWidth(View contentView, int paletteWidth) {
        for (int id : paletteViewIds) {
            View view = contentView.findViewById(id);
            view.getLayoutParams().width = paletteWidth;
            view.requestLayout();
        }
    }

    /**
     * Reverse lookup by linear scan over the three modes; unknown ids give 1.
     */
    private int findModeByViewId(int viewId) {
        for (int mode : modeToViewId.keySet()) {
            if (modeToViewId.get(mode) == viewId) {
                return mode;
            }
        }
        return 1;
    }

    @Override
    public void onClick(View view) {
        // Switches the palette before the mode check, so it happens even for ids that map to no
        // mode.
        setPaletteColors(view.getId() == R.id.color_p_m);
        // Shrinks the old indicator before selectedMode is replaced, otherwise the new one would
        // be shrunk.
        deselectCurrentMode();
        int mode = findModeByViewId(view.getId());
        if (mode == 1) return;
        this.selectedMode = mode;
        highlightCurrentMode();
    }

    /**
     * Deselect selected
     */
    private void deselectCurrentMode() {
        // Does nothing when the current mode has no view, including mode 1.
        Integer viewId = modeToViewId.get(this.selectedMode);
        if (viewId == null) return;
        View view = getDialog().findViewById(viewId);
        if (view == null) return;
        view.animate().setDuration(animDuration).scaleX(scaleSmall).scaleY(scaleSmall).start();
    }

    /**
     * Returns false when the palette is not found, otherwise whatever the palette's setColors
     * returns.
     */
    private boolean setPaletteColors(boolean isMatt) {
        SpectrumPalette spectrumPalette = (SpectrumPalette) getDialog().findViewById(R.id.palette);
        if (spectrumPalette == null) return false;
        return spectrumPalette.setColors(getPaletteColors(isMatt));
    }

    private int[] getPaletteColors(boolean isMatt) {
        return isMatt ? mattes : this.colors;
    }

    /**
     * Works on the content view during setup; highlightCurrentMode does the same through the
     * dialog after clicks. The palette marks the mode's stored color and the indicator grows to
     * full size.
     */
    private void restoreSelection(View contentView) {
        if (selectedMode == 1) {
            return;
        }
        if (contentView == null) return;
        ((SpectrumPalette) contentView.findViewById(R.id.palette)).setSelectedColor(this.modeToColor.get(this.selectedMode));
        contentView.findViewById(modeToViewId.get(selectedMode)).animate().setDuration(animDuration).scaleX(scaleNormal).scaleY(scaleNormal).start();
    }

    private void highlightCurrentMode() {
        if (this.selectedMode == 1) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog == null) return;
        ((SpectrumPalette) dialog.findViewById(R.id.palette)).setSelectedColor(this.modeToColor.get(this.selectedMode));
        dialog.findViewById(modeToViewId.get(selectedMode)).animate().setDuration(animDuration).scaleX(scaleNormal).scaleY(scaleNormal).start();
    }

    /**
     * Ids with no matching view are skipped.
     */
    private void setClickListeners(View dialogView, int... ids) {
        for (int id : ids) {
            View view = dialogView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Observable.create runs its body on each subscription, so every subscriber opens a new
     * dialog. Each event is Pair(Pair(mode, color), result), where result is null for live updates
     * and 4 or 6 for range reports.
     */
    public static Observable<Pair> createPickerObservable(AppCompatActivity activity, int titleType, int[] selectedColors) {
        return Observable.create((ObservableOnSubscribe<Pair>) emitter -> {
            showPicker(activity, selectedColors, titleType, emitter);
        });
    }

    private static void showPicker(AppCompatActivity activity, int[] selectedColors, int titleType, ObservableEmitter<Pair> emitter) {
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(activity, R.style.ColorPickerTheme);
        // Bright colors form the main palette and morandi the mattes, the same lists getColorRow
        // joins.
        builder.setColors(R.array.bright);
        builder.setMattes(R.array.morandi);
        builder.setSelectedColors(selectedColors);
        // With this off, palette taps send only live updates and the dialog stays open until
        // cancelled.
        builder.setDismissOnColorSelected(false);
        builder.setTitleType(titleType);
        builder.setFixedColumnCount(6);
        builder.setBorderWidth(DisplayUtil.dpToPx(1));
        builder.setListener(new SpectrumListener() {
            @Override
            public void onSpectrumUpdate(int flag, int colour) {
                emitter.onNext(new Pair(new Pair<>(flag, colour), null));
            }

            @Override
            public void onSpectrumUpdateRange(int result, int flag, int desiredColour) {
                emitter.onNext(new Pair(new Pair<>(flag, desiredColour), result));
            }
        });
        // The fragment is added without a container and with an empty tag, so it shows only as a
        // dialog. commitAllowingStateLoss lets the add go through even after the activity's state
        // was saved.
        ColorPickerDialog fragment = builder.build();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Settings go into a Bundle so they survive fragment re-creation; only the listener is set
     * directly on the instance.
     */
    public static class Builder {

        private Context context;
        private Bundle bundle;
        private SpectrumListener listener;

        /**
         * A theme id of 0 selects the default dialog theme in onCreateDialog.
         */
        public Builder(Context context, int themeResId) {
            this.context = context;
            this.bundle = new Bundle();
            this.bundle.putInt("theme_res_id", themeResId);
        }

        public ColorPickerDialog.Builder setBorderWidth(int px) {
            this.bundle.putInt("border_width", px);
            return this;
        }

        public ColorPickerDialog.Builder setFixedColumnCount(int columnCount) {
            this.bundle.putInt("fixed_column_count", columnCount);
            return this;
        }

        public ColorPickerDialog.Builder setMattes(int matteArrayResId) {
            // The array resource is resolved to color ints right away, so the Bundle holds values,
            // not a resource id.
            this.bundle.putIntArray("mattes", ColorUtils.getColorArray(this.context, matteArrayResId));
            return this;
        }

        public ColorPickerDialog.Builder setColors(int colorsArrayResId) {
            this.bundle.putIntArray("colors", ColorUtils.getColorArray(this.context, colorsArrayResId));
            return this;
        }

        public ColorPickerDialog.Builder setSelectedColors(int[] selectedColors) {
            // The first entry becomes the selected color and the whole array the per-mode
            // originals, so it needs at least three entries.
            this.bundle.putInt("selected_color", selectedColors[0]);
            this.bundle.putIntArray("origina_selected_color", selectedColors);
            return this;
        }

        public ColorPickerDialog.Builder setListener(SpectrumListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog.Builder setDismissOnColorSelected(boolean should) {
            this.bundle.putBoolean("should_dismiss_on_color_selected", should);
            return this;
        }

        public ColorPickerDialog.Builder setTitleType(int titleType) {
            this.bundle.putInt("title_type", titleType);
            return this;
        }

        public ColorPickerDialog build() {
            // The listener is attached after the arguments, outside the Bundle.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
            colorPickerDialog.setArguments(this.bundle);
            colorPickerDialog.setListener(this.listener);
            return colorPickerDialog;
        }
    }
}
