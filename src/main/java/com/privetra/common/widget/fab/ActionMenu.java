package com.privetra.common.widget.fab;

import android.animation.Animator;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetra.common.widget2.AnimatorEndListener;

/**
 * Items that fan out on an arc around an ActionButton when it is clicked, and fold back when it is
 * clicked again or an item is chosen. Angles are in degrees, clockwise from the right (270 is up).
 */
public class ActionMenu {

    private static final long DURATION = 250;

    private final SparseArray<ItemButton> items;
    private final ActionButton button;
    private final ActionMenuListener listener;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    private boolean open;
    private boolean animating;

    private ActionMenu(Builder builder) {
        this.items = builder.items;
        this.button = builder.button;
        this.listener = builder.listener;
        this.startAngle = builder.startAngle;
        this.endAngle = builder.endAngle;
        this.radius = (int) (100 * builder.context.getResources().getDisplayMetrics().density);
        button.setOnClickListener(v -> toggle());
        for (int i = 0; i < items.size(); i++) {
            final int id = items.keyAt(i);
            ItemButton item = items.valueAt(i);
            item.setOnClickListener(v -> onItemClick(id));
            item.setOnLongClickListener(v -> {
                notifyItem(ActionItemIds.longClick(id));
                return true;
            });
        }
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The button the menu hangs on.
     */
    public View getView() {
        return button;
    }

    private void toggle() {
        if (open) {
            close(true);
        } else {
            open();
        }
    }

    private void onItemClick(int id) {
        notifyItem(id);
        close(true);
    }

    private void notifyItem(int id) {
        if (listener != null) {
            listener.onItemEvent(id);
        }
    }

    private void open() {
        if (animating || (listener != null && listener.onPreOpen())) {
            return;
        }
        ViewGroup content = button.getActivityContentView();
        int[] contentOrigin = new int[2];
        content.getLocationInWindow(contentOrigin);
        int[] buttonOrigin = new int[2];
        button.getLocationInWindow(buttonOrigin);
        float centerX = buttonOrigin[0] - contentOrigin[0] + button.getWidth() / 2f;
        float centerY = buttonOrigin[1] - contentOrigin[1] + button.getHeight() / 2f;
        int count = items.size();
        open = true;
        for (int i = 0; i < count; i++) {
            ItemButton item = items.valueAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item.getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.leftMargin = (int) (centerX - lp.width / 2f);
            lp.topMargin = (int) (centerY - lp.height / 2f);
            if (item.getParent() == null) {
                content.addView(item, lp);
            }
            double angle = Math.toRadians(count == 1 ? startAngle
                    : startAngle + (endAngle - startAngle) * i / (double) (count - 1));
            item.setAlpha(0f);
            item.animate().translationX((float) (radius * Math.cos(angle)))
                    .translationY((float) (radius * Math.sin(angle))).alpha(1f).setDuration(DURATION)
                    .setListener(null).start();
        }
        button.bringToFront();
        if (listener != null) {
            listener.onMenuToggled(this, false);
        }
    }

    /**
     * Folds the items back into the button, animated or at once; a closed menu stays as it is.
     */
    public void close(boolean animated) {
        if (!open) {
            return;
        }
        open = false;
        if (listener != null) {
            listener.onMenuToggled(this, true);
        }
        if (!animated) {
            for (int i = 0; i < items.size(); i++) {
                removeItem(items.valueAt(i));
            }
            notifyItem(0);
            return;
        }
        animating = true;
        for (int i = 0; i < items.size(); i++) {
            final ItemButton item = items.valueAt(i);
            final boolean last = i == items.size() - 1;
            item.animate().translationX(0).translationY(0).alpha(0f).setDuration(DURATION)
                    .setListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            item.animate().setListener(null);
                            removeItem(item);
                            if (last) {
                                animating = false;
                                notifyItem(0);
                            }
                        }
                    }).start();
        }
    }

    private static void removeItem(ItemButton item) {
        if (item.getParent() != null) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
    }

    public static class Builder {
        private final Context context;
        private final SparseArray<ItemButton> items = new SparseArray<>();
        private ActionButton button;
        private ActionMenuListener listener;
        private int startAngle = 180;
        private int endAngle = 270;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(int id, ItemButton item) {
            items.put(id, item);
            return this;
        }

        public Builder attachTo(ActionButton button) {
            this.button = button;
            return this;
        }

        public Builder setStateListener(ActionMenuListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public ActionMenu build() {
            return new ActionMenu(this);
        }
    }
}
