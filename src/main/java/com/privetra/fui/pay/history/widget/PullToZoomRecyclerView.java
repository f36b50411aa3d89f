package com.privetra.fui.pay.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;

/**
 * A header (child with id zoom_header) above a list (id zoom_list). Pulling down while the list
 * is at its top stretches the header; letting go gives it back its height.
 */
public class PullToZoomRecyclerView extends LinearLayout {
    private View header;
    private RecyclerView list;
    private int headerHeight;
    private float downY = -1;

    public PullToZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.zoom_header);
        list = findViewById(R.id.zoom_list);
    }

    public void setAdapterWithLayoutManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.width = params.width;
        lp.height = params.height;
        headerHeight = params.height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && headerHeight > 0) {
            return ev.getY() > downY && !list.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                zoomHeader(headerHeight + Math.max(0, (int) ((ev.getY() - downY) / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zoomHeader(headerHeight);
                return true;
            default:
                return true;
        }
    }

    private void zoomHeader(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }
}
