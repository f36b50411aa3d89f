/*
 * Turns an AudioRecorder's peak amplitude into a stream of coarse levels. poll starts an RxJava
 * interval that ticks every delay milliseconds, 10 by default, and each tick reads the recorder
 * and maps the reading to a level. The stream never completes on its own, so callers stop it by
 * disposing it.
 */
package com.privetra.audio;

import io.reactivex.Observable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

final class AmplitudePoller {

    final Random random;

    private AmplitudePoller() {
        super();
        random = new Random(System.nanoTime());
    }


    public static Observable<Integer> poll(AudioRecorder recorder) {
        return poll(recorder, 10);
    }


    public static Observable<Integer> poll(AudioRecorder recorder, long delayInMS) {
        return new AmplitudePoller().pollDelayed(recorder, delayInMS);
    }


    private Observable<Integer> pollDelayed(AudioRecorder recorder, long delayInMS) {
        return Observable.interval(delayInMS, TimeUnit.MILLISECONDS)
                .map(time -> sampleAmplitude(recorder, time));
    }


    private static Integer sampleAmplitude(AudioRecorder recorder, Long time) {
        return amplitudeLevel(recorder);
    }


    private static int amplitudeLevel(AudioRecorder recorder) {
        // Integer division, so a peak of 10000 gives level 4.
        return recorder.getMaxAmplitude() / 2048;
    }

}
