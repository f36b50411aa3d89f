package com.privetra.common.widget.fab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;

/**
 * Dims the screen behind an open ActionMenu. A tap on the dimmed area is emitted as true, so the
 * owner can close the menu.
 */
public class MenuBackground {

    private static final int DIM = 0x99000000;
    private static final long FADE_MS = 200;

    private View dim;

    /**
     * Opening (closing false) lays the dim layer under the menu and emits true on each tap on it;
     * closing fades the layer out and completes at once.
     */
    public Observable<Boolean> toggle(Context context, ViewGroup container, boolean closing) {
        if (closing) {
            hide(container);
            return Observable.empty();
        }
        return Observable.create(emitter -> {
            if (dim == null) {
                dim = new View(context);
                dim.setBackgroundColor(DIM);
                dim.setAlpha(0f);
                // Above the page, below the menu's button and items.
                int index = 0;
                while (index < container.getChildCount()
                        && !(container.getChildAt(index) instanceof ActionButton)
                        && !(container.getChildAt(index) instanceof ItemButton)) {
                    index++;
                }
                container.addView(dim, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dim.setOnClickListener(v -> emitter.onNext(true));
            dim.animate().alpha(1f).setDuration(FADE_MS).start();
        });
    }

    /**
     * An item was chosen: the layer fades out with the menu.
     */
    public void onItemPressed(ViewGroup container) {
        hide(container);
    }

    private void hide(ViewGroup container) {
        final View layer = dim;
        if (layer == null) {
            return;
        }
        dim = null;
        layer.setOnClickListener(null);
        layer.animate().alpha(0f).setDuration(FADE_MS).withEndAction(() -> container.removeView(layer)).start();
    }
}
