package com.privetra.download.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privetra.download.ui.listener.FontsProgressListener;

/**
 * A small ring that shows a download's state: an empty ring to download, a growing arc while it
 * runs, a grey arc while paused or stopped, a full ring when done. A tap reports what it means
 * in that state to the listener.
 */
public class DownloadProgressView extends View {

    static final int STATE_TO_DOWNLOAD = 1;
    static final int STATE_PREPARING = 2;
    static final int STATE_DOWNLOADING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_DOWNLOADED = 5;
    static final int STATE_STOPPED = 6;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int state = STATE_TO_DOWNLOAD;
    private int progress;
    private FontsProgressListener listener;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        setOnClickListener(this::onTap);
    }

    public void setListener(FontsProgressListener listener) {
        this.listener = listener;
    }

    private void onTap(View view) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case STATE_PREPARING:
            case STATE_DOWNLOADING:
                listener.onPause(view);
                break;
            case STATE_DOWNLOADED:
                listener.onFinish(view);
                break;
            default:
                listener.onStart(view);
                break;
        }
    }

    public void showToDownload() {
        setState(STATE_TO_DOWNLOAD, 0);
    }

    public void showPreparing() {
        setState(STATE_PREPARING, progress);
    }

    public void showDownloading() {
        setState(STATE_DOWNLOADING, progress);
    }

    public void setCurrentProgress(int progress) {
        setState(state, progress);
    }

    public void setPause(int progress) {
        setState(STATE_PAUSED, progress);
    }

    public void showStopped() {
        setState(STATE_STOPPED, progress);
    }

    public void showDownloaded() {
        setState(STATE_DOWNLOADED, 100);
    }

    private void setState(int state, int progress) {
        this.state = state;
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        boolean running = state == STATE_DOWNLOADING || state == STATE_PREPARING || state == STATE_DOWNLOADED;
        arcPaint.setColor(running ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, arcPaint);
    }
}
