package com.privetra.fui.bz.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.fc.history.FCHistoryActivity;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.idgen.IdGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Fake comments: the ray entry opens the writer for a new entry; a text of 48 to 512 characters is
 * sent to the stand-in server, a shorter one is not; the history screen finds the sent entry by
 * its code and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class FakeCommentTest {

    @Test
    public void writeThenLookUpByCode() {
        StandIn.signIn("40001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FakeCommentActivity.start(host);
        Intent writer = shadowOf(host).getNextStartedActivity();
        assertEquals(FCCommitActivity.class.getName(), writer.getComponent().getClassName());
        assertNull(writer.getSerializableExtra("fc_data"));

        FCCommitActivity activity = Robolectric.buildActivity(FCCommitActivity.class, writer).setup().get();
        EditText input = activity.findViewById(R.id.input);
        input.setText("too short");
        activity.findViewById(R.id.commit).performClick();
        StandIn.await(() -> false);
        assertEquals("too short", input.getText().toString());

        String text = "0123456789 0123456789 0123456789 0123456789 0123456789";
        long clock = 5_000_000_000_000L;
        IdGenerator.setClock(() -> clock);
        input.setText(text);
        activity.findViewById(R.id.commit).performClick();
        assertTrue(StandIn.await(() -> input.getText().length() == 0));
        IdGenerator.setClock(System::currentTimeMillis);

        FCHistoryActivity history = Robolectric.buildActivity(FCHistoryActivity.class).setup().get();
        // the commit's loading screen is in the same record of started activities
        while (shadowOf(history).getNextStartedActivityForResult() != null) {
        }
        ((TextView) history.findViewById(R.id.fc_code)).setText(String.valueOf(clock << 12));
        history.findViewById(R.id.fc_query).performClick();
        assertTrue(StandIn.await(() -> shadowOf(history).peekNextStartedActivityForResult() != null));
        FCEntity found = (FCEntity) shadowOf(history).getNextStartedActivityForResult().intent.getSerializableExtra("fc_data");
        assertNotNull(found);
        assertEquals(text, found.content);
    }
}
