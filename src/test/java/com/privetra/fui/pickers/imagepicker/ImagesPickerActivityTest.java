package com.privetra.fui.pickers.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoaderTest.FolderMediaProvider;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The picker as the start screen opens it: through the implicit picker actions, its result read back by WelcomeFlow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class ImagesPickerActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private AppCompatActivity caller;

    @Before
    public void setUp() throws Exception {
        File folder = temp.newFolder("Holiday");
        FolderMediaProvider.files.clear();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            File file = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            FolderMediaProvider.files.add(file);
        }
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Resolves the implicit intent the caller sent, then runs the picker until its folder is shown. */
    private ActivityController<ImagesPickerActivity> openPicker() throws Exception {
        Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ResolveInfo info = caller.getPackageManager().resolveActivity(sent, 0);
        assertNotNull(info);
        assertEquals(ImagesPickerActivity.class.getName(), info.activityInfo.name);
        ActivityController<ImagesPickerActivity> controller = Robolectric.buildActivity(ImagesPickerActivity.class,
                new Intent(sent).setClassName(caller, info.activityInfo.name)).setup();
        for (int i = 0; i < 300 && (controller.get().adapter == null || controller.get().adapter.getImageCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, controller.get().adapter.getImageCount());
        return controller;
    }

    @Test
    public void singlePickReturnsThePictureAtOnce() throws Exception {
        WelcomeFlow.startCropPickType13(caller);
        ImagesPickerActivity picker = openPicker().get();

        picker.onItemClick(1);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Uri.fromFile(FolderMediaProvider.files.get(1)), result.getData());
        assertEquals(1, FrameBatchHelper.getBatchImages(result).size());
    }

    @Test
    public void batchPickOpensTheEditorWithEveryPicture() throws Exception {
        CropBuilder.pickImage(caller);
        ImagesPickerActivity picker = openPicker().get();

        picker.onItemClick(0);
        picker.onItemClick(2);
        assertTrue(!picker.isFinishing());
        picker.findViewById(R.id.option_more).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<SelectedImage> images = FrameBatchHelper.getBatchImages(result);
        assertEquals(2, images.size());
        assertEquals(Uri.fromFile(FolderMediaProvider.files.get(2)), images.get(1).uri);
        WelcomeFlow.handlePickedImages(caller, result, () -> { });
        Intent editor = shadowOf(caller).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, FrameBatchHelper.getBatchImages(editor).size());
    }
}
