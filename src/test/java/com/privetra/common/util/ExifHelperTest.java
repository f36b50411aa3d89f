package com.privetra.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Pair;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The edit recipe written into a saved JPEG comes back field by field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExifHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File jpeg(String name) throws IOException {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void recipeAndSourceGpsReachTheSavedCopy() throws IOException {
        File source = jpeg("source.jpg");
        ExifInterface sourceExif = new ExifInterface(source.getAbsolutePath());
        sourceExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,15/1,0/1");
        sourceExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        sourceExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,30/1,0/1");
        sourceExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        sourceExif.saveAttributes();
        File saved = jpeg("saved.jpg");
        String recipe = "1080,1920,0,0:frame_3:matte_1:bg_7:12,34:Hello";

        ExifHelper.copyExifFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(source), saved.getAbsolutePath(), recipe);

        assertTrue(ExifHelper.hasParsedFields(saved.getAbsolutePath()));
        assertArrayEquals(new String[]{"1080,1920,0,0", "frame_3", "matte_1", "bg_7", "12,34", "Hello"},
                ExifHelper.parseFields(saved.getAbsolutePath()));
        Pair<Double, Double> position = ExifHelper.readGpsCoordinates(saved.getAbsolutePath());
        assertEquals(121.5, position.first, 1e-4);
        assertEquals(31.25, position.second, 1e-4);
    }

    @Test
    public void anImageWithoutARecipeHasNoFields() throws IOException {
        File plain = jpeg("plain.jpg");
        ExifHelper.copyExifFromUri(RuntimeEnvironment.getApplication(), null, plain.getAbsolutePath(), null);
        assertNull(ExifHelper.parseFields(plain.getAbsolutePath()));
        assertFalse(ExifHelper.hasParsedFields(plain.getAbsolutePath()));
        assertNull(ExifHelper.readGpsCoordinates(plain.getAbsolutePath()));
    }

    @Test
    public void onlyImagesMarkedProAreProOnly() throws IOException {
        File marked = jpeg("marked.jpg");
        File other = jpeg("other.jpg");
        ExifHelper.setPro(marked.getAbsolutePath(), "key_1");
        ExifHelper.setStatus(other.getAbsolutePath(), "42!7");
        assertTrue(ExifHelper.isProOnly(marked.getAbsolutePath()));
        assertFalse(ExifHelper.isProOnly(other.getAbsolutePath()));
    }
}
