/*
 * Hosts the official stamp editor, linking a CustomStampViewOfficial to two text fields, animal
 * icon pickers and color pickers. The pickers exist as fixed views in the layout and, once
 * setJumpOn(true) has been called, as generated copies in a PhysicsLayout driven by a
 * PhysicsController. onClick maps either kind of picker to an icon number or a stamp color. Text
 * edits flow through watchers added in init, so bindStamp's restored text reaches the view the
 * same way typed text does. exportStamp renders, saves, animates and uploads the stamp, then emits
 * a StampRecord, and each click reports the clicked view's id to the optional Callback.
 */
package com.privetra.stamp.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.RandomUtil;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorFilters;
import com.privetra.saving.SavingStampX;
import com.privetra.stamp.R;
import com.privetra.stamp.StampFileHelper;
import com.privetra.stamp.edit.entity.StampRecord;
import com.privetra.w.physics.PhysicsController;
import com.privetra.w.physics.PhysicsLayout;
import com.privetra.w.round.RoundButton;

import java.io.File;

public class StampEditorOfficial extends RelativeLayout implements View.OnClickListener {
    /**
     * Given to every color button in the physics layout; onClick recognizes it and tells those
     * buttons apart by their background color.
     */
    private final int roundButtonId = 123456789;
    private final int[] animalIds = {
            R.id.dog, R.id.heart, R.id.crow, R.id.panda, R.id.deer,
            R.id.cat, R.id.owl, R.id.bird, R.id.frog, R.id.pig
    };

    private final int[] colorIds = {R.id.c_blue, R.id.c_red, R.id.c_yellow, R.id.c_purple};
    /**
     * Background colors for the generated physics buttons, one button per entry.
     */
    private final int[] stampColors = {
            R.color.stamp_red, R.color.stamp_yellow, R.color.stamp_blue, R.color.stamp_purple
    };

    public StampEditorOfficial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private CustomStampViewOfficial stampView;
    private EditText mainText;
    private EditText subText;
    private PhysicsController physics;

