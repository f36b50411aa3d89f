package com.privetra.fui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.privetra.common.util.ContextHolder;
import com.privetra.fui.bz.poster.entity.SavingPoster;
import com.privetra.fui.utils.FilePaths;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Saved posters: files named by kind under poster/<cid>/, newest first, cids above 110825. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PosterStorageTest {

    @Test
    public void savedFilesAreNamedByKindUnderTheirCid() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        assertEquals(110825, PosterStorage.getMaxCid());
        int cid = PosterStorage.getMaxCid() + 1;
        Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        File dir = new File(FilePaths.getPosterDir(app), String.valueOf(cid));
        assertEquals(new File(dir, "thumb").getAbsolutePath(), PosterStorage.saveThumb(cid, bitmap));
        assertEquals(new File(dir, "qrcode").getAbsolutePath(), PosterStorage.saveQrcode(cid, bitmap));
        assertEquals(new File(dir, "logo").getAbsolutePath(), PosterStorage.saveLogo(cid, bitmap));

        PosterStorage.addPoster(new SavingPoster(30401).setCid(cid));
        PosterStorage.addPoster(new SavingPoster(30402).setCid(cid + 1));
        assertEquals(cid + 1, PosterStorage.loadList().get(0).cid);
        assertEquals(cid + 1, PosterStorage.getMaxCid());
        assertTrue(PosterStorage.removePoster(cid));
        assertFalse(PosterStorage.removePoster(cid));
        assertEquals(1, PosterStorage.loadList().size());
    }
}
