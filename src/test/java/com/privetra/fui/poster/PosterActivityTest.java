package com.privetra.fui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.privetra.common.util.ContextHolder;
import com.privetra.fui.R;
import com.privetra.fui.bz.poster.entity.SavingPoster;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.bz.poster.widget.HInput;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** Poster job: open on the picked image, edit a text through the input box, save the poster. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PosterActivityTest {

    @Test
    public void typedTextReachesThePosterAndSavedPosterIsListedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        // The home screen opens the poster on the cropped image's path (result 6161).
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PosterActivity.startWithImage(home, "");
        Intent intent = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();

        // The designer template is shown first; switch to a plain template with a title.
        PosterPreviewAdapter adapter = (PosterPreviewAdapter) ((androidx.recyclerview.widget.RecyclerView)
                activity.findViewById(R.id.preview)).getAdapter();
        activity.onEntityClick(adapter.getEntity(30423));
        ShadowLooper.idleMainLooper();

        HInput title = activity.findViewById(R.id.title);
        title.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_root).getVisibility());
        activity.edit.setText("夏日海报");
        assertEquals("夏日海报", title.getText().toString());

        // Closing the input detaches the watcher: clearing the box leaves the poster text.
        activity.resetInput();
        assertEquals("夏日海报", title.getText().toString());

        activity.onPosterSaving(android.graphics.Bitmap.createBitmap(200, 300, android.graphics.Bitmap.Config.ARGB_8888));
        // The poster is saved on the io thread and listed back on the main one.
        assertTrue(StandIn.await(() -> PosterStorage2.loadList() != null && !PosterStorage2.loadList().isEmpty()
                && "夏日海报".equals(PosterStorage2.loadList().get(0).title)));
        List<SavingPoster> posters = PosterStorage2.loadList();
        assertTrue(new File(posters.get(0).thumb).exists());
    }
}
