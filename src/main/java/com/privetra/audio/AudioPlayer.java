/*
 * Plays a raw audio resource on a loop through the PlayerManager singleton and forwards its
 * progress, errors and completion to an optional ProgressListener on the main thread. Each play
 * subscription is kept in a CompositeDisposable, which release clears before it stops playback. It
 * also receives recorder state codes and shows each one as a toast.
 */
package com.privetra.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.track.Logger;

public class AudioPlayer implements AudioRecorder.StateListener {
    final static String TAG = AudioPlayer.class.getSimpleName();

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Optional; every notification checks it for null first.
     */
    private ProgressListener listener;

    public void play(AppCompatActivity activity, int raw) {
        final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The music stream's current level as a fraction of its maximum: 6 of 15 gives 0.4, and
        // each channel then gets 1.2 times that, 0.48.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        Logger.debug(TAG, "playing: %s, with volume: %s", raw, volume);
        // Playback subscribes on the io scheduler and delivers callbacks on the main thread;
        // completion reports progress 1 through onFinished.
        disposables.add(PlayerManager.getInstance().play(PlayConfig.forResource(activity, raw)
                .setStreamType(AudioManager.STREAM_MUSIC)
                .setLeftVolume(volume * 1.2f).setRightVolume(volume * 1.2f)
                .setLooping(true)
                .build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::notifyProgress, this::notifyError, () -> onFinished(raw))
        );
    }

    private void notifyProgress(Float aFloat) {
        if (null != listener) {
            listener.onProgress(aFloat);
        }

        Logger.debug(TAG, "playing: %s", aFloat);
    }

    private void notifyError(Throwable throwable) {
        if (null != listener) {
            listener.onError(throwable);
        }

        Logger.error(TAG, throwable);
    }

    private void onFinished(int raw) {
        Logger.debug(TAG, "finished: %s", raw);

        if (null != listener) {
            listener.onProgress(1);
        }
    }

    public boolean isPlaying() {
        return PlayerManager.getInstance().isPlaying();
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        PlayerManager.getInstance().stop();
    }

    private static void showStatusToast(int state) {
        ToastUtils.showText("Error code: " + state);
    }

    @Override
    public void onStateChanged(int state) {
        // Recorder state codes can arrive on any thread, so the toast is posted to the main
        // thread.
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> AudioPlayer.showStatusToast(state));
    }

    public void release() {
        // Subscriptions are disposed first so no more callbacks arrive, then the player is
        // stopped.
        disposables.clear();
        PlayerManager.getInstance().stop();
    }
}
