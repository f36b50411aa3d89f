package com.privetra.fui.bz.stamp.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import com.privetra.common.graphics.Size;
import com.privetra.common.util.ContextHolder;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** QR job: typing text renders a new code; saving returns a qrcode_*.jpg path in "ret_image". */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class QRCodeActivityTest {

    @Test
    public void typedTextRendersAndSaveReturnsTheImage() {
        QRCodeActivity activity = openFromPoster();
        activity.input.setText("https://example.org");
        assertTrue(activity.image.getDrawable() instanceof BitmapDrawable);

        activity.onMoreAction(null);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        String path = org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("ret_image");
        assertNotNull(path);
        assertTrue(new File(path).getName().startsWith("qrcode_"));
        assertTrue(activity.isFinishing());
    }

    /** Text too long for a QR code leaves the image empty, not showing a recycled bitmap. */
    @Test
    public void tooLongTextEmptiesTheImage() {
        QRCodeActivity activity = openFromPoster();
        assertTrue(activity.image.getDrawable() instanceof BitmapDrawable);

        // 5000 characters exceed a level-H code's capacity, so no code can be made
        activity.input.setText(new String(new char[5000]).replace('\0', 'x'));
        assertNull(activity.image.getDrawable());
    }

    /** The poster's image choice "QR code" opens the maker for result 16000. */
    private static QRCodeActivity openFromPoster() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        Activity poster = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodeActivity.start(poster, 16000, new Size(1000, 1000));
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(poster).getNextStartedActivityForResult();
        assertEquals(16000, started.requestCode);
        return Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
    }
}
