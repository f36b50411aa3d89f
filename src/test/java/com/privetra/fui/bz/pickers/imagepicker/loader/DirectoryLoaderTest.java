package com.privetra.fui.bz.pickers.imagepicker.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageFolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picker's folder load: pictures the test writes into two folders come back from the media
 * store, grouped per folder behind a "Recent" folder holding all of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectoryLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The media store: one row per picture file under the test's folders, newest first. */
    public static class FolderMediaProvider extends ContentProvider {
        public static final List<File> files = new ArrayList<>();
        static String[] lastSelectionArgs;

        /** A one-colour picture written into the folder and listed by the media store. */
        public static File addPicture(File dir, String name, int color) throws java.io.IOException {
            File file = new File(dir, name);
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(file);
            return file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            lastSelectionArgs = selectionArgs;
            MatrixCursor cursor = new MatrixCursor(projection);
            int id = 1;
            for (File file : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Files.FileColumns._ID: row[i] = id; break;
                        case MediaStore.Images.ImageColumns.BUCKET_ID: row[i] = String.valueOf(file.getParent().hashCode()); break;
                        case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: row[i] = file.getParentFile().getName(); break;
                        case MediaStore.Files.FileColumns.DATA: row[i] = file.getAbsolutePath(); break;
                        case MediaStore.MediaColumns.DATE_ADDED: row[i] = file.lastModified() / 1000; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
                id++;
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private File picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }

    @Test
    public void picturesOfAFolderAreGroupedBehindRecent() throws Exception {
        File camera = temp.newFolder("Camera");
        File saved = temp.newFolder("Saved");
        FolderMediaProvider.files.clear();
        FolderMediaProvider.files.addAll(Arrays.asList(
                picture(camera, "a.png"), picture(saved, "b.png"), picture(camera, "c.png")));
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<List<ImageFolder>> results = new ArrayList<>();
        DirectoryLoader.loadDirectories(activity, results::add);

        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, results.size());
        List<ImageFolder> folders = results.get(0);
        assertEquals(3, folders.size());
        ImageFolder recent = folders.get(0);
        assertEquals("Recent", recent.getId());
        assertEquals(3, recent.getImagePaths().size());
        assertEquals(FolderMediaProvider.files.get(0).getAbsolutePath(), recent.getCoverPath());
        // only pictures are asked for
        assertEquals(Arrays.asList(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)),
                Arrays.asList(FolderMediaProvider.lastSelectionArgs));

        ImageFolder cameraFolder = null;
        for (ImageFolder folder : folders) {
            if ("Camera".equals(folder.getName())) {
                cameraFolder = folder;
            }
        }
        assertNotNull(cameraFolder);
        assertEquals(Arrays.asList(new File(camera, "a.png").getAbsolutePath(), new File(camera, "c.png").getAbsolutePath()),
                cameraFolder.getImagePaths());
        assertEquals(new File(camera, "a.png").getAbsolutePath(), cameraFolder.getCoverPath());
    }
}
