package com.privetra.common.util.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.privetra.common.R;
import com.privetra.common.util.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The facade's text reaches the screen through the toast2 engine's toast view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
    }

    private String shownText() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void textIsShownInTheToastView() {
        ToastUtils.show("Saved to gallery");
        assertEquals("Saved to gallery", shownText());
    }

    @Test
    public void aResourceIdIsShownAsItsText() {
        ToastUtils.show(app, R.string.time_just_now);
        assertEquals(app.getString(R.string.time_just_now), shownText());
    }

    @Test
    public void theOtherPackageNamesShowTheSameWay() {
        com.privetra.common.util.ui.ToastUtils.showText("ui");
        assertEquals("ui", shownText());
        assertTrue(com.privetra.common.util.ui.ToastUtils.showDeletedToast(app));
        assertEquals(app.getString(R.string.file_deleted), shownText());
    }

    @Test
    public void emptyTextShowsNothing() {
        ToastUtils.show("");
        assertNull(shownText());
    }
}
