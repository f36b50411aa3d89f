/*
 * Shows a palette of colors, loaded from an array resource, as a RecyclerView list of oval
 * swatches and publishes the tapped color through an Rx subject. The constructor loads the colors,
 * setConfig supplies the item size, and each ColorHolder builds its own oval background once and
 * only recolors it when bound. A click emits the holder's data to selectSubject, which callers
 * reach through getSelectSubject. The item size is applied only when a holder is created, so
 * setConfig has to run before holders are created to take effect.
 */
package com.privetra.fui.poster;

import io.reactivex.subjects.PublishSubject;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.graphics.Size;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.w.other.BaseViewHolder;

class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    /**
     * Stays null when the resource lookup returns null, which getItemCount reports as an empty
     * list.
     */
    private int[] colors;
    /**
     * Item width and height in pixels; read only in the ColorHolder constructor, never in bind.
     */
    private Size config;

    /**
     * A PublishSubject delivers only to current subscribers, so taps made before anyone subscribes
     * are dropped.
     */
    private final PublishSubject<Integer> selectSubject = PublishSubject.create();

    ColorAdapter(int colorRes) {
        int[] colors = ColorUtils.getColorArray(FuiApplication.getInstance(), colorRes);
        // On a null lookup the field keeps its null default instead of being set to an empty
        // array.
        if (colors == null) {
            return;
        }
        this.colors = colors;
    }

    void setConfig(Size config) {
        this.config = config;
        // Rebinding updates colors only; holders that already exist keep their earlier size
        // because bind never touches layout params.
        notifyDataSetChanged();
    }

    PublishSubject<Integer> getSelectSubject() {
        return selectSubject;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poster_setting_color_item, parent, false);
        return new ColorHolder(v);
    }

    @Override
    public void onViewDetachedFromWindow(ColorHolder holder) {
        // Stops any animation still running on a view leaving the window so it does not carry over
        // when the view is reused.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // colors is non-null here, because a null array makes getItemCount return 0 and no bind
        // happens.
        holder.bind(position, colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }


    class ColorHolder extends BaseViewHolder<Integer> {
        private View rootView;

        private ColorHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onClick);
            rootView = itemView.findViewById(R.id.root);
            // Each holder gets its own GradientDrawable, so setColor in bind recolors only this
            // item.
            rootView.setBackground(makeBackground());

            if (config == null) {
                return;
            }
            // The layout params come from inflating with the parent and attachToRoot false, so
            // they are present here.
            itemView.getLayoutParams().width = config.getWidth();
            itemView.getLayoutParams().height = config.getHeight();
        }

        private void onClick(View view) {
            selectSubject.onNext(getData());
        }

        private Drawable makeBackground() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // Bounds are an 8dp square, converted to pixels for the current display density.
            int size = DisplayUtil.dpToPx(8);
            gradientDrawable.setBounds(0, 0, size, size);
            return gradientDrawable;
        }

        @Override
        public void bind(int position, Integer color) {
            super.bind(position, color);
            // The cast holds because the constructor installed a GradientDrawable as rootView's
            // background.
            GradientDrawable gradientDrawable = (GradientDrawable) rootView.getBackground();
            gradientDrawable.setColor(color);
        }
    }
}
