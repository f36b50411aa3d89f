package com.privetra.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Video job: the social menu opens the picker; the picked pictures go to the template screen, the
 * chosen template is encoded into an MP4 and the player opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class VideoTemplateActivityTest {

    @Test
    public void chosenTemplateIsEncodedAndPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        clearFileProviderRoots();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity menu = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoPickActivity.start(menu);
        Intent pick = shadowOf(menu).getNextStartedActivity();
        assertEquals(VideoPickActivity.class.getName(), pick.getComponent().getClassName());
        VideoPickActivity picker = Robolectric.buildActivity(VideoPickActivity.class, pick).setup().get();

        // The picker hands its selection on as uris.
        ArrayList<Uri> pictures = new ArrayList<>();
        for (int picture : new int[]{R.drawable.ic_v_check, R.drawable.ic_v_feather, R.drawable.ic_v_voice}) {
            pictures.add(Uri.parse("android.resource://" + app.getPackageName() + "/" + picture));
        }
        VideoTemplateActivity.start(picker, pictures);
        Intent template = shadowOf(picker).getNextStartedActivity();
        VideoTemplateActivity activity = Robolectric.buildActivity(VideoTemplateActivity.class, template).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The toolbar's confirm button (its click throttle is process-wide, so the test calls the action).
        activity.onMoreAction(activity.findViewById(R.id.option_more));

        Intent play = null;
        for (int i = 0; i < 3000 && play == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && VideoPlayActivity.class.getName().equals(next.getComponent().getClassName())) {
                    play = next;
                }
            }
        }
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), play);
        File video = new File(play.getStringExtra("key_data"));
        // The three pictures are repeated up to the template's 56 frames.
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video));
        assertEquals(56, demuxer.getVideoTrack().getMeta().getTotalFrames());

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        assertTrue(player.findViewById(R.id.video) instanceof VideoView);
    }

    /**
     * FileProvider keeps its roots in a static map; every Robolectric test has its own data
     * directory, so roots an earlier test resolved would not contain this test's files.
     */
    static void clearFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