    private void init(Context context) {
        setWillNotDraw(false);
        inflate(context, R.layout.stamp_editor_official, this);

        stampView = findViewById(R.id.custom_stamp_view);
        stampView.setTag(R.id.track_ignore_tag, true);
        setClickListener(animalIds);
        setClickListener(colorIds);
        // Only the animal icons are tinted; the color buttons keep their own colors.
        tintIcons(animalIds);

        mainText = findViewById(R.id.input_main);
        mainText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Every edit goes to the view as typed, with no filtering.
                stampView.setTextMain(str);
            }
        });

        subText = findViewById(R.id.input_sub1);
        subText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                stampView.setTextSub(str);
            }
        });

        // Tapping the stamp both stops any moving pickers and closes the keyboard.
        stampView.setOnClickListener(this::hideKeyboardAndStop);
    }

    private void hideKeyboardAndStop(View v) {
        if (physics != null) physics.halt();
        AppUtils.hideKeyboard(getContext(), this);
    }

    public void setJumpOn(boolean on) {
        PhysicsLayout physicsLayout = findViewById(R.id.physic);
        // Turning on hides the static pickers and adds copies to the physics layout. Each call
        // with true after the first reuses the controller and views made by the first. A call
        // with false hides the layout and shows the static pickers again.
        if (on) {
            setViewsVisibility(GONE, animalIds);
            setViewsVisibility(GONE, colorIds);
            physicsLayout.setVisibility(VISIBLE);
            // These settings are applied on every call with true, including calls that reuse the
            // existing controller.
            physicsLayout.withGravity(23).withFriction(0.19f).setRestitution(0.6f);
            if (physics == null) {
                physics = new PhysicsController(physicsLayout);
                addAnimalViews(physicsLayout);
                addColorViews(physicsLayout);
            }
        } else {
            physicsLayout.setVisibility(GONE);
            setViewsVisibility(VISIBLE, animalIds);
            setViewsVisibility(VISIBLE, colorIds);
        }
    }

    private void tintIcons(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            // Ids that are missing or not ImageViews are skipped.
            if (view != null && view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                int color = Color.BLACK;
                ColorFilters.tintImageView(iv, color);
            }
        }
    }

    private void setClickListener(int... ids) {
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) v.setOnClickListener(this);
        }
    }

    private void setViewsVisibility(int visibility, int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) view.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.shape) {
            stampView.toggleExpansion();
        } else if (id == R.id.dog || id == 9) {
            applyShape(9);
        } else if (id == R.id.heart || id == 10) {
            applyShape(10);
        } else if (id == R.id.crow || id == 7) {
            applyShape(7);
        } else if (id == R.id.c_yellow || id == R.id.c_red || id == R.id.c_purple || id == R.id.c_blue) {
            RoundButton roundButton = (RoundButton) v;
            int color = roundButton.getBgColor();
            stampView.setStampColor(color);
        } else if (id == roundButtonId) {
            RoundButton button = (RoundButton) v;
            int c = button.getBgColor();
            stampView.setStampColor(c);
        } else if (id == R.id.panda || id == 1) {
            applyShape(1);
        } else if (id == R.id.bird || id == 2) {
            applyShape(2);
        } else if (id == R.id.frog || id == 3) {
            applyShape(3);
        } else if (id == R.id.owl || id == 4) {
            applyShape(4);
        } else if (id == R.id.deer || id == 6) {
            applyShape(6);
        } else if (id == R.id.pig || id == 5) {
            applyShape(5);
        } else if (id == R.id.cat || id == 8) {
            applyShape(8);
        }
        // Sent for every click, including ids that matched no branch.
        notifyCallback(v, String.valueOf(v.getId()));
    }

    private void applyShape(int dog) {
        stampView.setIconId(dog);
        // Picking an icon also halts the physics pickers once they exist.
        if (physics != null) physics.halt();
    }

    public boolean hasMainText() {
        return stampView.hasMainText();
    }

    public Observable<StampRecord> exportStamp(final int bgColor) {
        return Observable.create((ObservableOnSubscribe<StampRecord>) emitter -> doExport(bgColor, emitter));
    }

    private void doExport(final int bgColor, ObservableEmitter<StampRecord> emitter) {
        Bitmap bitmap = stampView.renderToBitmap(bgColor);
        // Without a bitmap nothing is saved and the emitter completes with no stamp.
        if (bitmap == null) {
            // Runs synchronously inside subscribe, so the caller sees completion with no onNext.
            emitter.onComplete();
            return;
        }
        File file = StampFileHelper.saveBitmap(bitmap);
        // The animation gets the result of copyBitmap, while the record keeps the bitmap that was
        // saved.
        Bitmap copy = BitmapUtils.copyBitmap(bitmap);
        stampView.animateFrom(copy, shouldDraw ->
                finishExport(bitmap, file, bgColor, emitter, shouldDraw));
    }

    private void finishExport(Bitmap bitmap, File file, int bgColor,
                              ObservableEmitter<StampRecord> emitter,
                              boolean shouldDraw) {
        StampRecord stamp = new StampRecord(bitmap, file);

        SavingStampX savingStamp = stampView.getStampData();
        // Stores the chosen background color with the stamp data before uploading it and attaching
        // it to the record.
        savingStamp.setStamp_bg_color(bgColor);
        savingStamp.upload(stampView.getContext());
        stamp.setSavedStamp(savingStamp);
        emitter.onNext(stamp);
    }

    public void requestTextFocus() {
        {
            // Focus is requested only while the editor is attached and visible.
            if (!isAttachedToWindow()) return;
            if (getVisibility() != VISIBLE) return;
            View textView = this.findViewById(R.id.input_main);
            textView.requestFocus();
        }
    }

    public interface Callback {
        void onSelected(String value);
    }

    private Callback callback;

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    public void pausePhysics() {
        // These four controls do nothing until setJumpOn(true) has created the controller.
        if (physics != null) physics.pause();
    }

    public void startPhysics() {
        if (physics != null) physics.start();
    }

    public void stopPhysics() {
        if (physics != null) physics.stop();
    }

    public void clearPhysics() {
        if (physics != null) physics.clear();
    }

    public void bindStamp(SavingStampX savingStamp) {
        // A null stamp leaves the editor unchanged.
        if (savingStamp == null) return;
        stampView.setStampData(savingStamp);

        String mainText = savingStamp.getStamp_text();
        // This runs the main text watcher, so the view gets the restored text through setTextMain
        // after setStampData.
        this.mainText.setText(mainText);
        ViewUtil.setCursorAtText(this.mainText, mainText);

        String sub = savingStamp.getStamp_text_sub();
        // Runs the sub text watcher in the same way.
        subText.setText(sub);
    }

    private void notifyCallback(View v, String value) {
        if (callback != null) callback.onSelected(value);
    }

    private void addAnimalViews(PhysicsLayout physicsLayout) {
        // These numbers are both the views' ids and the icon numbers passed to StampHelper,
        // matching the numeric branches in onClick.
        int[] stampIds = new int[]{2, 8, 7, 6, 9, 3, 10, 4, 1, 5};
        for (int id : stampIds) {
            ImageView image = new ImageView(physicsLayout.getContext());
            image.setImageResource(StampHelper.getStampDrawable(id));
            image.setId(id);
            image.setBackgroundResource(R.drawable.item_press_ripple);
            image.setOnClickListener(this::onClick);
            // Width is a random 36 to 45 dp, and the height equals it.
            int width = 36 + RandomUtil.random.nextInt(10);
            width = DisplayUtil.dpToPx(width);
            int height = width;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // Random left offset in pixels within the screen; nextInt needs a positive bound, so
            // the screen must be wider than the view.
            params.leftMargin = RandomUtil.random.nextInt(DisplayUtil.screenWidth - width);
            // Tagged with physic_layout_circle_tag set to true before the view is added to the
            // layout.
            image.setTag(R.id.physic_layout_circle_tag, true);
            physicsLayout.addView(image, params);
        }
    }

    private void addColorViews(PhysicsLayout physicsLayout) {
        for (int stampResId : stampColors) {
            RoundButton bt = new RoundButton(physicsLayout.getContext());
            bt.setBg(stampResId);
            // Every color button gets the same id, so onClick reads the color from the button
            // rather than from its id.
            bt.setId(roundButtonId);
            bt.setOnClickListener(this::onClick);
            // Fixed 30 dp square; only the left offset is random.
            int width = 30;
            width = DisplayUtil.dpToPx(width);
            int height = width;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = RandomUtil.random.nextInt(DisplayUtil.screenWidth - width);
            bt.setTag(R.id.physic_layout_circle_tag, true);
            physicsLayout.addView(bt, params);
        }
    }
}
