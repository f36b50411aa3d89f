package com.privetra.localoger.cache;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privetra.localoger.ViewTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The trace file keeps to its 64 KiB by dropping its oldest bytes, and keeps the newest entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceLoggerTest {

    /** The logger is a process-wide singleton that keeps its file; each test has its own files dir. */
    @Before
    public void forgetCachedFile() throws Exception {
        java.lang.reflect.Field field = TraceLogger.class.getSuperclass().getDeclaredField("cacheFile");
        field.setAccessible(true);
        field.set(TraceLogger.getInstance(), null);
    }

    @Test
    public void rotatesOldestBytesOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewTracker.setAppContext(app);
        TraceLogger logger = TraceLogger.getInstance();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            line.append('x');
        }
        for (int i = 0; i < 100; i++) {
            assertTrue(logger.write(i + ":" + line + "->"));
        }
        assertTrue(logger.write("last-entry->"));

        File file = new File(TraceLogger.getTracePath(app));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue("size " + file.length(), file.length() <= 64 * 1024);
        assertTrue(text.endsWith("last-entry->"));
        assertTrue(!text.startsWith("0:"));
    }
}
