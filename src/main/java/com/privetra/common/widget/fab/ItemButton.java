package com.privetra.common.widget.fab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One item of an ActionMenu: a frame holding the item's icon.
 */
public class ItemButton extends FrameLayout {

    private ItemButton(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private ViewGroup.LayoutParams params;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView, ViewGroup.LayoutParams params) {
            this.contentView = contentView;
            this.params = params;
            return this;
        }

        /**
         * A new item around the content view set last.
         */
        public ItemButton build() {
            ItemButton button = new ItemButton(context);
            button.setClickable(true);
            button.addView(contentView, params);
            button.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
            return button;
        }
    }
}
