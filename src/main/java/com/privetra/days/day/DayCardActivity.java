/*
 * Hosts a full-screen editor for one day card at a time, taken from an EntityRing passed in the
 * launch intent, and returns the ring plus the committed entries as the activity result. DayView
 * always receives a clone of the current ring entry. commitEntity copies the clone's editable
 * fields back and records the entry by id, while revertEntity leaves the ring entry untouched.
 * Paging, close or back first compares clone and original; if they differ, a save/discard dialog
 * appears and its dismissal continues the pending action. The card can also be rendered to a JPEG
 * on a background runner and then saved or shared, and colour changes from DayView retint the
 * surrounding controls.
 */
package com.privetra.days.day;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privetra.concurrent.BackgroundRunner;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorFilters;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.CollectionUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.days.DayFiles;
import com.privetra.days.DayHelper;
import com.privetra.days.R;
import com.privetra.days.entity.Entity;
import com.privetra.days.entity.EntityRing;
import com.privetra.days.list.SlideBar;
import com.privetra.share.ShareIntents;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayCardActivity extends Activity implements ColorChangeListener {
    private static final String logTag = DayCardActivity.class.getSimpleName();
    /**
     * Entries committed in this session, keyed by entity id; saving the same card twice replaces
     * its entry, so each id appears once in the returned ring.
     */
    private final Map<Long, Entity> changedEntities = new HashMap<>();
    private DayView dayView;
    private View backgroundView;
    private ImageView logoView;
    private TextView creditText;

    /**
     * Set from the image-pick result; commitEntity finishes it with true and revertEntity with
     * false.
     */
    private BgAdjustDialog pendingUndo;

    /**
     * The ring's own entry for the card on screen; DayView holds a clone, and equality between the
     * two decides whether there are unsaved changes.
     */
    private Entity currentEntity;
    private EntityRing dayData;

    /**
     * Launches for a result; the caller reads the ring back under key_data_full and the committed
     * entries under key_data_changed.
     */
    public static void start(Activity context, EntityRing days, int request) {
        Intent intent = new Intent(context, DayCardActivity.class);
        intent.putExtra("key_data_full", days);
        context.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        creditText = (TextView) findViewById(R.id.by);

        View downBtn = findViewById(R.id.up);
        View upBtn = findViewById(R.id.down);
        backgroundView = findViewById(R.id.bg);
        logoView = (ImageView) findViewById(R.id.logo);

        dayView = (DayView) findViewById(R.id._card);
        TextView editTitleView = (TextView) findViewById(R.id.title);

        EntityRing days = (EntityRing) getIntent().getSerializableExtra("key_data_full");
        // A missing or empty ring means adding a new day, so a fresh ring is used and both paging
        // buttons are hidden.
        final boolean isAddMode = days == null || CollectionUtils.isEmpty(days.entities);
        editTitleView.setText(isAddMode ? R.string.add_day : R.string.edit_day);

        if (isAddMode) {
            dayData = new EntityRing();
            downBtn.setVisibility(View.GONE);
            upBtn.setVisibility(View.GONE);
        } else {
            dayData = days;
        }

        // Rewinding before next makes the first card shown the one next returns from the ring's
        // start.
        dayData.rewind();
        currentEntity = dayData.next();

        // Passing a clone keeps edits out of the ring until commitEntity copies them back.
        dayView.setEntity(currentEntity.clone(), this);

        ViewUtil.setClickListeners(this, this::onCardClicked, R.id.save_day, R.id.info, R.id.close);
        overridePendingTransition(com.privetra.activity.R.anim.slide_from_right, com.privetra.activity.R.anim.slide_to_left);
    }

    /**
     * Navigation and save/close go through handleSpecialClick, palette, info and export buttons
     * are handled here, and any other id is forwarded to DayView.
     */
    public void onCardClicked(View v) {
        if (v == null) {
            return;
        }
        if (handleSpecialClick(v)) {
            return;
        }

        if (v.getId() == R.id.top) {
            DayHelper.trackButton(ButtonType.DCIBgB);
            // If a title edit was open, this tap only closes it and the palette stays as it was.
            if (dayView.finishTitleEdit()) {
                return;
            }
            dayView.setPalette(false);

        } else if (v.getId() == R.id.bottom) {
            DayHelper.trackButton(ButtonType.DCIBgN);
            if (dayView.finishTitleEdit()) {
                return;
            }
            dayView.setPalette(true);
            // The hint is rationed by FrequencyLimiter under its own key, so it does not appear on
            // every tap.
            if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.DaysCardColorBackHint)) {
                ToastUtils.showHint(R.string.color_back_hint);
            }
        } else if (v.getId() == R.id.replace_image) {
            DayHelper.trackButton(ButtonType.DCABg);
            showBackgroundMenu(v);

        } else if (v.getId() == R.id.info) {
            DayHelper.trackButton(ButtonType.DCMInfo);
            // Each pair links a view id on the card to the hint text shown for it, in tutorial
            // order.
            List<Pair<Integer, Integer>> steps = new ArrayList<>();
            steps.add(new Pair<>(R.id.title_bg, R.string.card_title_hint));
            steps.add(new Pair<>(R.id.category_dot_parent, R.string.card_category_hint));
            steps.add(new Pair<>(R.id.target_parent, R.string.card_target_hint));
            DayHelper.showTutorial(this, steps);

        } else if (v.getId() == R.id.save_image) {
            DayHelper.trackButton(ButtonType.DCASave);
            exportImage(this, false);

        } else if (v.getId() == R.id.share) {
            DayHelper.trackButton(ButtonType.DCAShare);
            exportImage(this, true);

        } else {
            dayView.onCardClicked(v);
        }
    }

    /**
     * Returns true when the click was a paging, close or save button and has been handled. For
     * paging, an unchanged card moves at once; otherwise the move runs from the dialog's dismiss
     * callback after the user saves or discards.
     */
    private boolean handleSpecialClick(View v) {
        if (v.getId() == R.id.up) {
            DayHelper.trackButton(ButtonType.DCALast);
            dayView.finishTitleEdit();
            if (!confirmDiscardChanges(() -> {
                showPreviousCard();
            })) {
                showPreviousCard();
            }
            return true;
        } else if (v.getId() == R.id.down) {
            DayHelper.trackButton(ButtonType.DCANext);
            dayView.finishTitleEdit();
            if (!confirmDiscardChanges(() -> {
                showNextCard();
            })) {
                showNextCard();
            }
            return true;

        } else if (v.getId() == R.id.close) {
            DayHelper.trackButton(ButtonType.DCMBack);
            checkUnsavedChanges();
            return true;

        } else if (v.getId() == R.id.save_day) {
            DayHelper.trackButton(ButtonType.DCMSave);
            // Committing first puts the current card into changedEntities before the result is
            // built.
            commitEntity();
            returnResult();
            return true;
        }
        return false;
    }

    private void showPreviousCard() {
        currentEntity = dayData.previous();
        dayView.setEntity(currentEntity.clone(), this::onColorChanged);
    }

    private void showNextCard() {
        currentEntity = dayData.next();
        dayView.setEntity(currentEntity.clone(), this::onColorChanged);
    }

    /**
     * Returns true when the save/discard dialog was shown, in which case the result is returned
     * once it is dismissed; otherwise the result is returned and the activity finished right away.
     */
    private boolean checkUnsavedChanges() {
        boolean wasDiscarding = confirmDiscardChanges(() -> {
            finishAfterSave();
        });
        if (!wasDiscarding) {
            returnResult();
        }
        return wasDiscarding;
    }

    private void finishAfterSave() {
        returnResult();
    }

    /**
     * Both setResult calls put extras on the same launch intent, so the final result carries the
     * whole ring under key_data_full and only the committed entries under key_data_changed.
     */
    private void returnResult() {
        List<Entity> changedDays = new ArrayList<>();
        for (Entity e : changedEntities.values()) {
            changedDays.add(e);
        }

        setResult(Activity.RESULT_OK, getIntent().putExtra("key_data_full", dayData));
        setResult(Activity.RESULT_OK, getIntent().putExtra("key_data_changed", new EntityRing(changedDays)));
        finish();
    }

    /**
     * Ask for save/discard if card was changed
     */
    private boolean confirmDiscardChanges(Runnable onDismissListener) {
        // Returns false with no dialog when the edited clone equals the ring entry; otherwise
        // shows the dialog and returns true.
        Entity changedEntity = dayView.getEntity();
        if (changedEntity.equals(currentEntity)) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.day_change_dialog, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // The dialog background takes the first of the edited card's background colours.
        Integer color = changedEntity.bgColors[0];
        dialogView.findViewById(R.id.dialog_bg).setBackgroundColor(color);

        dialogView.findViewById(R.id.ok).setOnClickListener(v -> {
            onSaveConfirmed(dialog, v);
        });
        dialogView.findViewById(R.id.no).setOnClickListener(v -> {
            onDiscardConfirmed(dialog, v);
        });
        // The continuation runs on dismissal, after either button has committed or reverted, so
        // paging or closing proceeds with the choice already applied.
        dialog.setOnDismissListener(dialogInterface -> {
            runOnDismiss(onDismissListener, dialogInterface);
        });

        dialog.getWindow().setWindowAnimations(R.style.DialogTheme);
        // Outside touches and back presses cannot close it, leaving the two buttons as the way
        // out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }

    private void onSaveConfirmed(AlertDialog dialog, View v) {
        commitEntity();
        dialog.dismiss();
    }

    private void onDiscardConfirmed(AlertDialog dialog, View v) {
        revertEntity();
        dialog.dismiss();
    }

    /**
     * A null continuation is allowed and simply skipped.
     */
    private static void runOnDismiss(Runnable dismissCallback, DialogInterface dialogInterface) {
        if (dismissCallback == null) {
            return;
        }
        dismissCallback.run();
    }

    /**
     * Finishes any pending background adjustment as accepted, then copies the clone's editable
     * fields into the ring entry and stores that ring entry under the clone's id, so later pages
     * and the result see the saved values.
     */
    private void commitEntity() {
        if (pendingUndo != null) {
            pendingUndo.finish(true);
        }
        dayView.cleanStaleImages();
        Entity capturedEntity = dayView.getEntity();
        currentEntity.copyChangeable(capturedEntity);
        changedEntities.put(capturedEntity.id, currentEntity);
    }

    /**
     * Finishes any pending background adjustment as rejected and passes the ring entry's
     * background to DayView's deleteStaleImages; nothing is copied back, so the ring keeps its old
     * values.
     */
    private void revertEntity() {
        if (pendingUndo != null) {
            pendingUndo.finish(false);
        }
        dayView.deleteStaleImages(currentEntity.bg);
    }

    /**
     * Without a background the picker opens directly; with one, a popup offers delete or replace.
     */
    private void showBackgroundMenu(View anchor) {
        if (!dayView.hasBackground()) {
            // This request code must match the case handled in onActivityResult.
            DayHelper.pickImage(this, 3838438);
            return;
        }
        Context themedContext = new ContextThemeWrapper(this, R.style.bg_menu);
        PopupMenu popup = new PopupMenu(themedContext, anchor);
        popup.getMenuInflater().inflate(R.menu.bg_menu, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(item -> {
            return onBackgroundMenuItem(item);
        });
    }

    private boolean onBackgroundMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.bg_delete) {
            dayView.clearBackground();

        } else if (item.getItemId() == R.id.bg_edit) {
            DayHelper.pickImage(this, 3838438);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 3838438: {
                // Only successful results reach here, so a cancelled pick leaves any earlier
                // pendingUndo in place.
                pendingUndo = dayView.onImagePicked(this, data);
            }
        }
    }

    /**
     * Export the card as a image, or share the image
     */
    private void exportImage(Context context, boolean shareAfterExport) {
        // The SlideBar stays attached as a progress indicator until onImageSaved detaches it after
        // the save completes.
        ViewGroup decorView = (ViewGroup) findViewById(R.id.progress);
        SlideBar slideBar = SlideBar.attachTo(decorView, dayView.getTitleBgColor());

        Bitmap bitmap;

        int spacing = DisplayUtil.dpToPx(5);
        int[] logoLocation = new int[2];
        logoView.getLocationInWindow(logoLocation);
        int[] creditLocation = new int[2];
        creditText.getLocationInWindow(creditLocation);

        // With the logo at window y 400, a 5dp spacing of 15 px at 3x density, and the credit line
        // at y 1500 with height 60, startY is 385 and height is 1560 - 385 = 1175: a band from
        // just above the logo to the bottom of the credit text.
        int startY = logoLocation[1] - spacing;
        int height = creditLocation[1] + creditText.getHeight() - startY;
        if (height > 0) {
            // crop to the area from the logo down to the credit line
            int width = backgroundView.getWidth();
            // RGB_565 drops alpha and uses two bytes per pixel, enough for an opaque JPEG.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas bitmapHolder = new Canvas(bitmap);
            int statusHeight = DisplayUtil.getStatusBarHeight(context);
            // Window coordinates include the status bar while the view draws from its own top;
            // with startY 385 and a 75 px status bar the shift is -310, putting window row 385 at
            // bitmap row 0 when the view's top sits at the status-bar height.
            bitmapHolder.translate(0, -startY + statusHeight);
            backgroundView.draw(bitmapHolder);
        } else {
            // capture the whole card view
            bitmap = ViewCapture.captureScaled(dayView, 1f);
        }

        // The key is read before the background work starts and is written into the JPEG's EXIF
        // data.
        String tag = dayView.getEntity().key();
        BackgroundRunner.execute(() -> {
            return saveBitmap(context, bitmap, tag);
        }, savedFile -> {
            onImageSaved(decorView, slideBar, shareAfterExport, context, savedFile);
        });
    }

    /**
     * Runs on the background runner: writes a medium-quality JPEG to a new photo file, requests a
     * media scan, tags it, then recycles the bitmap, so the bitmap must not be used elsewhere once
     * export starts.
     */
    private File saveBitmap(Context context, Bitmap bitmap, String tag) {
        File imageFile = DayFiles.newPhotoFile(context);
        BitmapSaver.saveMediumQuality(imageFile, Bitmap.CompressFormat.JPEG, bitmap);
        ActivityUtils.scanFile(context, imageFile);
        Logger.debug(logTag, "Save tag: %s", tag);
        ExifHelper.setDay(imageFile.getAbsolutePath(), tag);
        BitmapUtils.recycleAll(bitmap);
        return imageFile;
    }

    /**
     * Removes the progress bar, then either opens a share for the file URI or shows a saved toast.
     */
    private static void onImageSaved(ViewGroup decor, SlideBar slideBar, boolean shareAfterExport, Context context, File image) {
        SlideBar.detachFrom(decor, slideBar);
        if (shareAfterExport) {
            ShareIntents.shareImage(context, Uri.fromFile(image));
        } else {
            ToastUtils.showMessage(R.string.saved);
        }
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish so it applies to this activity's
        // close.
        super.finish();
        dayView.hideKeyboard();
        applyExitTransition();
    }

    @Override
    public void onBackPressed() {
        // The first back press only ends an open title edit; the next one checks for unsaved
        // changes.
        if (dayView.finishTitleEdit()) {
            return;
        }
        // When nothing changed, checkUnsavedChanges has already returned the result and finished
        // before super.onBackPressed runs.
        if (checkUnsavedChanges()) {
            return;
        }
        super.onBackPressed();
    }

    private void applyExitTransition() {
        overridePendingTransition(com.privetra.activity.R.anim.slide_from_left, com.privetra.activity.R.anim.slide_to_right);
    }

    @Override
    public void onColorChanged(int bgColor, int btnColor) {
        backgroundView.setBackgroundColor(bgColor);
        int c75 = ColorUtils.adjustHsvReversed(bgColor, 0.95f);
        int c25 = ColorUtils.adjustHsvReversed(bgColor, 0.7f);
        int c10 = ColorUtils.adjustHsvReversed(bgColor, 0.4f);

        ((TextView) findViewById(R.id.bg_save_txt)).setTextColor(c10);
        ((TextView) findViewById(R.id.bg_image_txt)).setTextColor(c10);

        setButtonTint(R.id.share, btnColor);
        setButtonTint(R.id.up, btnColor);
        setButtonTint(R.id.down, btnColor);
        setButtonTint(R.id.replace_image, c75);
        setButtonTint(R.id.save_image, c75);

        ColorFilters.tintImageView(logoView, c25);

        creditText.setTextColor(c25);
        // The shadow is a further adjustHsv of the credit's own text colour, so it follows the
        // palette.
        creditText.setShadowLayer(2, 0.5f, 0.5f, ColorUtils.adjustHsv(c25, 0.6f));
    }

    private void setButtonTint(int id, int color) {
        // Background tint lists need API 21, so older devices keep their default tint and get only
        // the ripple colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(id).setBackgroundTintList(ColorStateList.valueOf(color));
        }
        // The cast requires every id passed here to be a FloatingActionButton.
        FloatingActionButton btn = (FloatingActionButton) findViewById(id);
        btn.setRippleColor(ColorUtils.adjustHsvReversed(color, 0.4f));
    }
}
