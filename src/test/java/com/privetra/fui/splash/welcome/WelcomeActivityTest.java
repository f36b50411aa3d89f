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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoaderTest.FolderMediaProvider;
import com.privetra.fui.crop.CropImageActivity;
import com.privetra.fui.editor.main.EditorScreens;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.editor.main.MainView;
import com.privetra.fui.pickers.imagepicker.ImagesPickerActivity;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.bz.stamp.StampEditActivity;
import com.privetra.fui.bz.stamp.StampEditActivityTest;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.utils.UiHelper;
import com.privetra.stamp.StampFileHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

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

    /** The device's gallery holds one picture of this colour. */
    private void galleryPicture(int color) throws Exception {
        FolderMediaProvider.files.clear();
        FolderMediaProvider.addPicture(temp.newFolder("Camera"), "photo.png", color);
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Taps the button, takes the gallery's picture in the picker it opens, and hands the pick back. */
    private static void pickThePicture(WelcomeActivity activity, int button) throws Exception {
        click(activity, button);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImagesPickerActivity picker = (ImagesPickerActivity) open(pick);
        RecyclerView grid = picker.findViewById(R.id.dir_list);
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1));
        picker.onItemClick(0);
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Presses done on the crop screen home started with this request, and hands its result back. */
    private static void cropAndReturn(WelcomeActivity activity, int requestCode) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, crop.requestCode);
        CropImageActivity screen = EditorScreens.cropToDone(crop.intent);
        shadowOf(activity).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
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
        StampEditActivity editor = (StampEditActivity) open(next[0]);

        // A seal made from home is kept in the stamp folder, and shared from there.
        StampEditActivityTest.save(editor, () -> {
            Intent shared = shadowOf(activity).peekNextStartedActivity();
            return shared != null && Intent.ACTION_CHOOSER.equals(shared.getAction());
        });
        File[] kept = StampFileHelper.getStampDir(editor).listFiles();
        assertEquals(1, kept.length);
        assertTrue(StampEditActivityTest.hasSealColour(kept[0].getPath()));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void framesPickOfOneIsCroppedThenShownInTheEditor() throws Exception {
        galleryPicture(Color.RED);
        EditorScreens.reportGlEs2();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        pickThePicture(activity, R.id.frames);
        cropAndReturn(activity, 5200);

        MainActivity editor = (MainActivity) open(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertFalse(editor.isBatchMode());
        Bitmap shown = ((MainView) editor.findViewById(R.id.main_view)).getOriginImage();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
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
    public void cropPickSavesItsPiecesThatTheGalleryLists() throws Exception {
        galleryPicture(Color.BLUE);
        WelcomeActivity activity = fromSplash();
        pickThePicture(activity, R.id.crop);
        // the crop opens on its 3 x 3 grid, and done saves the nine pieces
        cropAndReturn(activity, 5300);
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> t.getView() != null
                && ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString().startsWith("9 images"))));

        GalleryActivity gallery = (GalleryActivity) open(shadowOf(activity).getNextStartedActivity());
        assertEquals(9, gallery.getImageUris().size());
        Bitmap piece = BitmapFactory.decodeFile(Uri.parse(gallery.getImageUris().get(0)).getPath());
        int centre = piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2);
        assertTrue(Color.blue(centre) > 240 && Color.red(centre) < 16 && Color.green(centre) < 16);
    }

    @Test
    public void flakesFallOnceTheGlassBreaks() {
        // The snow's rounds, flakes and places come from the app's shared Random: seeded, each run sees the same.
        UiHelper.random.setSeed(21);
        WelcomeActivity activity = fromSplash();
        // A round adds flakes, and schedules the next round, only once the first frame has attached the window.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // a cold reading brings the snow; the glass breaks once a flake falls
        activity.onTilt(0, new float[]{-5f});
        ViewGroup snow = activity.findViewById(R.id.snow_layout);
        assertTrue(await(() -> snow.getChildCount() > 0));
        View glass = activity.findViewById(R.id.broken_view_root);
        glass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        glass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 500, 0));
        assertTrue(await(() -> {
            ViewGroup physics = activity.findViewById(R.id.physic_layout);
            return physics != null && physics.getChildCount() > 0 && physics.getChildAt(0).getTranslationY() != 0;
        }));
    }

    @Test
    public void noticeFromTheServerShowsOnTheHomeScreen() {
        StandIn.server().addNotice("Hello notice", "", 3);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.notice_text);
        assertTrue(await(() -> "Hello notice".contentEquals(text.getText())));
    }
}
