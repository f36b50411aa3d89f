package com.privetra.fui.bz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery opened on a folder of images, as the stamp editor and the auspicious loader open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class GalleryActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void folderOpensOnItsNewestImage() throws Exception {
        File dir = temp.newFolder("stamps");
        File[] files = new File[3];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(dir, "stamp" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files[i].setLastModified(1_000_000L * (i + 1));
        }
        new File(dir, "notes.txt").createNewFile();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.createIntent(RuntimeEnvironment.getApplication(), dir.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, gallery.getImageUris().size());
        assertEquals(Uri.fromFile(files[0]).toString(), gallery.getImageUris().get(0));
        assertEquals(2, gallery.getCurrentIndex());
        ViewPager pager = gallery.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        ImageView shown = pager.findViewWithTag(Uri.fromFile(files[2]).toString());
        assertNotNull(shown);
    }
}
