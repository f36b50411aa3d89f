package com.privetra.fui.splash.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.TextView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.entity.product.ProductManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        // Storage is granted, so each button goes straight on. Frames wait for the clock (the home
        // screen animates for ever), so the tests move it by bounded steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true);
    }

    private static WelcomeActivity fromSplash() {
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("from_splash", true)).setup().get();
    }

    private static Intent click(WelcomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for an answer of the stand-in server, moving the clock by bounded steps. */
    private static boolean await(BooleanSupplier done) {
        return StandIn.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** Starts the screen an intent names (a picker through the manifest's filter) and runs it up. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Intent target = new Intent(intent);
        if (target.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            target.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, target).setup().get();
        assertFalse(type.getSimpleName(), screen.isFinishing());
        return screen;
    }

    private static String opened(Intent intent) throws Exception {
        return open(intent).getClass().getName();
    }

    @Test
    public void buttonsStartTheirScreens() throws Exception {
        WelcomeActivity activity = fromSplash();
        String picker = "com.privetra.fui.pickers.imagepicker.ImagesPickerActivity";
        Intent poster = click(activity, R.id.poster);
        assertEquals(16, poster.getIntExtra("pick_type_key", -1));
        assertEquals(picker, opened(poster));
        Intent frames = click(activity, R.id.frames);
        assertEquals(13, frames.getIntExtra("pick_type_key", -1));
        assertEquals(picker, opened(frames));
        Intent crop = click(activity, R.id.crop);
        assertEquals(12, crop.getIntExtra("pick_type_key", -1));
        assertEquals(picker, opened(crop));
        assertEquals("com.privetra.fui.bz.puzzle.PuzzlePickActivity", opened(click(activity, R.id.mosaic)));
        assertEquals("com.privetra.fui.bz.fc.FCCommitActivity", opened(click(activity, R.id.comment)));
        assertEquals("com.privetra.fui.bz.auspicious.AuspiciousActivity", opened(click(activity, R.id.auspicious)));
        assertEquals("com.privetra.days.list.DayListActivity", opened(click(activity, R.id.days)));
        assertEquals("com.privetra.fui.bz.setting.SettingActivity", opened(click(activity, R.id.wel_setting)));
    }

    @Test
    public void vipOpensPayOnlyWhenLoggedIn() throws Exception {
        WelcomeActivity activity = fromSplash();
        assertNull(click(activity, R.id.wel_vip));

        FuiApplication app = StandIn.signIn("30101");
        ProductManager.getInstance().fetchProducts(activity, false, null);
        assertTrue(await(() -> ProductManager.getInstance().getProducts() != null
                && !ProductManager.getInstance().getProducts().isEmpty()));
        assertEquals("com.privetra.fui.pay.PayActivity", opened(click(activity, R.id.wel_vip)));
    }

    @Test
    public void stampChecksTheProductThenOpensTheStampEditor() throws Exception {
        StandIn.signIn("30102");
        WelcomeActivity activity = fromSplash();
        activity.findViewById(R.id.stamp).performClick();
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals("com.privetra.fui.bz.stamp.StampEditActivity", opened(next[0]));
    }

    @Test
    public void framesPickOfTwoGoesToTheBatchEditorThenToTheNextBatch() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(activity, R.id.frames);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<SelectedImage> two = new ArrayList<>();
        two.add(new SelectedImage(Uri.parse("file:///a.jpg"), 0));
        two.add(new SelectedImage(Uri.parse("file:///b.jpg"), 1));
        Intent picked = new Intent().setData(two.get(0).uri);
        FrameBatchHelper.setBatchImages(picked, two);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.privetra.fui.editor.main.MainActivity", editor.getComponent().getClassName());
        assertEquals(2, FrameBatchHelper.getBatchImages(editor).size());

        // The editor comes back done: the frames picker opens again for the next batch.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(13, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("pick_type_key", -1));
    }

    @Test
    public void posterPickIsCroppedThenOpensThePoster() throws Exception {
        WelcomeActivity activity = fromSplash();
        click(activity, R.id.poster);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///a.jpg")));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6161, crop.requestCode);
        assertEquals("com.privetra.fui.crop.CropImageActivity", crop.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("crop_image_saving_path_key", "/sdcard/p.jpg"));
        Intent poster = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.privetra.fui.poster.PosterActivity", poster.getComponent().getClassName());
        assertEquals("/sdcard/p.jpg", poster.getStringExtra("key_image"));
    }

    @Test
    public void cropPickIsCroppedThenOpensTheGallery() throws Exception {
        WelcomeActivity activity = fromSplash();
        click(activity, R.id.crop);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///a.jpg")));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5300, crop.requestCode);

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop_count", 1));
        assertEquals("com.privetra.fui.bz.gallery.GalleryActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeFromTheServerShowsOnTheHomeScreen() {
        StandIn.server().addNotice("Hello notice", "", 3);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.notice_text);
        assertTrue(await(() -> "Hello notice".contentEquals(text.getText())));
    }
}
