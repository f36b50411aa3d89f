// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (uk.co.deanwild.materialshowcaseview),
// which no registry here serves. Shows one tip after another over the activity: a mask over the
// screen, a frame around the target view and the showcase_content text with a dismiss button.
// A sequence id that has run to its end once is not shown again.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privetra.showcase.R;

import java.util.ArrayDeque;
import java.util.Deque;

public class MaterialShowcaseSequence {
    private static final String PREFS = "material_showcaseview_prefs";

    private final Activity activity;
    private final String sequenceId;
    private final Deque<Item> items = new ArrayDeque<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        items.add(new Item(target, content, dismissText));
        return this;
    }

    public void start() {
        if (prefs().getBoolean(sequenceId, false)) {
            return;
        }
        showNext();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void showNext() {
        Item item = items.poll();
        if (item == null) {
            prefs().edit().putBoolean(sequenceId, true).apply();
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(() -> show(decor, item), config.delay);
    }

    private void show(ViewGroup decor, Item item) {
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(config.maskColor);
        overlay.setClickable(true);

        Rect bounds = new Rect();
        item.target.getGlobalVisibleRect(bounds);
        Rect decorBounds = new Rect();
        decor.getGlobalVisibleRect(decorBounds);
        bounds.offset(-decorBounds.left, -decorBounds.top);
        View frame = new View(activity);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(4, config.contentTextColor);
        frame.setBackground(outline);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
        frameParams.leftMargin = bounds.left;
        frameParams.topMargin = bounds.top;
        overlay.addView(frame, frameParams);

        View content = LayoutInflater.from(activity).inflate(R.layout.showcase_content, overlay, false);
        TextView contentText = content.findViewById(R.id.tv_content);
        TextView dismiss = content.findViewById(R.id.tv_dismiss);
        contentText.setText(item.content);
        contentText.setTextColor(config.contentTextColor);
        dismiss.setText(item.dismissText);
        dismiss.setTextColor(config.contentTextColor);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text goes into the larger free space, above or below the target.
        contentParams.topMargin = bounds.top > decor.getHeight() - bounds.bottom ? 0 : bounds.bottom;
        if (bounds.top > decor.getHeight() - bounds.bottom) {
            contentParams.height = bounds.top;
        }
        overlay.addView(content, contentParams);

        if (!config.renderOverNavigationBar) {
            overlay.setFitsSystemWindows(true);
        }
        View.OnClickListener close = v -> dismiss(decor, overlay);
        dismiss.setOnClickListener(close);
        if (config.dismissOnTouch) {
            overlay.setOnClickListener(close);
        }
        if (config.targetTouchable) {
            frame.setOnClickListener(v -> {
                dismiss(decor, overlay);
                item.target.performClick();
            });
        }
        overlay.setAlpha(0f);
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.animate().alpha(1f).setDuration(config.fadeDuration).start();
    }

    private void dismiss(ViewGroup decor, View overlay) {
        decor.removeView(overlay);
        showNext();
    }

    private static class Item {
        final View target;
        final String content;
        final String dismissText;

        Item(View target, String content, String dismissText) {
            this.target = target;
            this.content = content;
            this.dismissText = dismissText;
        }
    }
}
