package com.privetra.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice clips: a take is kept under a name carrying its length and then plays to the end; a take
 * shorter than 2 s is dropped; a take still held at 20 s ends itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class AudioRecordPlayerTest {

    private final List<Object> events = new ArrayList<>();

    private AppCompatActivity host() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme_NoActionBar);
        return c.setup().get();
    }

    private AudioRecordPlayer player() {
        AudioRecordPlayer player = new AudioRecordPlayer();
        player.setRecordListener(new RecordListener() {
            @Override
            public void onProgress(int duration, int max) {
            }

            @Override
            public void onRecordSaved(AudioOutput output) {
                events.add(output);
            }

            @Override
            public void onError(int code) {
                events.add(code);
            }
        });
        player.setPlayerListener(new ProgressListener() {
            @Override
            public void onProgress(float progress) {
                events.add(progress);
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }
        });
        return player;
    }

    @Test
    public void takeIsKeptWithItsLengthThenPlays() throws Exception {
        AppCompatActivity activity = host();
        AudioRecordPlayer player = player();
        File file = new File(activity.getCacheDir(), "m1");
        player.startRecording(activity, file);
        assertTrue(StandIn.await(() -> AudioRecorder.getInstance().isRecording()));
        StandIn.await(() -> false, 2100);
        player.finishRecording(activity);
        assertTrue(StandIn.await(() -> !events.isEmpty()));
        AudioOutput saved = (AudioOutput) events.get(0);
        assertTrue(saved.getDuration() >= 2000 && saved.getDuration() < 20000);
        assertTrue(saved.getFile().getName().startsWith("m1d"));

        // the recorder's bytes (Robolectric's recorder writes none)
        try (FileOutputStream out = new FileOutputStream(saved.getFile())) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getFile().getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.playRecord(activity, saved.getFile());
        assertTrue(StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return events.contains(1f);
        }));
    }

    @Test
    public void takeUnderTwoSecondsIsDropped() {
        AppCompatActivity activity = host();
        AudioRecordPlayer player = player();
        player.startRecording(activity, new File(activity.getCacheDir(), "m2"));
        assertTrue(StandIn.await(() -> AudioRecorder.getInstance().isRecording()));
        player.finishRecording(activity);
        assertEquals(-3, events.get(0));
    }

    /** With this package instrumented, its System.currentTimeMillis is Robolectric's clock. */
    @Test
    @Config(instrumentedPackages = "com.privetra.audio")
    public void takeStopsItselfAtTwentySeconds() {
        AppCompatActivity activity = host();
        AudioRecordPlayer player = player();
        player.startRecording(activity, new File(activity.getCacheDir(), "m3"));
        assertTrue(StandIn.await(() -> AudioRecorder.getInstance().isRecording()));
        // nobody lets go: time passes (a second per turn, the take's start may still be on its way)
        // until the take ends itself and is kept
        assertTrue(StandIn.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return !events.isEmpty();
        }));
        assertTrue(((AudioOutput) events.get(0)).getDuration() >= 20000);
        assertFalse(AudioRecorder.getInstance().isRecording());
    }
}
