package com.privetra.fui.bz.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoaderTest.FolderMediaProvider;
import com.privetra.fui.editor.main.EditorScreens;
import com.privetra.fui.splash.welcome.MosaicActivity;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.net.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The puzzle from the start screen's button: pick two pictures, choose a layout, save the joined picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzlePickActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static void waitFor(BooleanSupplier done) throws Exception {
        assertTrue(StandIn.await(done));
    }

    /** The puzzle picker as the start screen's button opens it, on a gallery of pictures of these colours. */
    private PuzzlePickActivity openPicker(int... colors) throws Exception {
        File dir = temp.newFolder("Camera");
        FolderMediaProvider.files.clear();
        for (int i = 0; i < colors.length; i++) {
            FolderMediaProvider.addPicture(dir, "p" + i + ".png", colors[i]);
        }
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PuzzlePickActivity.start(caller);
        Intent pickIntent = shadowOf(caller).getNextStartedActivity();
        PuzzlePickActivity pick = Robolectric.buildActivity(PuzzlePickActivity.class, pickIntent).setup().visible().get();
        RecyclerView grid = pick.findViewById(R.id.dir_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == colors.length);
        return pick;
    }

    @Test
    public void twoPicturesAreJoinedAndSaved() throws Exception {
        PuzzlePickActivity pick = openPicker(Color.RED, Color.BLUE);
        pick.onItemClick(0);
        pick.onItemClick(1);
        RecyclerView layouts = pick.findViewById(R.id.puzzle_list);
        waitFor(() -> layouts.getAdapter().getItemCount() > 0 && layouts.getChildCount() > 0);
        layouts.getChildAt(0).performClick();

        Intent processIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(2, processIntent.getStringArrayListExtra(PuzzleProcessActivity.EXTRA_PICTURES).size());
        PuzzleProcessActivity process = Robolectric.buildActivity(PuzzleProcessActivity.class, processIntent).setup().visible().get();
        View puzzle = process.findViewById(R.id.puzzle_view);
        puzzle.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        puzzle.layout(0, 0, 400, 400);
        waitFor(() -> ((com.privetra.w_puzzle.PuzzleView) puzzle).getPieceBitmaps().size() == 2);

        while (shadowOf(process).getNextStartedActivity() != null) { }
        process.findViewById(R.id.option_more).performClick();
        waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);

        Intent gallery = shadowOf(process).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        String saved = GalleryActivity.getDefaultImage(process, true);
        Bitmap joined = BitmapFactory.decodeFile(Uri.parse(saved).getPath());
        assertNotNull(joined);
        assertEquals(800, joined.getWidth());
        int left = joined.getPixel(200, 400), right = joined.getPixel(600, 400);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    @Test
    public void threePicturesOfferTheLongMosaic() throws Exception {
        PuzzlePickActivity pick = openPicker(Color.RED, Color.GREEN, Color.BLUE);
        View mosaic = pick.findViewById(R.id.option_more);
        pick.onItemClick(0);
        pick.onItemClick(1);
        assertEquals(View.GONE, mosaic.getVisibility());
        pick.onItemClick(2);
        assertEquals(View.VISIBLE, mosaic.getVisibility());

        // the button takes one press in two seconds for the whole process, which an earlier test may have used
        waitFor(() -> mosaic.performClick() && shadowOf(pick).peekNextStartedActivity() != null);
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(MosaicActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Uri> photos = next.getParcelableArrayListExtra("data");
        assertEquals(3, photos.size());
        MosaicActivity mosaicScreen = Robolectric.buildActivity(MosaicActivity.class, next).setup().visible().get();
        assertFalse(mosaicScreen.isFinishing());

        // the list mode: each picture under the one before, in the list's order, all of them in the save
        ViewGroup list = mosaicScreen.findViewById(R.id.order);
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i)).getDrawable() == null) return false;
            }
            return list.getChildCount() == 3;
        });
        View save = mosaicScreen.findViewById(R.id.option_more);
        waitFor(() -> save.performClick() && shadowOf(mosaicScreen).peekNextStartedActivity() != null);
        String saved = GalleryActivity.getDefaultImage(mosaicScreen, true);
        assertTrue(saved.contains("mosaic_"));
        Bitmap whole = BitmapFactory.decodeFile(Uri.parse(saved).getPath());
        assertEquals(list.getHeight(), whole.getHeight());
        for (int i = 0; i < 3; i++) {
            View item = list.getChildAt(i);
            assertTrue(i == 0 || item.getTop() >= list.getChildAt(i - 1).getBottom());
            Bitmap picture = BitmapFactory.decodeStream(mosaicScreen.getContentResolver().openInputStream(photos.get(i)));
            int expected = picture.getPixel(30, 30), actual = whole.getPixel(whole.getWidth() / 2, (item.getTop() + item.getBottom()) / 2);
            assertEquals(Color.red(expected), Color.red(actual), 40);
            assertEquals(Color.green(expected), Color.green(actual), 40);
            assertEquals(Color.blue(expected), Color.blue(actual), 40);
        }

        // the Voronoi mode's save holds the three pictures too
        mosaicScreen.findViewById(R.id.option_more_1).performClick();
        while (shadowOf(mosaicScreen).getNextStartedActivity() != null) { }
        waitFor(() -> save.performClick() && shadowOf(mosaicScreen).peekNextStartedActivity() != null);
        String cells = GalleryActivity.getDefaultImage(mosaicScreen, true);
        assertFalse(cells.equals(saved));
        Bitmap voronoi = BitmapFactory.decodeFile(Uri.parse(cells).getPath());
        assertTrue(EditorScreens.count(voronoi, Color.RED) > 0 && EditorScreens.count(voronoi, Color.GREEN) > 0
                && EditorScreens.count(voronoi, Color.BLUE) > 0);
    }
}
