package com.privetra.fui.editor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.ExifHelper;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.SavingStampX;
import com.privetra.stamp.edit.StampStorage;
import com.privetra.fui.bz.main.bottom.sticker.StickerPanel;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoaderTest.FolderMediaProvider;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.bz.stamp.StampEditActivity;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.crop.CropImageActivity;
import com.privetra.fui.crop.CropImageView;
import com.privetra.fui.pickers.imagepicker.ImagesPickerActivity;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.ShadowSecureConfig;

import kotlin.Triple;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The editor's save, reached the way the start screen reaches it: a crop handed on to the editor, then the save button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void openGlDevice() {
        EditorScreens.reportGlEs2();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** CropImageActivity's result for one picked photo, started as WelcomeFlow.handlePickedImages starts it. */
    private Intent cropped(AppCompatActivity caller, File photo) {
        ArrayList<SelectedImage> picked = new ArrayList<>();
        picked.add(new SelectedImage(Uri.fromFile(photo), 0));
        CropBuilder.startCropImages(caller, picked, 5000);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(5200, started.requestCode);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().visible().get();
        CropImageView view = activity.findViewById(R.id.crop_image);
        view.layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** The photo cropped and handed on to the editor as the start screen does, then saved there. */
    private MainActivity cropAndSave(File photo) throws Exception {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WelcomeFlow.startMainActivityForResult(caller, cropped(caller, photo));
        Intent editorIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, editorIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        editor.topLight.performClick();
        waitFor(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);
        return editor;
    }

    @Test
    public void saveWritesTheFramedPhotoWithItsRecipe() throws Exception {
        File photo = EditorScreens.writeImage(new File(temp.getRoot(), "holiday.jpg"), 400, 300, 0xFF3366CC, Bitmap.CompressFormat.JPEG);
        CropBuilder.lastBitmap = null;
        MainActivity editor = cropAndSave(photo);
        assertNotNull(CropBuilder.lastBitmap);

        File saved = new File(FilePaths.getFuiDir(editor), "holiday.jpeg");
        assertTrue(saved.exists());
        Bitmap written = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertNotNull(written);
        // the frame surrounds the cropped photo
        assertTrue(written.getWidth() > CropBuilder.lastBitmap.getWidth());
        assertNotNull(ExifHelper.parseFields(saved.getAbsolutePath()));
        assertTrue(!editor.isEdited());
    }

    @Test
    public void batchSaveWritesEveryPickedPhoto() throws Exception {
        ArrayList<SelectedImage> picked = new ArrayList<>();
        for (String name : new String[]{"beach", "hill"}) {
            File photo = EditorScreens.writeImage(new File(temp.getRoot(), name + ".jpg"), 300, 200, 0xFFCC6633, Bitmap.CompressFormat.JPEG);
            picked.add(new SelectedImage(Uri.fromFile(photo), picked.size()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putParcelableArrayListExtra(MainActivity.EXTRA_BATCH_IMAGES, picked);
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        waitFor(() -> editor.mMainView.getOriginImage() != null);

        editor.topLight.performClick();
        waitFor(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);
        assertNotNull(BitmapFactory.decodeFile(new File(FilePaths.getFuiDir(editor), "beach.jpeg").getAbsolutePath()));
        assertNotNull(BitmapFactory.decodeFile(new File(FilePaths.getFuiDir(editor), "hill.jpeg").getAbsolutePath()));
    }

    @Test
    public void aSavedPictureIsListedByThePublishPicker() throws Exception {
        MainActivity editor = cropAndSave(EditorScreens.writeImage(new File(temp.getRoot(), "pier.jpg"), 300, 200, 0xFF6633CC, Bitmap.CompressFormat.JPEG));
        File saved = new File(FilePaths.getFuiDir(editor), "pier.jpeg");
        // a picture in the same folder that carries no recipe
        File plain = EditorScreens.writeImage(new File(FilePaths.getFuiDir(editor), "plain.jpeg"), 300, 200, 0xFF6633CC, Bitmap.CompressFormat.JPEG);
        FolderMediaProvider.files.clear();
        FolderMediaProvider.files.add(saved);
        FolderMediaProvider.files.add(plain);
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);

        // the social home's publish action asks for a picture of the app's own folder (request 5000)
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CropBuilder.pickFromPath(home);
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5000, sent.requestCode);
        ImagesPickerActivity picker = Robolectric.buildActivity(ImagesPickerActivity.class, new Intent(sent.intent)
                .setClassName(home, home.getPackageManager().resolveActivity(sent.intent, 0).activityInfo.name)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.dir_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        picker.onItemClick(0);
        assertEquals(Uri.fromFile(saved), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void customScenePhotoIsPickedCroppedAndKept() throws Exception {
        File photo = EditorScreens.writeImage(new File(temp.getRoot(), "wall.jpg"), 300, 400, 0xFF996633, Bitmap.CompressFormat.JPEG);
        MainActivity editor = EditorScreens.openCropped(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        int before = MaterialRepository.getInstance().getCustomImageCount();
        // the background category holds the custom scenes
        EditorScreens.openCategory(editor, 2);

        // BottomPanel's custom scene item, once its product check answers, asks the editor for a photo
        editor.updateRange(5400, 7);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5400, pick.requestCode);
        assertEquals(7, pick.intent.getIntExtra("pick_type_key", 0));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5210, crop.requestCode);

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().visible().get();
        ((CropImageView) cropper.findViewById(R.id.crop_image)).layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.btn_done).performClick();
        waitFor(() -> shadowOf(cropper).getResultIntent() != null);
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(before + 1, MaterialRepository.getInstance().getCustomImageCount());
    }

    @Test
    public void paletteCategoryDrawsThePhotosColourRow() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas stripes = new Canvas(photo);
        int[] colours = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
        for (int i = 0; i < colours.length; i++) {
            Paint paint = new Paint();
            paint.setColor(colours[i]);
            stripes.drawRect(i * 100, 0, i * 100 + 100, 300, paint);
        }
        MainActivity editor = EditorScreens.openCropped(photo);
        Bitmap before = Bitmap.createBitmap(editor.mMainView.getWidth(), editor.mMainView.getHeight(), Bitmap.Config.ARGB_8888);
        editor.mMainView.draw(new Canvas(before));

        EditorScreens.openCategory(editor, 7);
        Bitmap after = Bitmap.createBitmap(before.getWidth(), before.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            after.eraseColor(0);
            editor.mMainView.draw(new Canvas(after));
            return !after.sameAs(before);
        });
    }

    @Test
    public void stickerClickedInThePanelIsSavedIntoTheImage() throws Exception {
        // a sticker the user made (CropImageActivity's cut-out), kept in the customer folder
        File png = EditorScreens.writeImage(new File(temp.newFolder(FilePaths.customerFolder), "leaf.png"), 120, 120, 0xFF00FF00, Bitmap.CompressFormat.PNG);
        File photo = EditorScreens.writeImage(new File(temp.getRoot(), "park.jpg"), 400, 300, 0xFF3366CC, Bitmap.CompressFormat.JPEG);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WelcomeFlow.startMainActivityForResult(caller, cropped(caller, photo));
        Intent editorIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, editorIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        int before = editor.sticker.getStickers().size();

        // the bottom panel's sticker category opens the StickerPanel popup; a click in it picks the sticker
        EditorScreens.openCategory(editor, 4);
        StickerPanel panel = (StickerPanel) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.getClickPublisher().onNext(new NamedColorItem(png.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, editor.sticker.getStickers().size());

        editor.topLight.performClick();
        waitFor(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);
        Bitmap written = BitmapFactory.decodeFile(new File(FilePaths.getFuiDir(editor), "park.jpeg").getAbsolutePath());
        int green = 0;
        for (int y = 0; y < written.getHeight(); y += 2) {
            for (int x = 0; x < written.getWidth(); x += 2) {
                int c = written.getPixel(x, y);
                if (Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60) green++;
            }
        }
        assertTrue("sticker pixels in the saved image: " + green, green > 20);
    }

    @Test
    public void editOnAKeptStampOpensTheStampEditorAndPlacesItsResult() throws Exception {
        // a stamp the stamp editor kept: a JPEG under its cache id in the customer folder
        File jpeg = EditorScreens.writeImage(new File(temp.newFolder(FilePaths.customerFolder), "19998.jpeg"), 80, 80, 0xFFCC0000, Bitmap.CompressFormat.JPEG);
        SavingStampX kept = new SavingStampX();
        kept.setId(19998);
        StampStorage.setStamp(19998, kept);
        MainActivity editor = EditorScreens.openCropped(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        int before = editor.sticker.getStickers().size();

        // long-press in the sticker panel opens the edit menu; a JPEG can only be edited
        EditorScreens.openCategory(editor, 4);
        StickerPanel panel = (StickerPanel) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.getLongClickPublisher().onNext(new Pair<>(new Triple<>(10, 10, 40), new NamedColorItem(jpeg.getAbsolutePath())));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, menu.getChildCount());
        menu.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(17000, started.requestCode);
        assertEquals(StampEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(19998, ((SavingStampX) started.intent.getSerializableExtra("data")).getId());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("ret_image", jpeg.getAbsolutePath()));
        assertEquals(before + 1, editor.sticker.getStickers().size());
    }

    @Test
    public void textTypedInTheSignaturePanelIsDrawnOnTheImage() throws Exception {
        MainActivity editor = EditorScreens.openCropped(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

        // the bottom panel's text category opens the SignaturePanel; its "add" starts a text signature
        EditorScreens.openCategory(editor, 5);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView typed = editor.findViewById(R.id.v_signature_content);
        typed.setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();

        List<SavingSignatureX> saved = editor.mMainView.collectSavings(false, false).get(0).signaturex;
        assertEquals(1, saved.size());
        assertEquals("Hello", editor.mMainView.getSignatures().getContent(saved.get(0).id));
        Bitmap layer = Bitmap.createBitmap(editor.mMainView.getWidth(), editor.mMainView.getHeight(), Bitmap.Config.ARGB_8888);
        editor.mMainView.getSignatures().drawItems(new Canvas(layer), editor.getSignatureIndex());
        int inked = 0;
        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                if (Color.alpha(layer.getPixel(x, y)) != 0) inked++;
            }
        }
        assertTrue("text pixels: " + inked, inked > 0);
    }
}
