/*
 * Wires the gallery's flow RecyclerView to a GalleryView. bind installs a staggered grid (2
 * columns in portrait, 3 in landscape) and a FlowAdapter over the gallery's image URIs, then
 * registers this object as the adapter's item listener. The controller records the list's scroll
 * state for the adapter and relays scroll direction to the gallery's action bar. It forwards item
 * clicks and deletions to the gallery, and fades the list out while an ImageTransition overlay
 * animates into the ViewPager. bind must come before the other methods, which use the recyclerView
 * and gallery it stores; scroll handling starts only after addScrollListener.
 */
package com.privetra.fui.browse.gallery.flow;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.bz.gallery.GalleryView;
import com.privetra.fui.bz.gallery.ImageTransition;

import java.util.ArrayList;

/**
 * Manages the {@link RecyclerView} that shows the flow of the gallery.
 */

public class FlowController implements FlowAdapter.ItemActionListener {

    private final int landscapeColumns = 3;
    private final int portraitColumns = 2;

    /**
     * Set from showOverlay until reset or clearOverlay; item clicks are ignored while it is set.
     */
    private ImageTransition overlay;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView recyclerView;
    private ViewPropertyAnimator fadeAnimator;
    private GalleryView gallery;
    /**
     * Last state from onScrollStateChanged. It is -1 until the first change; that value matches
     * none of RecyclerView's SCROLL_STATE constants, so FlowAdapter does not sync the index then.
     */
    private int scrollState = -1;

    /**
     * When isTopPosition is true, the list jumps to the gallery's current index. In either case
     * the gallery is told when the scroll offset reads zero.
     */
    public void restoreScroll(boolean isTopPosition) {
        if (isTopPosition) {
            int currentIndex = getCurrentPosition();
            recyclerView.getLayoutManager().scrollToPosition(currentIndex);
        }

        if (isAtTop()) {
            gallery.onFlowAtTop();
        }
    }

    public void reset() {
        // Opacity is restored first so a cancelled fade does not leave the list partly
        // transparent.
        recyclerView.setAlpha(1f);

        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }

        if (overlay != null) {
            overlay.cancelAnimation();
            overlay = null;
        }
    }

    /**
     * Any previous fade and overlay are cancelled first. The overlay then animates from the tapped
     * view toward the pager page at index, while the list fades to alpha 0 over
     * ScaledSizes.scaled200Fifth() milliseconds.
     */
    public void showOverlay(View view, ViewPager viewPager, int index,
                            ImageTransition.AnimationEndListener listener) {
        reset();

        overlay = createOverlay(view, viewPager, index, listener);
        fadeAnimator = recyclerView
                .animate()
                .setDuration(ScaledSizes.scaled200Fifth())
                .alpha(0f);
        fadeAnimator.start();
    }

    public void bind(Activity activity, GalleryView gallery, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gallery = gallery;

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The same count goes to the adapter, which derives its item width from it.
        int columns = ViewUtil.isPortrait(activity) ? portraitColumns : landscapeColumns;
        this.recyclerView.setLayoutManager(new CatcherStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        FlowAdapter adapter = new FlowAdapter(activity, getPaths(), columns);
        this.recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // Created but not registered here; addScrollListener and removeScrollListener attach and
        // detach it.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At offset zero the gallery is told the list is at the top. Otherwise a positive
                // dy hides the action bar, and a negative or zero dy shows it and schedules hiding
                // again.
                if (isAtTop()) {
                    gallery.onFlowAtTop();
                } else if (dy > 0) {
                    gallery.hideActionBar();
                } else {
                    gallery.showActionBar();
                    gallery.scheduleHideBars();
                }
            }
        };

        this.recyclerView.getLayoutManager().scrollToPosition(getCurrentPosition());
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Other orientation values leave the span count unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                        .setSpanCount(landscapeColumns);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                        .setSpanCount(portraitColumns);
                break;
        }
    }

    public void addScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void removeScrollListener() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private boolean isAtTop() {
        // A list that is not yet bound counts as being at the top.
        return recyclerView == null || recyclerView.computeVerticalScrollOffset() == 0;
    }

    private ArrayList<String> getPaths() {
        return gallery.getImageUris();
    }

    private int getCurrentPosition() {
        return gallery.getCurrentIndex();
    }

    public void clearOverlay() {
        overlay = null;
    }

    public boolean isOverlayShowing() {
        return overlay != null;
    }

    @Override
    public void onItemClick(View view, View imageView, int position) {
        // Clicks are dropped while an overlay is set, and also when the holder found no image
        // view.
        if (isOverlayShowing()) {
            return;
        }

        if (imageView != null) {
            gallery.onItemSelected(view, imageView, position);
        }
    }

    @Override
    public int getScrollState() {
        return scrollState;
    }

    @Override
    public boolean isSelectable() {
        return gallery.canShowBars();
    }

    @Override
    public boolean onDeleteRequested(View v, int position, String path) {
        return removeItem(path, position);
    }

    @Override
    public boolean onTemplateClick(View v, int position, String path) {
        boolean isModified = gallery.useImage(path);
        return isModified;
    }

    /**
     * A long press deletes the item the same way the delete control does.
     */
    @Override
    public boolean onItemLongClick(View v, int position, String path) {
        return removeItem(path, position);
    }

    /* Helper */
    private boolean removeItem(String path, int position) {
        // The gallery deletes first; only a true result touches the list.
        boolean result = gallery.onDelete(path);

        if (result) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter == null) {
                // With no adapter there is nothing to refresh, but the delete still reports
                // success.
                return true;
            }

            // A position inside the current count gets a single-item removal. A stale position,
            // such as -1 from NO_POSITION or 5 when 5 items remain, falls back to a full refresh.
            if (adapter.getItemCount() > 0 && (position >= 0 && position <= adapter.getItemCount() - 1)) {
                adapter.notifyItemRemoved(position);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        return result;
    }

    /**
     * The overlay works inside the pager's parent. The pager jumps to index without smooth
     * scrolling before the animation starts from the clicked view, and the end listener is
     * attached after the start.
     */
    private ImageTransition createOverlay(View view, ViewPager viewPager, int index,
                                          ImageTransition.AnimationEndListener listener) {
        View container = (View) viewPager.getParent();
        ImageTransition overlay = new ImageTransition(container, viewPager);
        viewPager.setCurrentItem(index, false);
        overlay.startAnimation(view);
        overlay.setEndListener(listener);
        return overlay;
    }

}
