/*
 * Spaces items in a grid or staggered grid RecyclerView and paints the gaps in one colour.
 * getItemOffsets splits the horizontal spacing across columns and adds vertical spacing below
 * rows. onDrawOver then fills the same gaps with a ColorDrawable, first under items and then to
 * their right. Both passes rely on getSpanCount and the last-row check, and instances come only
 * from the Builder.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpacing;
    private boolean includeEdge;
    private Drawable divider;
    private int horizontalSpacing;

    private GridSpacingDecoration(int verticalSpacing, int spacing, int color,
                                  boolean includeEdge) {
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = spacing;
        this.divider = new ColorDrawable(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);

            // Each item gets a strip below it, except in the last row when includeEdge is false.
            // The row check uses the adapter position and the adapter item count.
            if (isLastRowInView(parent, parent.getChildAdapterPosition(view), spanCount,
                    parent.getAdapter().getItemCount())
                    && !includeEdge) {
                continue;
            }

            // Margins are added so the strip spans the whole cell and starts just under the bottom
            // margin, matching the bottom offset from getItemOffsets.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = view.getLeft() - layoutParams.leftMargin;
            int right = view.getRight() + layoutParams.rightMargin;
            int top = view.getBottom() + layoutParams.bottomMargin;
            int bottom = top + verticalSpacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);

            // The item that ends each row gets no strip to its right: with spanCount 3, layout
            // positions 2, 5 and 8 are skipped because (position + 1) % 3 is 0.
            if ((parent.getChildViewHolder(view).getLayoutPosition() + 1) % spanCount != 0)  {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int top = view.getTop() - layoutParams.topMargin;
                // The strip also runs through the vertical gap under the item, so horizontal and
                // vertical strips meet without a hole at the crossing.
                int bottom = view.getBottom() + layoutParams.bottomMargin + verticalSpacing;
                int left = view.getRight() + layoutParams.rightMargin;
                int right = left + horizontalSpacing;
                // For the last attached child the width drops to zero, so nothing is painted after
                // it.
                if (i == childCount - 1) {
                    right -= horizontalSpacing;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        // A negative value means the view has no bound adapter position, and outRect is left as it
        // was passed in.
        if (adapterPosition < 0) {
            return;
        }

        // Grid columns come from position modulo spanCount; staggered grids override this with
        // each item's own span index.
        int column = adapterPosition % spanCount;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // Left and right are shared so every column loses the same width. With spacing 30 and 3
        // columns, columns 0, 1 and 2 get left 0, 10, 20 and right 20, 10, 0. Each inner gap is
        // then 20 + 10 = 30, and the outer edges get none.
        outRect.set(
                column * horizontalSpacing / spanCount, // left
                0,
                horizontalSpacing - (column + 1) * horizontalSpacing / spanCount, // right
                isLastRowInView(parent, adapterPosition, spanCount, childCount) ? (includeEdge ? verticalSpacing : 0) : verticalSpacing // bottom
        );
    }

    /**
     * Returns -1 for any layout manager other than GridLayoutManager or
     * StaggeredGridLayoutManager.
     */
    private int getSpanCount(RecyclerView parent) {
        // Column count
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * Vertical grids use the row arithmetic of isInLastRow. A horizontal staggered grid counts an
     * item as last when it closes a group of spanCount. Any other manager reports false.
     */
    private boolean isLastRowInView(RecyclerView parent, int position, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return isInLastRow(position, spanCount, childCount);
        }

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                return isInLastRow(position, spanCount, childCount);
            } else {
                if ((position + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks the final partial row if there is one, otherwise the last full row. With 7 items and 3
     * columns the remainder is 1, so only position 6 qualifies; with 6 items, positions 3 to 5 do.
     */
    private boolean isInLastRow(int position, int spanCount, int childCount) {
        int remainder = childCount % spanCount;
        if (remainder == 0) {
            if ((position) >= childCount - spanCount) return true;
        } else {
            if ((position) >= childCount - remainder) return true;
        }

        return false;
    }

    public static class Builder {
        private final Resources resources;
        private int horizontalSpacing;
        private int verticalSpacing;
        private int color;
        private boolean includeEdge;
        private Context context;

        /**
         * Edges are included by default, and both spacings stay 0 until set.
         */
        public Builder(Context context) {
            this.context = context;
            resources = context.getResources();
            includeEdge = true;
            color = -1;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the argument is
         * taken as pixels and truncated to int.
         */
        public Builder setHorizontalSpacing(float verticalSpacing) {
            this.horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    verticalSpacing, resources.getDisplayMetrics());
            return this;
        }

        public Builder setVerticalSpacing(float horizontalSpacing) {
            this.verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    horizontalSpacing, resources.getDisplayMetrics());
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(verticalSpacing, horizontalSpacing, this.color, this.includeEdge);
        }
    }
}
