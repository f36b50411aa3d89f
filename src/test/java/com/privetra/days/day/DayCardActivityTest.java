package com.privetra.days.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.privetra.common.util.ContextHolder;
import com.privetra.concurrent.BackgroundRunner;
import com.privetra.days.DayFiles;
import com.privetra.days.R;
import com.privetra.days.entity.Entity;
import com.privetra.days.entity.EntityRing;
import com.privetra.days.palette.PaletteLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A card opened from the list shows how many days lie between today and the day's date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DayCardActivityTest.ShadowPaletteLoader.class)
public class DayCardActivityTest {

    /** The real palette is hidden and stays so; the card gets two plain test palettes. */
    @Implements(PaletteLoader.class)
    public static class ShadowPaletteLoader {
        @Implementation
        public static int[] loadPalette() {
            return new int[]{0xff112233, 0xff445566, 0xff778899, 0xffaabbcc,
                    0xffcc0000, 0xff00cc00, 0xff0000cc, 0xffcccccc, 0xff000000};
        }
    }

    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static DayCardActivity open(Entity day) {
        List<Entity> days = new ArrayList<>();
        days.add(day);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DayCardActivity.class).putExtra("key_data_full", new EntityRing(days));
        return Robolectric.buildActivity(DayCardActivity.class, intent).setup().get();
    }

    @Test
    public void cardCountsTheDaysSinceTheGivenDate() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -100);
        DayCardActivity card = open(new Entity(day.getTimeInMillis(), 1L, "Moved in", 21L));

        TextSwitcher switcher = card.findViewById(R.id.switcher);
        assertEquals("100", ((TextView) switcher.getCurrentView()).getText().toString());
        TextView target = card.findViewById(R.id.target);
        assertTrue(target.getText().toString().startsWith(card.getString(R.string.pre_target_ed)));
        assertEquals("Moved in", ((TextView) card.findViewById(R.id.title_content)).getText().toString());
    }

    /** Saving card 1 cleans only its own backgrounds: card 21's file "<millis>_21" must survive. */
    @Test
    public void savingACardKeepsAnotherCardsBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File other = DayFiles.newBgFile(app, 21L);
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "card21".getBytes(StandardCharsets.UTF_8));
        DayCardActivity card = open(new Entity(System.currentTimeMillis(), 1L, "Trip", 1L));

        card.findViewById(R.id.save_day).performClick();

        assertTrue(card.isFinishing());
        assertTrue("card 21's background was deleted", other.exists());
        assertEquals("card21", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
    }

    /** Share exports the card as a JPEG off the main thread and hands its file to the share sheet. */
    @Test
    public void shareSendsTheCardImage() throws Exception {
        // FileProvider keeps the roots of an earlier test's data directory in a static map.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DayCardActivity card = open(new Entity(System.currentTimeMillis(), 1L, "Trip", 22L));
        card.findViewById(R.id.share).performClick();
        CountDownLatch saved = new CountDownLatch(1);
        BackgroundRunner.post(saved::countDown);
        saved.await(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        Intent chooser = Shadows.shadowOf(card).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = (send != null ? send : chooser).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = card.getContentResolver().openInputStream(image)) {
            // A JPEG starts with its SOI marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
