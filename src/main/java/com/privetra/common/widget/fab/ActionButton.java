package com.privetra.common.widget.fab;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetra.common.graphics.Size;

/**
 * The round button that opens an ActionMenu. It is added to the activity's content view at one of
 * eight positions around the edge (1 top centre, then clockwise to 8 top left).
 */
public class ActionButton extends FrameLayout {

    private ActionButton(Context context) {
        super(context);
    }

    public ViewGroup getActivityContentView() {
        return ((Activity) getContext()).findViewById(android.R.id.content);
    }

    static int gravityOf(int position) {
        switch (position) {
            case 1:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.TOP | Gravity.END;
            case 3:
                return Gravity.CENTER_VERTICAL | Gravity.END;
            case 5:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case 6:
                return Gravity.BOTTOM | Gravity.START;
            case 7:
                return Gravity.CENTER_VERTICAL | Gravity.START;
            case 8:
                return Gravity.TOP | Gravity.START;
            default:
                return Gravity.BOTTOM | Gravity.END;
        }
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private FrameLayout.LayoutParams params;
        private int position = 4;
        private Size margin;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams params) {
            this.contentView = contentView;
            this.params = params;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * Width is the gap to the side edge, height the gap to the top or bottom edge.
         */
        public Builder setMargin(Size margin) {
            this.margin = margin;
            return this;
        }

        public ActionButton build() {
            ActionButton button = new ActionButton(context);
            button.setClickable(true);
            button.addView(contentView, params);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height,
                    gravityOf(position));
            if (margin != null) {
                lp.setMargins(margin.getWidth(), margin.getHeight(), margin.getWidth(), margin.getHeight());
            }
            button.getActivityContentView().addView(button, lp);
            return button;
        }
    }
}
