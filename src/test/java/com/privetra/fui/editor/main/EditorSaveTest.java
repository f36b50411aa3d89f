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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.account.AccountManager;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.SavingStampX;
import com.privetra.stamp.edit.StampStorage;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.bz.main.bottom.sticker.StickerPanel;
import com.privetra.fui.bz.main.bottom.template.TemplateStore;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoaderTest.FolderMediaProvider;
import com.privetra.fui.bz.stamp.StampEditActivity;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.crop.CropImageActivity;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pickers.imagepicker.ImagesPickerActivity;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.ShadowSecureConfig;

import kotlin.Triple;

import org.junit.After;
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
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The editor's save, reached the way the home reaches it: the frames pick (cropped when it is one picture), the editor, then the save button. */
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

    /** The VIP test's sign-in is kept by the account singleton, which outlives each test's app. */
    @After
    public void signOut() {
        AccountManager.getInstance().getSession().logout(RuntimeEnvironment.getApplication());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        EditorScreens.waitFor(done);
    }

    @Test
    public void saveWritesTheFramedPhotoWithItsRecipe() throws Exception {
        File photo = EditorScreens.writeImage(new File(temp.getRoot(), "holiday.jpg"), 400, 300, 0xFF3366CC, Bitmap.CompressFormat.JPEG);
        CropBuilder.lastBitmap = null;
        MainActivity editor = EditorScreens.openFromHome(photo);
        assertNotNull(CropBuilder.lastBitmap);

        editor.topLight.performClick();
        waitFor(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);

        File saved = new File(FilePaths.getFuiDir(editor), "holiday.jpeg");
        assertTrue(saved.exists());
        Bitmap written = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertNotNull(written);
        // the frame surrounds the cropped photo, which fills much of the picture in its colour
        assertTrue(written.getWidth() > CropBuilder.lastBitmap.getWidth());
        int photoPixels = EditorScreens.count(written, 0xFF3366CC);
        assertTrue("photo pixels: " + photoPixels, photoPixels > written.getWidth() * written.getHeight() / 20);
        assertNotNull(ExifHelper.parseFields(saved.getAbsolutePath()));
        assertTrue(!editor.isEdited());
    }

    @Test
    public void photoIsSavedInsideTheFrameChosenWithItsCategoryOpen() throws Exception {
        MainActivity editor = EditorScreens.openFromHome(
                EditorScreens.writeImage(new File(temp.getRoot(), "red.jpg"), 400, 300, Color.RED, Bitmap.CompressFormat.JPEG));
        int height = editor.mMainView.getHeight();

        // the frames category opens its rows under the editor, which keeps its place on screen
        EditorScreens.openCategory(editor, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(editor.mMainView.getHeight() + " of " + height, editor.mMainView.getHeight() > height / 2);
        // glass blue, second in the list, can be chosen: the list opens with the current frame's index marked, not with it
        EditorScreens.findItem(editor, data -> ((LabeledDrawableItem) data).resId == 15).itemView.findViewById(R.id.itemRl).performClick();
        waitFor(() -> editor.mMainView.getParam().frame.getType() == 15);

        EditorScreens.save(editor);
        Bitmap saved = EditorScreens.written(editor, "red");
        int red = EditorScreens.count(saved, Color.RED);
        assertTrue("photo pixels: " + red, red > saved.getWidth() * saved.getHeight() / 20);
        // the frame is round it: the picture's top and bottom rows hold none of the photo
        assertEquals(0, EditorScreens.count(Bitmap.createBitmap(saved, 0, 0, saved.getWidth(), 1), Color.RED));
        assertEquals(0, EditorScreens.count(Bitmap.createBitmap(saved, 0, saved.getHeight() - 1, saved.getWidth(), 1), Color.RED));
    }

    @Test
    public void batchSavesEachPictureInItsColourAndTheStripSwitchesThem() throws Exception {
        MainActivity editor = EditorScreens.openFromHome(
                EditorScreens.writeImage(new File(temp.getRoot(), "beach.jpg"), 400, 300, Color.RED, Bitmap.CompressFormat.JPEG),
                EditorScreens.writeImage(new File(temp.getRoot(), "hill.jpg"), 300, 500, Color.BLUE, Bitmap.CompressFormat.JPEG));
        assertTrue(editor.isBatchMode());

        // the second picture, never shown, is saved in its colour as the first is
        EditorScreens.save(editor);
        Bitmap beach = EditorScreens.written(editor, "beach");
        Bitmap hill = EditorScreens.written(editor, "hill");
        assertTrue(EditorScreens.count(beach, Color.RED) > beach.getWidth() * beach.getHeight() / 20);
        assertTrue(EditorScreens.count(hill, Color.BLUE) > hill.getWidth() * hill.getHeight() / 20);

        // the strip over the editor shows both; a tap on the second puts it in the editor
        RecyclerView strip = editor.findViewById(R.id.main_batch_preview);
        assertEquals(View.VISIBLE, strip.getVisibility());
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.batch_item_root).performClick();
        waitFor(() -> editor.getSelectedIndex() == 1);
        Bitmap shown = editor.mMainView.getOriginImage();
        assertTrue(EditorScreens.count(shown, Color.BLUE) > shown.getWidth() * shown.getHeight() / 2);
    }

    @Test
    public void aSavedPictureIsListedByThePublishPicker() throws Exception {
        MainActivity editor = EditorScreens.openFromHome(EditorScreens.writeImage(new File(temp.getRoot(), "pier.jpg"), 300, 200, 0xFF6633CC, Bitmap.CompressFormat.JPEG));
        EditorScreens.save(editor);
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
        editor.openPicker(5400, 7);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5400, pick.requestCode);
        assertEquals(7, pick.intent.getIntExtra("pick_type_key", 0));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5210, crop.requestCode);

        CropImageActivity cropper = EditorScreens.cropToDone(crop.intent);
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

    /** A photo opened in the editor gets its palette's muted colour as the matte. */
    @Test
    public void openedPhotoTakesItsPalettesMutedColourForTheMatte() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas blocks = new Canvas(photo);
        blocks.drawColor(0xFF7A8C99);
        Paint paint = new Paint();
        paint.setColor(0xFFE53935);
        blocks.drawRect(0, 0, 100, 200, paint);
        paint.setColor(0xFF1E88E5);
        blocks.drawRect(200, 0, 300, 200, paint);
        // the muted swatch as androidx Palette finds it, with PaletteUtils' fallback
        int fallback = Color.argb(0xFF, 0xD0, 0xD0, 0xFF);
        int muted = Palette.from(photo).generate().getMutedColor(fallback);
        assertTrue(muted != fallback);

        MainActivity editor = EditorScreens.openCropped(photo);
        waitFor(() -> editor.mMainView.getParam().matteColor != Color.WHITE);
        assertEquals(Integer.toHexString(muted), Integer.toHexString(editor.mMainView.getParam().matteColor));
    }

    @Test
    public void stickerClickedInThePanelIsSavedIntoTheImage() throws Exception {
        // a sticker the user made (CropImageActivity's cut-out), kept in the customer folder
        File png = EditorScreens.writeImage(new File(temp.newFolder(FilePaths.customerFolder), "leaf.png"), 120, 120, 0xFF00FF00, Bitmap.CompressFormat.PNG);
        File photo = EditorScreens.writeImage(new File(temp.getRoot(), "park.jpg"), 400, 300, 0xFF3366CC, Bitmap.CompressFormat.JPEG);
        MainActivity editor = EditorScreens.openFromHome(photo);
        int before = editor.sticker.getStickers().size();

        // the bottom panel's sticker category opens the StickerPanel popup; a click in it picks the sticker
        EditorScreens.openCategory(editor, 4);
        StickerPanel panel = (StickerPanel) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.getClickPublisher().onNext(new NamedColorItem(png.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, editor.sticker.getStickers().size());

        EditorScreens.save(editor);
        Bitmap written = EditorScreens.written(editor, "park");
        int green = EditorScreens.count(written, 0xFF00FF00);
        assertTrue("sticker pixels in the saved image: " + green, green > 80);
        assertTrue(EditorScreens.count(written, 0xFF3366CC) > written.getWidth() * written.getHeight() / 20);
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
    public void textTypedInTheSignaturePanelIsSavedInThePicture() throws Exception {
        MainActivity editor = openWithNewText("note");
        TextView typed = editor.findViewById(R.id.v_signature_content);
        typed.setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        List<SavingSignatureX> kept = editor.mMainView.collectSavings(false, false).get(0).signaturex;
        assertEquals(1, kept.size());
        assertEquals("Hello", editor.mMainView.getSignatures().getContent(kept.get(0).id));

        // the text is in the saved picture: it holds more of the text's white than once the text is emptied
        EditorScreens.save(editor);
        Bitmap withText = EditorScreens.written(editor, "note");
        typed.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        EditorScreens.save(editor);
        Bitmap without = EditorScreens.written(editor, "note");
        assertTrue(EditorScreens.count(withText, Color.WHITE) + " to " + EditorScreens.count(without, Color.WHITE),
                EditorScreens.count(withText, Color.WHITE) > EditorScreens.count(without, Color.WHITE));
    }

    /** Text turned vertical shows one character a line, and a typed U+1F914 emoji stays whole on its own line. */
    @Test
    public void verticalTextKeepsATypedEmojiWholeOnItsLine() throws Exception {
        MainActivity editor = openWithNewText("think");
        // the keyboard commits each key at the cursor
        TextView typed = editor.findViewById(R.id.v_signature_content);
        typed.getEditableText().insert(typed.getSelectionEnd(), "a");
        // what the panel's direction button asks of the editor (the panel itself is never told which text is selected)
        editor.toggleSignatureVertical(editor.mMainView.collectSavings(false, false).get(0).signaturex.get(0).id);
        for (String key : new String[] {"\uD83E\uDD14", "b"}) {
            typed.getEditableText().insert(typed.getSelectionEnd(), key);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // one line a character: no line break between the emoji's two halves
        assertEquals(3, typed.getText().toString().split("\n").length);
        assertEquals("a\n\uD83E\uDD14\nb", typed.getText().toString());
    }

    /** A text cleared while horizontal and turned vertical again keeps the first key typed into it. */
    @Test
    public void clearedTextTurnedVerticalKeepsTheFirstKeyTyped() throws Exception {
        MainActivity editor = openWithNewText("cleared");
        TextView typed = editor.findViewById(R.id.v_signature_content);
        typed.getEditableText().insert(typed.getSelectionEnd(), "a");
        long id = editor.mMainView.collectSavings(false, false).get(0).signaturex.get(0).id;
        editor.toggleSignatureVertical(id);
        typed.getEditableText().insert(typed.getSelectionEnd(), "b");
        editor.toggleSignatureVertical(id);
        typed.getEditableText().clear();
        editor.toggleSignatureVertical(id);
        typed.getEditableText().insert(typed.getSelectionEnd(), "x");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("x", typed.getText().toString());
    }

    /**
     * The editor opened from the home on a red name.jpg, with a new text added: the bottom panel's
     * text category opens the SignaturePanel, and its "add" starts a text signature.
     */
    private MainActivity openWithNewText(String name) throws Exception {
        MainActivity editor = EditorScreens.openFromHome(
                EditorScreens.writeImage(new File(temp.getRoot(), name + ".jpg"), 400, 300, Color.RED, Bitmap.CompressFormat.JPEG));
        EditorScreens.openCategory(editor, 5);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** On a decimal-comma phone, the saved picture's recipe still gives back its text's scale, alpha and slant. */
    @Test
    public void textRecipeReadsBackUnderADecimalCommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity editor = openWithNewText("komma");
            ((TextView) editor.findViewById(R.id.v_signature_content)).setText("Hallo");
            shadowOf(Looper.getMainLooper()).idle();
            EditorScreens.save(editor);

            // the gallery reads the saved picture's recipe back as a template
            File saved = new File(FilePaths.getFuiDir(editor), "komma.jpeg");
            SavingSignatureX text = TemplateStore.parseTemplate(saved.getAbsolutePath()).signaturex.get(0);
            assertEquals("Hallo", text.pureContent());
            // a new text is full size, opaque and slanted back a quarter
            assertEquals(1f, text.getScale(), 0.001f);
            assertEquals(1f, text.getAlpha(), 0.001f);
            assertEquals(-0.25f, text.getSkew(), 0.001f);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void refusedVipFrameIsSavedWithTheWatermarkAndWithoutItOnceBought() throws Exception {
        FuiApplication app = StandIn.signIn("40191");
        StandIn.resetNetToggle();
        File photo = EditorScreens.writeImage(new File(temp.getRoot(), "vip.jpg"), 400, 300, Color.RED, Bitmap.CompressFormat.JPEG);
        Bitmap refused = saveWithClassicalSilver(app, photo);
        assertTrue(StandIn.server().markPaid(StandIn.placeOrder(app, 600, 1)));
        Bitmap bought = saveWithClassicalSilver(app, photo);

        // the watermark's text lies under the photo
        assertTrue(watermarkPixels(refused) > 50);
        assertEquals(0, watermarkPixels(bought));
    }

    /** Pixels of the watermark's ink (the red background inverted: far more green than red) in the band under the photo, a fifteenth of its width tall. */
    private static int watermarkPixels(Bitmap saved) {
        int bottom = 0;
        int width = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            int red = EditorScreens.count(Bitmap.createBitmap(saved, 0, y, saved.getWidth(), 1), Color.RED);
            if (red > saved.getWidth() / 5) bottom = y;
            width = Math.max(width, red);
        }
        int ink = 0;
        for (int y = bottom + 1; y <= bottom + width / 15; y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                if (Color.green(saved.getPixel(x, y)) - Color.red(saved.getPixel(x, y)) > 60) ink++;
            }
        }
        return ink;
    }

    /** Products fetched for the signed-in user, the editor opened from the home, the frames category's classical silver (on sale) chosen, then saved. */
    private static Bitmap saveWithClassicalSilver(FuiApplication app, File photo) throws Exception {
        ProductManager.getInstance().clearCache(app);
        boolean[] fetched = {false};
        ProductManager.getInstance().fetchProducts(app, true, () -> fetched[0] = true);
        waitFor(() -> fetched[0]);
        MainActivity editor = EditorScreens.openFromHome(photo);
        EditorScreens.openCategory(editor, 1);
        EditorScreens.findItem(editor, data -> data instanceof LabeledDrawableItem && ((LabeledDrawableItem) data).resId == 51)
                .itemView.findViewById(R.id.itemRl).performClick();
        waitFor(() -> editor.mMainView.getParam().frame.getType() == 51);
        EditorScreens.save(editor);
        return EditorScreens.written(editor, "vip");
    }
}
