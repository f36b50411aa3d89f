package com.privetra.fui.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.privetra.common.image.BitmapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop screen reads the EXIF orientation of the picked file (loadSource) and shows the
 * bitmap turned by it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExifOrientationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A JPEG holding only an APP1 EXIF segment with one Orientation entry. */
    private File jpegWithOrientation(int orientation) throws Exception {
        byte[] bytes = {
                (byte) 0xFF, (byte) 0xD8,
                (byte) 0xFF, (byte) 0xE1, 0x00, 0x22,
                'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08,
                0x00, 0x01,
                0x01, 0x12, 0x00, 0x03, 0x00, 0x00, 0x00, 0x01, 0x00, (byte) orientation, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                (byte) 0xFF, (byte) 0xD9
        };
        File file = folder.newFile("photo" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void orientationTagsGiveTheRotation() throws Exception {
        assertEquals(90, BitmapUtils.getExifRotation(jpegWithOrientation(6)));
        assertEquals(180, BitmapUtils.getExifRotation(jpegWithOrientation(3)));
        assertEquals(270, BitmapUtils.getExifRotation(jpegWithOrientation(8)));
        assertEquals(0, BitmapUtils.getExifRotation(jpegWithOrientation(1)));
        // a flipped orientation counts as unrotated
        assertEquals(0, BitmapUtils.getExifRotation(jpegWithOrientation(2)));
    }

    @Test
    public void portraitPhotoStoredLandscapeIsShownUpright() throws Exception {
        int rotation = BitmapUtils.getExifRotation(jpegWithOrientation(6));
        RotatedBitmap source = new RotatedBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), rotation, null);
        assertEquals(300, source.getDisplayWidth());
        assertEquals(400, source.getDisplayHeight());

        CropImageLoader view = new CropImageLoader(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 600, 800);
        view.load(source, true, null);
        // 300x400 at scale 2 fills the 600x800 view
        assertEquals(600f, view.getImageW(), 0.01f);
        assertEquals(800f, view.getImageH(), 0.01f);
    }
}
