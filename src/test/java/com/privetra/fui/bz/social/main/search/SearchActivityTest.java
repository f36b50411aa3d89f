package com.privetra.fui.bz.social.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.flow.FlowModel;
import com.privetra.fui.bz.social.view.SearchView;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search opened from the title bar: a keyword typed in the box lists the matching post (default
 * filter: title, last week).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class SearchActivityTest {

    @Test
    public void keywordListsMatchingPost() {
        StandIn.signIn("55001");
        StandIn.server().addStatus("55002", "lighthouse at dusk", new byte[]{5});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(host);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ((SearchView) search.findViewById(R.id.search)).getInput().setText("lighthouse");
        // The box publishes its text after a short pause.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView rows = ((FlowModel) search.findViewById(R.id.flow_result)).getRecyclerView();
        assertTrue(StandIn.await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.title) != null;
        }));
        assertEquals("lighthouse at dusk", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
