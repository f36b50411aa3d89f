package com.privetra.video.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The slideshow's encoder turns pictures into an H.264 MP4 that JCodec reads back frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapSequenceEncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void threeBitmapsBecomeAThreeFrameVideo() throws Exception {
        File out = folder.newFile("slides.mp4");
        BitmapSequenceEncoder encoder = new BitmapSequenceEncoder(out, 5);
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            encoder.encodeImage(bitmap);
        }
        encoder.finish();

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(out));
        DemuxerTrack track = demuxer.getVideoTrack();
        assertEquals(3, track.getMeta().getTotalFrames());
        // five frames a second, as the generator asks
        assertEquals(0.6, track.getMeta().getTotalDuration(), 1e-6);

        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(out));
        int frames = 0;
        Picture picture;
        while ((picture = grab.getNativeFrame()) != null) {
            assertEquals(64, picture.getCroppedWidth());
            assertEquals(48, picture.getCroppedHeight());
            frames++;
        }
        assertEquals(3, frames);
    }
}
