package com.privetra.fui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.net.entity.coupon.CouponC;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Small popups anchored at a point of the window. The Observable ones emit the user's choice once
 * and complete; dismissing without a choice only completes.
 */
public class PopupHelper {

    /** Colours of the hint bubbles, picked by colorIndex. */
    private static final int[] HINT_COLORS = {0xEE3F51B5, 0xEE009688, 0xEEE91E63, 0xEEFF9800};

    /**
     * A text bubble at (x, y) of anchor's window that closes itself after duration ms. Null when the
     * activity is finishing.
     */
    public static PopupWindow showHint(Activity activity, View anchor, long duration, int stringId,
                                       int colorIndex, int x, int y) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        TextView text = textView(activity, activity.getString(stringId));
        text.setBackgroundColor(HINT_COLORS[Math.floorMod(colorIndex, HINT_COLORS.length)]);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(false);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        anchor.postDelayed(() -> dismiss(popup), duration);
        return popup;
    }

    /** A one-item "delete" menu at (x, y); emits true when it is tapped. */
    public static Observable<Boolean> show(Activity activity, View anchor, int x, int y) {
        return Observable.create(emitter -> {
            PopupWindow popup = menu(activity, emitter, new int[]{R.string.popup_delete}, new boolean[]{true});
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        });
    }

    /** Offers the coupons: emits true to use them now, false to keep them for later. */
    public static Observable<Boolean> show(Activity activity, List<CouponC> coupons) {
        return Observable.create(emitter -> {
            StringBuilder text = new StringBuilder();
            for (CouponC coupon : coupons) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(coupon.content != null ? coupon.content : String.valueOf(coupon.money));
            }
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.popup_coupon_title)
                    .setMessage(text)
                    .setPositiveButton(R.string.popup_coupon_use, (d, w) -> emit(emitter, true))
                    .setNegativeButton(R.string.popup_coupon_later, (d, w) -> emit(emitter, false))
                    .create();
            dialog.setOnDismissListener(d -> emitter.onComplete());
            dialog.show();
        });
    }

    /**
     * The menu of a custom colour item at (x, y) of parent: "keep" (true) when canKeep, and "edit"
     * (false). width is the item's width; the menu is placed at its centre.
     */
    public static Observable<Boolean> showEditMenu(Activity activity, View parent, int x, int y,
                                                   boolean canKeep, int width) {
        return Observable.create(emitter -> {
            PopupWindow popup = canKeep
                    ? menu(activity, emitter, new int[]{R.string.popup_keep, R.string.popup_edit}, new boolean[]{true, false})
                    : menu(activity, emitter, new int[]{R.string.popup_edit}, new boolean[]{false});
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, x + width / 2, y);
        });
    }

    private static PopupWindow menu(Activity activity, ObservableEmitter<Boolean> emitter, int[] labels,
                                    boolean[] values) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xEE212121);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        for (int i = 0; i < labels.length; i++) {
            final boolean value = values[i];
            TextView item = textView(activity, activity.getString(labels[i]));
            item.setOnClickListener(v -> {
                emit(emitter, value);
                dismiss(popup);
            });
            layout.addView(item);
        }
        popup.setOnDismissListener(emitter::onComplete);
        return popup;
    }

    private static void emit(ObservableEmitter<Boolean> emitter, boolean value) {
        if (!emitter.isDisposed()) {
            emitter.onNext(value);
            emitter.onComplete();
        }
    }

    private static TextView textView(Activity activity, String text) {
        TextView view = new TextView(activity);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextColor(0xFFFFFFFF);
        view.setText(text);
        return view;
    }

    private static void dismiss(PopupWindow popup) {
        try {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
            // the window went away with its activity
        }
    }
}
