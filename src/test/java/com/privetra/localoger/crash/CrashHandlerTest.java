package com.privetra.localoger.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privetra.localoger.CrashPrefs;
import com.privetra.localoger.ViewTracker;
import com.privetra.localoger.cache.TraceLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** An uncaught crash is written to the trace file, counted per stack hash, and passed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** The logger is a process-wide singleton that keeps its file; each test has its own files dir. */
    @Before
    public void forgetCachedFile() throws Exception {
        java.lang.reflect.Field field = TraceLogger.class.getSuperclass().getDeclaredField("cacheFile");
        field.setAccessible(true);
        field.set(TraceLogger.getInstance(), null);
    }

    @Test
    public void crashIsLoggedCountedAndForwarded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewTracker.setAppContext(app);
        AtomicReference<Throwable> forwarded = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.set(e));
        CrashHandler.getInstance().init(app);

        IllegalStateException crash = new IllegalStateException("boom-in-test");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, forwarded.get());
        String trace = new String(Files.readAllBytes(new File(TraceLogger.getTracePath(app)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(trace.contains("version:1"));
        assertTrue(trace.contains("boom-in-test"));
        String[] keys = CrashPrefs.splitCrashStackKeys(app);
        assertEquals(1, keys.length);
        assertEquals(2, CrashPrefs.getCrashCount(app, keys[0]));
        assertTrue(CrashPrefs.hasCrashTrace(app));
    }
}
