/*
 * Shows one audio message as a tappable bubble with a duration label and a WaveView. A tap plays
 * the local AudioOutput when one is set; otherwise it loads the http URL through AudioCache and
 * plays the result. Tapping while anything is playing stops playback instead. Playback goes
 * through this view's own AudioRecordPlayer, whose player errors come back through onError.
 */
package com.privetra.audio.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.audio.AudioCache;
import com.privetra.audio.AudioOutput;
import com.privetra.audio.AudioRecordPlayer;
import com.privetra.audio.ProgressListener;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.R;

import java.io.File;

public class AudioBubble extends LinearLayout implements ProgressListener {

    private WaveView waveView;
    private TextView durationText;
    private AudioOutput recordData;

    private final AudioRecordPlayer recorder = new AudioRecordPlayer();
    private String fetchUrl;

    public AudioBubble(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.audio_bubble, this, true);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.status_title_bg);
        // Adds 3 dp of right padding on top of any padding set by attributes; the left side gets
        // no extra padding.
        setPadding(getPaddingLeft() + DisplayUtil.dpToPx(0), getPaddingTop(),
                getPaddingRight() + DisplayUtil.dpToPx(3), getPaddingBottom());

        recorder.setPlayerListener(this);
        waveView = (WaveView) findViewById(R.id.wave);
        durationText = (TextView) findViewById(R.id.duration);
        setOnClickListener(this::onBubbleClick);
    }

    private void onBubbleClick(View v) {
        // A local record takes precedence over the URL, and with neither set a tap does nothing.
        if (recordData != null) {
            File file = recordData.getFile();
            playFile(file);
        } else if (!TextUtils.isEmpty(fetchUrl)) {
            // URLs that do not start with http are not fetched; the user is told the file is lost
            // instead.
            if (!fetchUrl.startsWith("http")) {
                ToastUtils.showRes(R.string.file_lost_refresh);
                return;
            }
            AudioCache.loadAudio(fetchUrl)
                    .subscribe(this::onFetched, this::onError);
        }
    }

    private void onFetched(File file) {
        playFile(file);
    }

    private void playFile(File file) {
        // The view's context must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        // isPlaying reflects the PlayerManager singleton, so a tap while any bubble is playing
        // stops that playback rather than starting this one.
        if (recorder.isPlaying()) {
            waveView.stopAnimation();
            recorder.stopPlaying();
        } else {
            if (!FileUtils.isNonEmptyFile(file)) {
                return;
            }
            waveView.startAnimation();
            recorder.playRecord(activity, file);
            BubbleHelper.onPlay(getContext(), file);
        }
    }

    /**
     * Empty because the wave animation runs on its own clock from setDuration, not from player
     * progress.
     */
    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onError(Throwable throwable) {
        // Posted so the wave and the toast are updated on the UI thread, whichever thread reported
        // the error.
        post(this::showPlayError);
    }

    private void showPlayError() {
        waveView.stopAnimation();
        waveView.setIdle();
        ToastUtils.showRes(R.string.play_error);
    }

    public String getFetchUrl() {
        return fetchUrl;
    }

    public AudioOutput getRecodeData() {
        return recordData;
    }

    public void setRecodeData(AudioOutput recodeData) {
        this.recordData = recodeData;
        // A null record keeps the old duration label, but BubbleHelper is still told of the
        // change.
        if (recodeData != null) {
            setDuration(recodeData.getDuration());
        }
        BubbleHelper.onRecordChanged(getContext(), recodeData);
    }

    public void hideDuration() {
        durationText.setVisibility(GONE);
    }

    public void setFetchUrl(String fetchUrl) {
        // Resets the wave before switching sources; an empty URL leaves the duration label as it
        // was.
        waveView.setIdle();
        this.fetchUrl = fetchUrl;
        if (!TextUtils.isEmpty(fetchUrl)) {
            setDuration(AudioCache.getCachedDuration(fetchUrl));
        }
    }

    public void setDuration(long duration) {
        // Example: 12500 ms shows 12" and makes the wave animation last 12500 ms.
        durationText.setText(duration / 1000 + "\"");
        waveView.setAnimationTime(duration);
    }
}
