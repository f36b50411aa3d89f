package com.privetra.fui.net.scene;

import static org.junit.Assert.assertEquals;

import com.privetra.common.util.FileUtils;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Each use of a background folder is counted and kept on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class UsageCounterTest {

    @Test
    public void usesAreCountedOnDisk() throws Exception {
        String folder = "bg/" + System.nanoTime();
        UsageCounter.getInstance().increment(folder);
        UsageCounter.getInstance().increment(folder);
        Map<String, MutableInt> saved = FileUtils.readFileObject(FilePaths.getTsfFile(RuntimeEnvironment.getApplication()));
        assertEquals(2, saved.get(folder).get());
    }
}
