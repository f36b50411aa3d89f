/*
 * Drives press-to-record and playback for one view. startRecording prepares the recorder on an IO
 * thread, starts it and polls amplitude, and each tick on the main thread reports elapsed time to
 * the RecordListener. finishRecording runs when the button is released or the time limit is
 * reached; it stops the recorder, discards failed or too short takes and saves the rest. Playback
 * goes through the PlayerManager singleton, so isPlaying, stopPlaying and release act on the one
 * player shared by every instance, whichever instance started it. setRecordListener and
 * setPlayerListener must be called before recording or playback, because the callbacks use the
 * listeners without null checks.
 */
package com.privetra.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.track.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class AudioRecordPlayer implements AudioRecorder.StateListener {

    private static final String TAG = "RecodeAndPlayer";
    /**
     * Takes shorter than twice DateUtil.SECOND_MILLIS are discarded with error -3, and at twenty
     * times it the take is finished automatically.
     */
    private static final int minDuration = DateUtil.SECOND_MILLIS * 2;
    private static final int maxDuration = DateUtil.SECOND_MILLIS * 20;

    private AudioRecorder recorder;
    private Disposable recordDisposable;
    /**
     * The output of the take in progress; prepareRecorder replaces it on each startRecording, and
     * finishRecording and saveRecord read it afterwards.
     */
    private AudioOutput currentRecord;

    private File playingFile;
    private RecordListener recordListener;
    private ProgressListener playerListener;
    private final CompositeDisposable playerDisposables = new CompositeDisposable();

    /**
     * Records handed over for saving; finishRecording checks it to ignore further calls for a take
     * that is already queued.
     */
    private Queue<AudioOutput> pendingRecords = new LinkedList<>();

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setPlayerListener(ProgressListener listener) {
        this.playerListener = listener;
    }


    /*
     * Start to record audio while holding to press the record button.
     */
    public void startRecording(AppCompatActivity activity, File file) {
        if (recorder == null) {
            recorder = AudioRecorder.getInstance();
        }

        // If preparation returns false, filter drops the value, so the recorder is never started
        // and no progress arrives. Amplitude ticks come from an interval on RxJava's computation
        // scheduler and are moved to the main thread before onRecordProgress touches the listener.
        recorder.setStateListener(this);
        recordDisposable = Observable
                .fromCallable(() -> prepareRecorder(file))
                .filter(fileReady -> fileReady)
                .doOnNext(fileReady -> beginRecording())
                .flatMap(this::pollAmplitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(PermissionUtils.bindLifecycle(activity))
                .subscribe(it -> onRecordProgress(activity, it), Throwable::printStackTrace);
    }


    private Boolean prepareRecorder(File file) {
        Logger.log(TAG, "Recoding: %s", file.getName());
        return recorder.prepareRecording(
                currentRecord = new AudioOutput(
                        1,
                        2,
                        3,
                        16000,
                        12200,
                        file));
    }


    private void beginRecording() {
        recorder.startRecording();
    }


    private ObservableSource<Integer> pollAmplitude(Boolean fileReady) {
        return AmplitudePoller.poll(recorder);
    }


    /**
     * The amplitude level is not used; progress is the recorder's elapsed time, which is checked
     * against the limit on every tick.
     */
    private void onRecordProgress(AppCompatActivity activity, Integer amplitude) {
        int duration = recorder.getElapsedTime();
        recordListener.onProgress(duration, maxDuration);
        if (duration >= maxDuration) {
            finishRecording(activity);
        }
    }


    /**
     * To stop current record.
     */
    public synchronized void finishRecording(AppCompatActivity activity) {
        // A take already queued for saving is not stopped or saved a second time, for example when
        // the limit finishes it and the user then releases the button.
        if (pendingRecords.contains(currentRecord)) {
            return;
        }
        // Disposing first stops amplitude polling, so no further progress tick can re-enter
        // finishRecording while the recorder is being stopped.
        if (recordDisposable != null && !recordDisposable.isDisposed()) {
            recordDisposable.dispose();
            recordDisposable = null;
        }

        // There is nothing to stop when recording never started, such as when preparation failed
        // or polling was disposed before the recorder started.
        if (recorder == null || !recorder.isRecording()) {
            return;
        }

        // stopRecording returns the status in first and the elapsed duration in second. Any status
        // other than 1 deletes the file and passes that status on to the listener.
        Pair<Integer, Integer> result = recorder.stopRecording();
        final int duration = result.second;
        final int status = result.first;
        if (status != 1) {
            deleteFiles(currentRecord.getFile());
            recordListener.onError(result.first);
            return;
        }

        // Example: if DateUtil.SECOND_MILLIS is 1000, a 1500 ms take is under the 2000 ms minimum,
        // so its file is deleted.
        if (duration < minDuration) {
            deleteFiles(currentRecord.getFile());
            // too short
            recordListener.onError(-3);
            return;
        }

        // Queueing runs on an IO thread and the save callback on the main thread; duration is
        // captured in this method and passed to saveRecord as an argument.
        Observable.fromCallable(AudioRecordPlayer::trueValue)
                .subscribeOn(Schedulers.io())
                .map(saved -> enqueueRecord(saved))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(PermissionUtils.bindLifecycle(activity))
                .subscribe(saved -> saveRecord(duration, saved), Throwable::printStackTrace);

    }


    private static void deleteFiles(File file) {
        FileUtils.deleteFiles(file);
    }


    private static Boolean trueValue() {
        return Boolean.TRUE;
    }


    private Boolean enqueueRecord(Boolean fileOkay) {
        return pendingRecords.offer(currentRecord);
    }


    /**
     * Finalizes the AudioOutput through parseId and then renameWithDuration, so the listener
     * receives the record only after both steps.
     */
    private void saveRecord(int duration, Boolean pending) {
        currentRecord.parseId();
        currentRecord.renameWithDuration(duration);
        recordListener.onRecordSaved(currentRecord);
        Logger.log(TAG, "Saved: %s", currentRecord);
    }


    /**
     * Remove a record
     *
     * @param file the file of record is to be deleted.
     * @return true if remove successfully.
     */
    public boolean deleteRecord(final File file) {
        // Files that FileUtils.isNonEmptyFile rejects are not deleted, and the method returns
        // false.
        if (!FileUtils.isNonEmptyFile(file)) {
            return false;
        }

        // This compares paths, so playback stops for any File with the same path as the one that
        // was passed to playRecord.
        if (file.equals(playingFile)) {
            PlayerManager.getInstance().stop();
            playerDisposables.clear();
        }

        Logger.log(TAG, "remove: %s, remain: %d", file, pendingRecords.size());
        return FileUtils.deleteFiles(file);
    }


    /**
     * To start playing the given file.
     */
    public void playRecord(AppCompatActivity activity, File recordFile) {
        if (!FileUtils.isNonEmptyFile(recordFile)) {
            return;
        }

        // Remembered so deleteRecord can stop playback of this file and onPlayFinished can clear
        // it.
        playingFile = recordFile;
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Current music volume as a fraction of its maximum; for example 9 of 15 gives 0.6, which
        // is scaled by 1.2 to 0.72 for each channel below.
        float volume = ((float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max);

        Logger.log(TAG, "playing: %s, with volume: %s", recordFile, volume);

        // Each subscription is kept in playerDisposables so deleteRecord and release can cancel
        // its callbacks; clearing the container leaves it usable for later plays.
        playerDisposables.add(
                PlayerManager.getInstance()
                        .play(
                                PlayConfig.forFile(recordFile)
                                        .setStreamType(AudioManager.STREAM_MUSIC)
                                        .setLeftVolume(volume * 1.2f)
                                        .setRightVolume(volume * 1.2f)
                                        .build()
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPlayProgress, this::onPlayError, this::onPlayFinished));
    }


    private void onPlayProgress(Float progress) {
        playerListener.onProgress(progress);
        Logger.log(TAG, "playing: %s", progress);
    }


    private void onPlayError(Throwable e) {
        playerListener.onError(e);
        Logger.error(TAG, e);
    }


    /**
     * Clears playingFile and sends a final 1f, so the listener sees full progress even when the
     * last polled value was lower.
     */
    private void onPlayFinished() {
        Logger.log(TAG, "finished: %s", playingFile);
        playingFile = null;
        playerListener.onProgress(1f);
    }


    public boolean isPlaying() {
        return PlayerManager.getInstance().isPlaying();
    }


    /**
     * Stop current play and release resource.
     */
    public void stopPlaying() {
        // Checks the shared player, so this also stops playback that another AudioRecordPlayer
        // started.
        if (!isPlaying()) {
            return;
        }

        PlayerManager.getInstance().stop();
    }


    private static void showStatusToast(int status) {
        ToastUtils.showText("Error code: " + status);
    }

    /* AudioRecorder.StateListener Start */

    @Override
    public void onStateChanged(final int status) {
        // Shows the recorder's state code as a toast, scheduled through the application's
        // runInBackground.
        FuiApplication.getInstance().runInBackground(() -> showStatusToast(status));
    }

    /* AudioRecorder.StateListener end */


    public void release() {
        // Subscriptions are cleared before the player stops, so this instance's listeners get no
        // callbacks from the teardown.
        playerDisposables.clear();
        PlayerManager.getInstance().stop();
    }
}
