package com.privetra.video.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.R;
import com.privetra.video.TemplateEntity;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow maker draws each picked picture into the template frame and encodes the frames
 * into an MP4 that JCodec reads back with one frame per picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class VideoGeneratorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void threePicturesMakeAThreeFrameVideo() throws Exception {
        // three pictures as the picker hands them over: uris the image view can open
        List<Uri> pictures = new ArrayList<>();
        for (int picture : new int[]{R.drawable.ic_v_check, R.drawable.ic_v_feather, R.drawable.ic_v_voice}) {
            pictures.add(Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + picture));
        }
        File video = folder.newFile("slides.mp4");

        Pair<Boolean, Float> last = VideoGenerator.generateSlideshow(new TemplateEntity(R.drawable.vc1_31_5817, pictures, 0), video)
                .takeUntil(pair -> !pair.first && pair.second == VideoGenerator.endProgress)
                .blockingLast();

        assertEquals(VideoGenerator.endProgress, last.second, 0f);
        assertTrue(video.length() > 0);
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video));
        assertEquals(3, demuxer.getVideoTrack().getMeta().getTotalFrames());
    }
}
