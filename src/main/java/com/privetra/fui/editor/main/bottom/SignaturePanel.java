/*
 * Bottom editing panel for one signature text overlay: it inflates its layout, wires the buttons,
 * color bars, seek bars and a typeface row, and forwards each edit to a StateStore together with
 * currentId. The field panelMode picks which control row is visible, and refreshSwitchers rebuilds
 * the row whenever that field changes. showSignature loads a signature's stored values into the
 * controls, and clearSignature drops the selection again. bindListener must run before edits can
 * reach the store, because most handlers return early while the listener is null. Color-bar and
 * toggle callbacks stay ignored until refreshEvents re-enables them 500 ms later.
 */
package com.privetra.fui.editor.main.bottom;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privetra.common.widget2.EmptySeekBarListener;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.ColorSeekBar;
import com.privetra.common.widget.toggle.ColorInterpolator;
import com.privetra.common.widget.toggle.FaceOffToggleButton;
import com.privetra.common.widget.verticaledittext.VerticalEditText;
import com.privetra.download.ui.FontsProgress;
import com.privetra.download.ui.listener.FontsProgressListener;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.bottom.dot.DotWrapper;
import com.privetra.fui.bz.contract.StateStore;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.SavingSignatureX;
import com.privetra.track.analytics.EventTracker;
import com.privetra.typeface.TypefaceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignaturePanel extends LinearLayout {

    /**
     * Pairs a typeface id with the drawable shown for it, in display order from left to right. The
     * id, as a string, becomes the item's font-download id; as an int, it becomes the view tag
     * that showSignature maps to a typeface path.
     */
    private static final int[][] TYPEFACE_ICON_IDS=new int[][]{
            {113, R.drawable.typeface__2},
            {112, R.drawable.typeface__1},
            {120, R.drawable.typeface_0},
            {121, R.drawable.typeface_1},
            {122, R.drawable.typeface_2},
            {131, R.drawable.typeface_3},
            {132, R.drawable.typeface_4},
            {141, R.drawable.typeface_5},
            {142, R.drawable.typeface_6},
            {151, R.drawable.typeface_8},
            {100, R.drawable.typeface_7}
    };

    /**
     * Taken from row index 6 of the table, so its value is the string "132". populateTypefaces
     * marks that item selected when the panel is first built.
     */
    public static final String          DEFAULT_TYPEFACE_KEY       = String.valueOf(TYPEFACE_ICON_IDS[6][0]);
    /**
     * Null until bindListener runs; each edit handler checks it before calling into the store.
     */
    private              StateStore   listener;
    /**
     * Color swatch row; the color it reports goes to the text or the background depending on
     * panelMode.
     */
    private              DotWrapper     dotWrapper;
    private              ColorSeekBar   bgColorBar;
    private              ColorSeekBar   textColorBar;
    private              SeekBar        sizeBar;
    private              SeekBar        shadowBar;
    private              SeekBar        alphaBar;

    /**
     * Starts false, so the setProgressAndNotify calls made during construction reach no listener.
     * Only enableColorEvents sets it, 500 ms after refreshEvents; nothing in this class sets it
     * back to false.
     */
    private              boolean        colorEventsEnabled;
    /**
     * Gates onToggleStateChanged. showSignature clears it while syncing the toggle button, and a
     * delayed call to enableToggleEvents sets it again.
     */
    private              boolean        toggleEventsEnabled;
    /**
     * Long.MIN_VALUE is the sentinel for "no signature selected". isSignatureSelected tests it,
     * and clearSignature restores it.
     */
    private              long           currentId = Long.MIN_VALUE;
    /**
     * Chooses the toggle title (reuse or apply-all) and the batch or single wording of the toggle
     * toast.
     */
    private              boolean        applyAllMode;
    /**
     * 1 shows the alpha bar, 2 the size bar, 3 the text-color bar, 4 the background-color bar and
     * 5 the shadow bar. 0 makes refreshSwitchers do nothing. The default of 3 makes the first
     * refresh show the text-color row.
     */
    private int panelMode = 3;

    //switchers that are all deselected before the current one is highlighted
    private final Integer[] switchIds   = new Integer[]{
            R.id.switch_signature_direction,
            R.id.switch_signature_alpha,
            R.id.switch_signature_size,
            R.id.switch_signature_bg,
            R.id.switch_signature_color,
            R.id.switch_signature_stoke,
            R.id.switch_signature_skew,
            R.id.switch_signature_bold,
            R.id.switch_signature_shadow
    };

    /**
     * Adds the delete switch so that tintSwitchViews also gives it a selectable background.
     * refreshSwitchers walks only switchIds, so the delete switch is never deselected there.
     */
    private final Integer[] allSwitchIds = AppUtils.concat(switchIds,
            new Integer[]{new Integer(R.id.switch_signature_del)});

    private final List<String> fontNames  = Arrays.asList("yizhangfangzhuan", "fangzhengxiaozhuan", "jinwendazhuan");

    public SignaturePanel(final Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Views are looked up first because the init helpers and refreshSwitchers dereference those
     * fields. The typeface row is built before the final tint step.
     */
    private void initViews(final Context context) {
        inflate(context, R.layout.activity_main_bottom_text_panel, this);
        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.bottom_panel_3));

        bgColorBar = findViewById(R.id.signature_bg_color);
        textColorBar = findViewById(R.id.signature_txt_color);
        sizeBar = findViewById(R.id.signature_size);
        shadowBar = findViewById(R.id.signature_shadow);
        alphaBar = findViewById(R.id.signature_alpha);
        dotWrapper = findViewById(R.id.dot_wrapper);

        initDeleteButton();
        initStrokeButton();
        initColorBars();
        initSeekBars();
        initDirectionButton();
        initBoldButton();
        initSkewButton();
        // A swatch tap sets the background color in mode 4 and the text color in mode 3. In the
        // other modes the dots are invisible and the tap is dropped.
        dotWrapper.getClick()
                  .subscribe(p -> {
                      if (!isSignatureSelected()) {
                          return;
                      }
                      if (this.panelMode == 4) {
                          listener.setSignatureColor(currentId, true, p);
                      } else if (this.panelMode == 3) {
                          listener.setSignatureColor(currentId, false, p);
                      }
                  });
        // Tapping the title opens text editing for the current id. It needs no selection check, so
        // with no selection it passes the sentinel id.
        findViewById(R.id.signature_panel_title).setOnClickListener(v->{
            trackEvent(514);
            if(listener!=null)listener.editSignatureText(currentId);
        });
        findViewById(R.id.close).setOnClickListener(v->{
            trackEvent(513);
            if(listener!=null)listener.closeSignaturePanel();
        });
        findViewById(R.id.add).setOnClickListener(v->{
            trackEvent(500);
            if(listener==null) return;
            listener.addSignature();
        });
        // The mode switches only change panelMode and redraw; they never call the store.
        findViewById(R.id.switch_signature_size).setOnClickListener(v->{
            if(!isSignatureSelected()) return ;
            this.panelMode=2;
            refreshSwitchers();
        });
        findViewById(R.id.switch_signature_shadow).setOnClickListener(v->{
            if(!isSignatureSelected()) return ;
            this.panelMode = 5;
            refreshSwitchers();
        });
        findViewById(R.id.switch_signature_alpha).setOnClickListener(v->{
            if(!isSignatureSelected()) return ;
            this.panelMode = 1;
            refreshSwitchers();
        });
        findViewById(R.id.switch_signature_color).setOnClickListener(v->{
            if(!isSignatureSelected()) return ;
            this.panelMode = 3;
            refreshSwitchers();
        });
        // The store reports the new background state. 1 shows a hint and moves to the
        // background-color row, 2 returns to the text-color row, and any other value only calls
        // isSignatureSelected again, whose result is ignored.
        findViewById(R.id.switch_signature_bg).setOnClickListener(v->{
            if(!isSignatureSelected()) return ;
            if(listener!=null){
                int backgroundState = listener.toggleSignatureBackground(currentId);
                if(backgroundState==1){
                    ToastUtils.show(R.string.no_signature_bg_hint);
                    this.panelMode = 4;
                    refreshSwitchers();
                }else if(backgroundState==2){
                    this.panelMode = 3;
                    refreshSwitchers();
                }else{
                    isSignatureSelected();
                }
            }
        });
        refreshSwitchers();
        populateTypefaces((LinearLayout) findViewById(R.id.typeface_wrapper), DEFAULT_TYPEFACE_KEY);

        tintSwitchViews();
    }

    /**
     * A guard with side effects, used before edits. If nothing is selected, it animates the add
     * button and shows an alert with " + " filled into the message. If the title still shows the
     * input hint (which showSignature sets for empty content), it animates the title instead. In
     * both cases it returns false.
     */
    private boolean isSignatureSelected() {
        if(currentId==Long.MIN_VALUE){
            View v = findViewById(R.id.add);
            v.startAnimation(AnimationHelper.createScaleAnimation(getContext()));
            ToastUtils.showAlert(String.format(getContext().getResources().getString(R.string.seek_but_no_txt), " + "));
            return false;
        }
        TextView view = (TextView) findViewById(R.id.signature_panel_title);
        // The title text is compared with the hint string; this is the only way the panel detects
        // a signature with empty content.
        if(AppUtils.equals(view.getText().toString(), getResources().getString(R.string.signature_input_click_hint))){
            view.startAnimation(AnimationHelper.createScaleAnimation(getContext()));
            return false;
        }
        return true;
    }

    /**
     * Both bars start from the same saved progress value. The notify calls reach
     * onTextColorChanged and onBgColorChanged, which return early because the listener is still
     * null and color events are off.
     */
    private void initColorBars() {
        textColorBar.setOnColorChangeListener((
                final int position,
                final boolean isBar,
                final boolean isUser,
                final int colorPos,
                final int color) -> onTextColorChanged(position, isBar, isUser, colorPos, color));
        textColorBar.setProgressAndNotify(AppPreferences.getSignatureColorProgress(getContext()));
        bgColorBar.setOnColorChangeListener((
                final int position,
                final boolean isBar,
                final boolean isUser,
                final int colorPos,
                final int color) -> onBgColorChanged(position, isBar, isUser, colorPos, color));
        bgColorBar.setProgressAndNotify(AppPreferences.getSignatureColorProgress(getContext()));

    }

    /**
     * Checks run in this order: listener present, events enabled, tracking for user drags only,
     * then a selection check for user drags only. A change that is not from the user skips the
     * selection check and is sent with whatever currentId holds.
     */
    private void onTextColorChanged(final int position,
                                    final boolean isBar,
                                    final boolean isUser,
                                    final int colorPos,
                                    final int color) {
        if (listener == null) {
            return;
        }
        if(colorEventsEnabled == false) return;
        if(isUser)trackEvent(510);
        if(isUser && !isSignatureSelected()) return;
        listener.setSignatureColor(currentId, false, color);
    }

    /**
     * Mirrors onTextColorChanged with a different tracking event, and writes the color as
     * background (true) instead of text.
     */
    private void onBgColorChanged(final int position,
                                  final boolean isBar,
                                  final boolean isUser,
                                  final int colorPos,
                                  final int color) {
        if (listener == null) {
            return;
        }
        if(colorEventsEnabled == false) return;
        if(isUser)trackEvent(505);
        if(isUser && !isSignatureSelected()) return;
        listener.setSignatureColor(currentId, true, color);
    }

    /**
     * Ties a download progress view to a font id. Start does nothing without a network connection;
     * pause pauses the download and shows a toast; finish has no action.
     */
    private void bindFontProgress(final FontsProgress progress,final String name) {
        progress.setFontId(name);
        progress.setListener(new FontsProgressListener() {
            @Override public void onStart(View view) {
                if(!UiHelper.isNetworkConnected(view.getContext())) return ;
                progress.startOrResumeDownload();
                ToastUtils.show(R.string.start_download);
            }
            @Override public void onPause(View view) {
                progress.pauseDownload();
                ToastUtils.show(R.string.pause);
            }
            @Override public void onFinish(View view) {

            }
        });
    }

    /**
     * Rebuilds the row as spacer, item, spacer, item and so on, ending with a spacer, so the 11
     * table rows give 11 fixed squares and 12 equal-weight spacers that share the leftover width.
     * Returns quietly if the container is missing.
     */
    private   void populateTypefaces(final LinearLayout fontLayout,
                                     final String defaultTypefaceKey) {
        if (fontLayout == null) {
            return;
        }
        fontLayout.removeAllViews();
        // The same dimension is used for width and height, so each typeface item is a square.
        int squarePx = DisplayUtil.getDimen(R.dimen.signature_switcher_size);
        LinearLayout.LayoutParams squareLps = new LinearLayout.LayoutParams(squarePx, squarePx);
        squareLps.gravity = Gravity.CENTER_VERTICAL;
        // Zero width with weight 1 lets every spacer take an equal share of the free width; the
        // height is only 1 px.
        LinearLayout.LayoutParams gapLps = new LinearLayout.LayoutParams(0, 1);
        gapLps.weight = 1;

        addSpacer(fontLayout, gapLps);
        for (final int[] idIcon : TYPEFACE_ICON_IDS) {
            final View item = UiHelper.inflater.inflate(R.layout.activity_main_bottom_text_panel_typeface_item, null);
            String name =String.valueOf(idIcon[0]);
            bindFontProgress((FontsProgress)item.findViewById(R.id.progress),name);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(idIcon[1]);

            item.setSelected(AppUtils.equals(name, defaultTypefaceKey));
            // The int tag identifies real items. showSignature uses it to skip spacers, which
            // carry no tag, and to map each item back to its typeface path.
            item.setTag(R.id.signature_switcher_typeface_id, idIcon[0]);
            item.setOnClickListener(v -> onTypefaceClick(idIcon,fontLayout, v));
            fontLayout.addView(item, squareLps);

            addSpacer(fontLayout, gapLps);
        }
    }


    /**
     * The click is tracked even when nothing is selected, but the store call and the highlight
     * change need a selection. A typeface id with no known path is sent as an empty string.
     */
    private void onTypefaceClick(int[] data,
                                 final LinearLayout fontLayout,
                                 final View selectedItem) {
        trackEvent(507);
        if(!isSignatureSelected()) return;
        if (listener != null) {
            String ret = TypefaceRegistry.getPathById(data[0]);
            listener.setSignatureFont(currentId, ret==null?"":ret);
        }
        // Every child is updated, spacers included, so exactly the clicked item ends up selected.
        for (int i = 0; i < fontLayout.getChildCount(); i++) {
            final View item = fontLayout.getChildAt(i);
            item.setSelected(item == selectedItem);
        }
    }

    private void addSpacer(final LinearLayout container,
                           final LinearLayout.LayoutParams lps) {
        container.addView(new TextView(container.getContext()), lps);
    }

    private void trackEvent(int ev){
        EventTracker.track(getContext(),ev);
    }

    /**
     * Delete has no selection check. With nothing selected, the store receives Long.MIN_VALUE.
     */
    private void initDeleteButton() {
        findViewById(R.id.switch_signature_del).setOnClickListener(this::onDeleteClick);
    }

    private void onDeleteClick(View v) {
        trackEvent(501);
        if(listener==null) return;
        listener.deleteSignature(currentId);
    }

    private void initStrokeButton() {
        findViewById(R.id.switch_signature_stoke).setOnClickListener(this::onStrokeClick);
    }

    /**
     * Tracking runs before the guard, so a tap with no selection is still counted.
     */
    private void onStrokeClick(View v) {
        trackEvent(509);
        if(!isSignatureSelected()) return;
        if(listener==null) return;
        listener.cycleSignatureStrokeColor(currentId);
    }

    private void initDirectionButton() {
        findViewById(R.id.switch_signature_direction).setOnClickListener(this::onDirectionClick);
    }

    private void onDirectionClick(View v) {
        trackEvent(502);
        if (!isSignatureSelected()) {
            return;
        }
        if (listener == null) {
            return;
        }
        listener.toggleSignatureVertical(currentId);
    }

    private void initBoldButton() {
        findViewById(R.id.switch_signature_bold).setOnClickListener(this::onBoldClick);
    }

    private void onBoldClick(View v) {
        trackEvent(512);
        if (!isSignatureSelected()) {
            return;
        }
        if (listener == null) {
            return;
        }
        listener.toggleSignatureBold(currentId);
    }

    private void initSkewButton() {
        findViewById(R.id.switch_signature_skew).setOnClickListener(this::onSkewClick);
    }

    private void onSkewClick(View v) {
        trackEvent(511);
        if (!isSignatureSelected()) {
            return;
        }
        if (listener == null) {
            return;
        }
        listener.toggleSignatureSkew(currentId);
    }

    /**
     * Resets all switches and bars, then shows the row for panelMode. The default branch covers
     * mode 3 and any unknown value; its position inside the switch does not change which case
     * matches. For alpha, size and shadow the dots become INVISIBLE, so their space is kept.
     */
    private void refreshSwitchers() {
        if(panelMode==0){
            return;
        }
        for (final Integer id : switchIds) {
            setSwitchSelected(id, false);
        }
        textColorBar.setVisibility(GONE);
        bgColorBar.setVisibility(GONE);
        alphaBar.setVisibility(GONE);
        sizeBar.setVisibility(GONE);
        shadowBar.setVisibility(GONE);
        dotWrapper.setVisibility(VISIBLE);
        switch (panelMode){
            case 1:
                setSwitchSelected(R.id.switch_signature_alpha, true);
                alphaBar.setVisibility(VISIBLE);
                dotWrapper.setVisibility(INVISIBLE);
                break;
            default:
                setSwitchSelected(R.id.switch_signature_color, true);
                textColorBar.setVisibility(VISIBLE);
                break;
            case 4:
                setSwitchSelected(R.id.switch_signature_bg, true);
                bgColorBar.setVisibility(VISIBLE);
                break;
            case 2:
                setSwitchSelected(R.id.switch_signature_size, true);
                sizeBar.setVisibility(VISIBLE);
                dotWrapper.setVisibility(INVISIBLE);
                break;
            case 5:
                setSwitchSelected(R.id.switch_signature_shadow, true);
                shadowBar.setVisibility(VISIBLE);
                dotWrapper.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * The id must belong to a TextView, because the view is cast before its selected styling is
     * set.
     */
    public void setSwitchSelected(final int id, final boolean isSelect) {
        final TextView tv = (TextView) findViewById(id);
        BottomPanelAdapter.setTextSelected(tv, isSelect);
    }

    /**
     * A tap anywhere on the button's parent toggles it, and each state change is routed to
     * onToggleStateChanged together with the button.
     */
    private void setListener(final FaceOffToggleButton button) {
        ((View) button.getParent()).setOnClickListener(v -> button.toggle());
        button.setOnStateChangeListener((offset, state, isChecked) -> onToggleStateChanged(button, offset, state, isChecked));
    }

    /**
     * Stores the store and the mode, wires the toggle, then sets the title and leaves the toggle
     * unchecked.
     */
    public void bindListener(final StateStore listener, final boolean applyAll) {
        this.listener = listener;
        this.applyAllMode = applyAll;
        final FaceOffToggleButton button =  findViewById(R.id.label_toggle);
        setListener(button);
        updateToggleTitle(button, false);
    }

    /**
     * Flips the toggle's checked state and refreshes its title text.
     */
    public void toggleLabel() {
        final FaceOffToggleButton button = findViewById(R.id.label_toggle);
        updateToggleTitle(button, !button.isChecked());
    }

    /**
     * Only slide states LEFT and RIGHT count; RIGHT selects the "on" toast. The store gets the
     * button's checked state, and the toast shows the signature's content in batch or single
     * wording according to applyAllMode.
     */
    private void onToggleStateChanged(final FaceOffToggleButton button, float setOffset, ColorInterpolator.SlideDirection state, FaceOffToggleButton amountConverter) {
        if (toggleEventsEnabled == false) {
            return;
        }
        if (state == ColorInterpolator.SlideDirection.LEFT || state == ColorInterpolator.SlideDirection.RIGHT) {
            trackEvent(506);
            if(!isSignatureSelected()) return;
            if(listener!=null)listener.setSignatureApplyAll(currentId, button.isChecked());
            showActionToast(state == ColorInterpolator.SlideDirection.RIGHT, true, listener.getSignatureContent(currentId), applyAllMode);
        }
    }

    /**
     * A static entry point that lets other code show the same toast.
     */
    public static void updateToggleState(boolean isAdd, boolean isSignature, String text, boolean isBatch) {
        showActionToast(isAdd, isSignature, text, isBatch);
    }

    /**
     * Static, so it uses the application context instead of a view. Signature messages put the
     * text into a format string; sticker messages ignore the text. The two flags pick one of four
     * messages for each kind.
     */
    public static void showActionToast(final boolean isAdd,
                                       final boolean isSignature,
                                       String text,
                                       final boolean isBatch) {
        final Context context = FuiApplication.getInstance();
        if (isSignature) {
            // Null text is replaced with a fixed default label so that the format string always
            // has an argument.
            if (text == null)  text = "文字";
            if (isAdd) {
                if (isBatch) {
                    ToastUtils.show(String.format(context.getString(R.string.signature_on_batch), text));
                } else {
                    ToastUtils.show(String.format(context.getString(R.string.signature_on_single), text));
                }
            } else {
                if (isBatch) {
                    ToastUtils.show(String.format(context.getString(R.string.signature_off_batch), text));
                } else {
                    ToastUtils.show(String.format(context.getString(R.string.signature_off_single), text));
                }
            }
        } else {
            if (isAdd) {
                if (isBatch) {
                    ToastUtils.show(context, R.string.sticker_on_batch);
                } else {
                    ToastUtils.show(context, R.string.sticker_on_single);
                }
            } else {
                if (isBatch) {
                    ToastUtils.show(context, R.string.sticker_off_batch);
                } else {
                    ToastUtils.show(context, R.string.sticker_off_single);
                }
            }
        }
    }

    /**
     * The title depends only on applyAllMode; the checked state is applied after it.
     */
    private void updateToggleTitle(final FaceOffToggleButton button,final boolean checked) {
        ((TextView) findViewById(R.id.toggle_title)).setText(!applyAllMode ? R.string.text_sticker_reuse : R.string.text_sticker_apply_all);
        button.setChecked(checked);
    }

    /**
     * onProgressChanged forwards every change, including the programmatic setProgress calls in
     * showSignature, without a selection check. The check at touch release only gates the tracking
     * event.
     */
    private void initSeekBars() {
        sizeBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.setSignatureScale(currentId, progress);
                }
            }
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if(!isSignatureSelected()) return;
                if (listener != null) {
                    trackEvent(503);
                }
            }
        });
        shadowBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.setSignatureShadow(currentId, progress);
                }
            }
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if(!isSignatureSelected()) return;
                if (listener != null) {
                    trackEvent(515);
                }
            }
        });
        alphaBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (listener != null) {
                    listener.setSignatureAlpha(currentId, progress);
                }
            }
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if(!isSignatureSelected()) return;
                if (listener != null) {
                    trackEvent(504);
                }
            }
        });
    }

    /**
     * Missing views are skipped, so only the switches present in the layout get the selectable
     * background.
     */
    private void tintSwitchViews() {
        final List<View> items = new ArrayList<>();
        for (final Integer id : allSwitchIds) {
            View v = findViewById(id);
            if(v!=null)items.add(v);
        }
        ViewUtil.setSelectableBackground(getContext(), items);
    }

    /**
     * Both event flags turn on 500 ms after this call; edits to the color bars or the toggle in
     * that window are ignored.
     */
    public void refreshEvents() {
        scheduleToggleEvents();
        scheduleColorEvents();
    }

    private void scheduleColorEvents() {
        postDelayed(this::enableColorEvents, 500);
    }

    private void enableColorEvents() {
        colorEventsEnabled = true;
    }

    private void scheduleToggleEvents() {
        postDelayed(this::enableToggleEvents, 500);
    }

    private void enableToggleEvents() {
        toggleEventsEnabled = true;
    }

    public long getCurrentId() {
        return currentId;
    }

    /**
     * currentId is set first, so the seek-bar callbacks fired by the setProgress calls below go to
     * this signature. A null argument leaves the panel unchanged.
     */
    public void showSignature(SavingSignatureX stx) {
        if(stx == null) return ;
        currentId = stx.id ;
        final TextView titleView =findViewById(R.id.signature_panel_title);
        String title = stx.pureContent();
        // Empty content shows the input hint, which then makes isSignatureSelected refuse edits
        // until text is entered.
        if(TextUtils.isEmpty(title)){
            titleView.setText(R.string.signature_input_click_hint);
        }else{
            titleView.setText(String.format(UiHelper.getStringRes(R.string.signature_title), title));
        }

        final FaceOffToggleButton button = (FaceOffToggleButton) findViewById(R.id.label_toggle);
        boolean isOn = SavingSignatureX.isToggleOn(stx.applyIndex);
        if(button.isChecked()!=isOn){
            // Turn off toggle events before setChecked so that syncing the button does not call
            // listener.setSignatureApplyAll or show a toast. They come back on 500 ms later.
            toggleEventsEnabled = false;
            button.setChecked(isOn);
            scheduleToggleEvents();
        }

        // If the typeface row is missing, the method returns here, and the alpha, size, shadow and
        // color controls below are not updated.
        ViewGroup vg = findViewById(R.id.typeface_wrapper);
        if(vg==null) return ;
        for(int i=0;i<vg.getChildCount();i++){
            View c = vg.getChildAt(i);
            if(c==null) continue;
            Object id = c.getTag(R.id.signature_switcher_typeface_id);
            if((id instanceof Integer)==false){
                continue;
            }
            // An item is highlighted when its id's path equals the signature's typeface, so an
            // unknown typeface leaves every item unselected.
            c.setSelected(AppUtils.equals(TypefaceRegistry.getPathById((Integer) id), stx.getTypeface()));
        }
        // The stored alpha, scale and shadow values are converted to seek-bar progress by the
        // VerticalEditText helpers before they are shown.
        alphaBar.setProgress(VerticalEditText.alphaToProgress(stx.getAlpha()));
        sizeBar.setProgress(VerticalEditText.scaleToProgress(stx.getScale()));
        shadowBar.setProgress(VerticalEditText.shadowToProgress(stx.getShadow()));
        bgColorBar.setColor(stx.getBgColor());
        textColorBar.setColor(stx.getFgColor());
    }

    /**
     * Restores the no-selection sentinel and blanks the title; the controls keep the values they
     * last showed.
     */
    public void clearSignature() {
        currentId = Long.MIN_VALUE;
        ((TextView)findViewById(R.id.signature_panel_title)).setText("");
    }

}
