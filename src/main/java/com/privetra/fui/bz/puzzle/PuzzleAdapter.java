package com.privetra.fui.bz.puzzle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.w_puzzle.PuzzleLayout;
import com.privetra.w_puzzle.PuzzleView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The strip of collage layouts for the picked pictures, each drawn with those pictures. A tap
 * hands the layout and its theme to the listener.
 */
public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleHolder> {

    public interface PuzzleListener {
        void onPuzzleChosen(PuzzleLayout puzzle, int theme);

        void onLoadingChanged(boolean visible);
    }

    private final List<PuzzleLayout> layouts = new ArrayList<>();
    private final List<Integer> themes = new ArrayList<>();
    private Map<String, Bitmap> pieces = new LinkedHashMap<>();
    private PuzzleListener listener;

    public void setPuzzleListener(PuzzleListener listener) {
        this.listener = listener;
    }

    /**
     * With no pictures the strip is empty and the listener is told to show its loading hint.
     */
    public void setItems(int type, Map<String, Bitmap> pieces) {
        this.pieces = new LinkedHashMap<>(pieces);
        layouts.clear();
        themes.clear();
        int count = pieces.size();
        for (int theme = 0; theme < PuzzleType.themeCount(type, count); theme++) {
            layouts.add(PuzzleType.layoutFor(type, count, theme));
            themes.add(theme);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onLoadingChanged(layouts.isEmpty());
        }
    }

    public PuzzleLayout getLayout(int position) {
        return layouts.get(position);
    }

    @Override
    public PuzzleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PuzzleView view = new PuzzleView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        int size = (int) (72 * density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = (int) (4 * density);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setTouchEnable(false);
        view.setPiecePadding(2);
        view.setBackgroundColor(Color.WHITE);
        return new PuzzleHolder(view);
    }

    @Override
    public void onBindViewHolder(PuzzleHolder holder, int position) {
        PuzzleView view = (PuzzleView) holder.itemView;
        view.setPuzzleLayout(layouts.get(position));
        view.setPieceBitmaps(pieces);
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index >= 0) {
                listener.onPuzzleChosen(layouts.get(index), themes.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    static class PuzzleHolder extends RecyclerView.ViewHolder {
        PuzzleHolder(PuzzleView itemView) {
            super(itemView);
        }
    }
}
