/*
 * Staggered grid that behaves like its parent, except that an IndexOutOfBoundsException thrown
 * while children are laid out is caught and logged. The failed layout pass then ends without the
 * exception reaching the caller.
 */
package com.privetra.fui.browse.gallery.flow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.privetra.track.Logger;

public class CatcherStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    /**
     * Constructor used when the manager is created from XML attributes.
     */
    public CatcherStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Programmatic constructor; FlowController calls it with 2 or 3 spans and vertical
     * orientation.
     */
    public CatcherStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * Laying out the children sometimes throws an IndexOutOfBoundsException;
     * it is logged and otherwise ignored.
     **/
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("FuiApp", e, "");
        }
    }
}
