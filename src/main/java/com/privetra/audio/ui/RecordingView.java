/*
 * Press-and-hold recording control that feeds an AudioBubble. Pressing the record view requests
 * the record-audio permission and then starts recording into the file that RecordFileSource
 * supplies; releasing or cancelling the touch finishes the take. Progress callbacks fill the ring
 * and show a countdown near the limit. A saved record replaces the previous one in the bubble and
 * makes the bubble's parent visible. bind must be called before any touch or delete, because the
 * bubble and the file source are used without null checks; the views are bound on attach.
 */
package com.privetra.audio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.audio.AudioOutput;
import com.privetra.audio.AudioRecordPlayer;
import com.privetra.audio.RecordListener;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.common.widget.loading.ColorLoadingView;
import com.privetra.fui.R;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.Logger;

import java.io.File;

public class RecordingView extends LinearLayout implements RecordListener {

    @BindView(R.id.recode) View recode;
    @BindView(R.id.progress_text) TextView progressText;
    @BindView(R.id.progress_ring) ColorLoadingView progressRing;

    private AudioBubble bubble;
    private RecordFileSource fileSource;

    private final AudioRecordPlayer recorder = new AudioRecordPlayer();

    public RecordingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_recording, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setMinimumHeight(DisplayUtil.getDimen(R.dimen.recoding_whole_height));
    }


    public void bind(AudioBubble bubble, RecordFileSource source) {
        this.bubble = bubble;
        this.fileSource = source;
    }

    /**
     * Deletes the bubble's local record file. The bubble is cleared and hidden only when the file
     * was actually deleted; the method returns false when there was no record or the deletion
     * failed.
     */
    public boolean deleteRecord() {
        AudioOutput recodData = bubble.getRecodeData();
        if (recodData == null) {
            return false;    // No record to remove
        }

        boolean res = recorder.deleteRecord(recodData.getFile());
        if (res) {
            bubble.setRecodeData(null);
            setBubbleRootVisibility(GONE);
        }
        return res;
    }

    public boolean deleteBubble(boolean quietly) {
        // Clears the URL and hides the bubble before deleting the local record, so the return
        // value reflects only the local file: a bubble that has only a URL gives false.
        bubble.setFetchUrl(null);
        if (!quietly) {
            ToastUtils.showRes(R.string.res_del);
        }
        setBubbleRootVisibility(GONE);
        return deleteRecord();
    }

    public boolean onDeleteClick(View v) {
        int recordsRemoved = 0;
        if (deleteRecord()) {
            ToastUtils.showRes(R.string.res_del);
            return true;
        } else {
            ToastUtils.showText(String.format(getResources().getString(R.string.delete_failed), recordsRemoved));
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Binding must come before setListener, which uses the bound record view.
        ButterKnife.bind(this);

        AppCompatActivity activity = (AppCompatActivity) getContext();
        setListener(activity);

        recorder.setRecordListener(this);
        // Posted so the ring is switched off on the UI thread after attaching completes.
        post(this::hideRing);
    }

    private void hideRing() {
        progressRing.setAble(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // release stops the shared PlayerManager player, so detaching this view also stops
        // playback started from any bubble.
        recorder.release();
    }


    private void setListener(AppCompatActivity activity) {
        recode.setOnTouchListener((v, event) -> onTouch(activity, v, event));
    }

    /**
     * Touch the screen to start/finish recoding.
     */
    private boolean onTouch(AppCompatActivity activity, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                //check permission
                PermissionHelper.requestRecordAudio(activity)
                        .subscribe(it -> onPermission(activity, it), RecordingView::onPermissionError, RecordingView::onPermissionComplete);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Finishing on cancel as well means a take also ends when the gesture is taken
                // away from this view.
                recorder.finishRecording(activity);
                break;
        }
        // Returning true consumes ACTION_DOWN, which Android requires before this view receives
        // the later ACTION_UP or ACTION_CANCEL.
        return true;
    }


    private void onPermission(AppCompatActivity activity, Boolean satisfied) {
        // Each emission of the permission request starts a recording into the file that fileSource
        // returns at that moment.
        recorder.startRecording(activity, fileSource.getRecordFile());
    }


    private static void onPermissionError(Throwable e) {
        PermissionHelper.handleError(e);
    }


    private static void onPermissionComplete() {
        Logger.log("JoeyFui", "Completed");
    }


    @Override
    public void onProgress(int mills, int maxMills) {
        progressRing.setAble(true);
        // Example: with a ring maximum of 100, 5000 of 20000 ms sets progress to 25.
        progressRing.setProgress((int) ((float) progressRing.getMax() * mills / maxMills));
        int sec = (maxMills - mills) / DateUtil.SECOND_MILLIS;
        // The countdown appears only in the last seconds: if SECOND_MILLIS is 1000, 16000 of 20000
        // ms leaves 4 and shows 4s, while 14000 leaves 6 and hides the text.
        if (sec < 6) {
            progressText.setVisibility(VISIBLE);
            progressText.setText(String.format("%ds", sec));
        } else {
            progressText.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onRecordSaved(AudioOutput record) {
        resetProgress();
        // The previous record is deleted while the bubble still holds it, before the new record
        // replaces it.
        if (record != null) {
            deleteRecord();
        }

        bubble.setRecodeData(record);
        setBubbleRootVisibility(VISIBLE);
    }

    public void setBubbleVisibility(int visibility) {
        setBubbleRootVisibility(visibility);
    }

    private void setBubbleRootVisibility(int visibility) {
        ViewGroup parent = (ViewGroup) bubble.getParent();
        // Visibility is applied to the bubble's parent, so the parent must be a ViewGroup.
        parent.setVisibility(visibility);
    }

    private void resetProgress() {
        progressRing.setAble(false);
        progressText.setVisibility(INVISIBLE);
    }

    @Override
    public void onError(int errorCode) {
        // Called for any error code; the message and the ring reset are posted to the UI thread.
        post(this::showTooShort);
    }

    private void showTooShort() {
        ToastUtils.showRes(R.string.record_too_short);
        resetProgress();
    }

    /**
     * Supplies the file that each new recording is written to.
     */
    public interface RecordFileSource {
        File getRecordFile();
    }
}
