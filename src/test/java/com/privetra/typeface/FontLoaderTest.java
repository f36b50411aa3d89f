package com.privetra.typeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Installing a downloaded font saves it under its short name and registers its index, id and
 * offsets, which survive a reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontLoaderTest {

    @Test
    public void installedFontIsSavedAndRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FontLoader.init(app);
        File fontsDir = FontLoader.getFontsDir(app);
        File download = new File(app.getCacheDir(), "f_3_120_0.02_-0.07_3_kaiti.ttf");
        Files.write(download.toPath(), new byte[]{1, 2, 3});

        assertTrue(FontLoader.installFontFile(fontsDir.getAbsolutePath(), download));

        File installed = new File(fontsDir, "kaiti.ttf");
        assertTrue(installed.exists());
        assertFalse(download.exists());
        assertEquals(installed.getAbsolutePath(), new File(TypefaceRegistry.getPathById(120)).getAbsolutePath());
        PathTypeface registered = TypefaceRegistry.findByPath(TypefaceRegistry.getPathById(120));
        assertEquals(3, registered.index);
        assertEquals(-0.07f, registered.offset.yFactor, 0.0001f);

        TypefaceRegistry.loadTypefaces(app);
        assertEquals(TypefaceRegistry.getPathById(120), registered.path);
    }

    @Test
    public void nameWithoutIdTakesItFromTheIndex() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FontLoader.init(app);
        File download = new File(app.getCacheDir(), "f_4_0.028_-0.07_3_shoujinti.ttf");
        Files.write(download.toPath(), new byte[]{4});

        assertTrue(FontLoader.installFontFile(FontLoader.getFontsDir(app).getAbsolutePath(), download));
        assertTrue(TypefaceRegistry.getPathById(121).endsWith("shoujinti.ttf"));
    }
}
