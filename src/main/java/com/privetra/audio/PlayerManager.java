/*
 * Owns the single MediaPlayer of the process and exposes playback as an RxJava Observable of
 * progress fractions. play validates the PlayConfig. On subscription it creates a player for one
 * of four source types, stopping any previous player first. It then wires completion and error
 * listeners plus a 10 ms progress poll, starts playback and emits 0f. The player field is guarded
 * by this object's lock in isPlaying, stop and getProgress, and stop is the teardown used on
 * completion, on player errors and on stream errors.
 */
package com.privetra.audio;

import android.media.MediaPlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.privetra.track.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

final class PlayerManager {

    private static final String TAG = "RecodeAndPlayer";

    private PlayerManager() {
        super();
    }


    private static class InstanceHolder {
        /**
         * Created lazily, the first time getInstance loads the holder class.
         */
        private static final PlayerManager instance = new PlayerManager();
    }


    static PlayerManager getInstance() {
        return InstanceHolder.instance;
    }


    private MediaPlayer player;


    /**
     * Stops the current player first, so a new play replaces the old one instead of running
     * alongside it.
     */
    private MediaPlayer createPlayer(PlayConfig param) throws IOException {
        stop();

        Logger.log(TAG, "create:%s", param);

        MediaPlayer mediaPlayer = null;
        final int type = param.type;
        try {
            switch (type) {
                case 1:    // local file
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(param.audioFile.getAbsolutePath());
                    break;

                case 3:    // url
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(param.url);
                    break;

                case 2:    // resource id
                    // Unlike the other cases, MediaPlayer.create returns a player that is already
                    // prepared.
                    mediaPlayer = MediaPlayer.create(param.context, param.audioResource);
                    break;

                case 4:    // uri
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(param.context, param.uri);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown type: " + param.type);
            }
        } catch (IOException | RuntimeException e) {
            // A fresh player whose source cannot be set is released before the error propagates.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            throw e;
        }

        return mediaPlayer;
    }


    Observable<Float> play(final PlayConfig param) {
        if (!param.isValid()) {
            // An invalid config fails the stream immediately, and no player is created.
            return Observable.error(new IllegalArgumentException(""));
        }

        // The player is created only when someone subscribes. doOnError runs stop for any error,
        // including errors from the progress poll and from the player listener.
        return Observable.create((ObservableEmitter<Float> emitter) -> startPlayer(param, emitter))
                .doOnError(this::handleError);
    }


    private void startPlayer(PlayConfig param, ObservableEmitter<Float> emitter) throws IOException {
        MediaPlayer mediaPlayer = createPlayer(param);
        // Listeners and the progress poll are attached before start, so an immediate completion or
        // error still reaches the emitter.
        watchProgress(mediaPlayer, emitter);

        try {
            mediaPlayer.setAudioStreamType(param.streamType);
            mediaPlayer.setLooping(param.looping);
            if (param.isStreamSource()) {
                mediaPlayer.prepare();
            }

            mediaPlayer.setVolume(param.leftVolume, param.rightVolume);
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        // Stored only after start succeeds; on failure the catch above releases the player, and it
        // never becomes the shared player.
        player = mediaPlayer;

        // First value, so subscribers see playback begin before the first poll.
        emitter.onNext(0f);
    }


    private void handleError(Throwable e) {
        stop();
    }


    synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }


    synchronized boolean stop() {
        if (player == null) {
            return false;
        }

        Logger.log(TAG, "stopPlay");

        // Listeners are detached first, so a completion or error raised while stopping cannot
        // reach an emitter again.
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        try {
            // MediaPlayer.stop throws IllegalStateException in some states, such as before
            // preparation; the exception is logged so that reset and release still run.
            player.stop();
        } catch (IllegalStateException e) {
            Logger.logException(TAG, e, "");
        }
        player.reset();
        player.release();

        player = null;
        return true;
    }


    synchronized float getProgress() {
        // Example: at 1500 ms of a 6000 ms track this gives 0.25.
        return player == null ? 0f : player.getCurrentPosition() / (float) player.getDuration();
    }


    private void watchProgress(MediaPlayer mp, ObservableEmitter<Float> emitter) {
        // Tying the interval to the emitter disposes the poll when the subscriber disposes or the
        // stream terminates.
        emitter.setDisposable(Observable.interval(10, TimeUnit.MILLISECONDS)
                .subscribe(time -> reportProgress(emitter, time),
                        e -> forwardProgressError(emitter, e)));

        mp.setOnCompletionListener(mp1 -> onCompletion(emitter, mp1));
        mp.setOnErrorListener((mp1, what, extra) -> onPlayerError(emitter, mp1, what, extra));
    }


    private void reportProgress(ObservableEmitter<Float> emitter, Long i) {
        try {
            // Ticks that arrive while paused or after stop emit nothing, so progress advances only
            // during playback.
            if (isPlaying()) {
                emitter.onNext(getProgress());
            }
        } catch (Exception e) {    // warning: methods of MediaPlayer may throw IllegalStateException
            emitter.onError(e);
        }
    }


    private static void forwardProgressError(ObservableEmitter<Float> emitter, Throwable throwable) {
        emitter.onError(throwable);
    }


    private void onCompletion(ObservableEmitter<Float> emitter, MediaPlayer player) {
        Logger.log(TAG, "onCompletion");

        // Completion waits 20 ms before the player is stopped and the stream completed; this timer
        // is not tied to the emitter.
        Observable.timer(20, TimeUnit.MILLISECONDS)
                .subscribe(time -> finishPlayback(emitter, time),
                        e -> forwardCompletionError(emitter, e));

    }


    private void finishPlayback(ObservableEmitter<Float> emitter, Long duration) {
        stop();
        emitter.onComplete();
    }


    private static void forwardCompletionError(ObservableEmitter<Float> emitter, Throwable e) {
        emitter.onError(e);
    }


    private boolean onPlayerError(ObservableEmitter<Float> emitter, MediaPlayer player, int arg1, int arg2) {
        Logger.log(TAG, "onError: %d, %s", arg1, arg2);
        emitter.onError(new Throwable("Player error: " + arg1 + ", " + arg2));

        stop();
        // Returning true tells MediaPlayer the error was handled, so it does not also call the
        // completion listener; stop returns false here when doOnError has already stopped the
        // player.
        return true;
    }

}
