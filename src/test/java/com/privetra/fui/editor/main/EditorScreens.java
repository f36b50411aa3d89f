package com.privetra.fui.editor.main;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.crop.CropImageActivity;
import com.privetra.fui.crop.CropImageView;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.splash.welcome.WelcomeActivity;
import com.privetra.fui.utils.FilePaths;
import com.privetra.w.other.BaseViewHolder;
import com.privetra.fui.net.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Steps the editor's tests share: the device they run on, opening the editor and its categories, photos on disk. */
public final class EditorScreens {

    private EditorScreens() {
    }

    /** The filter preview's GPUImageView asks the device for OpenGL ES 2, which every phone it runs on has. */
    public static void reportGlEs2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    /** The editor as CropImageActivity hands it a cropped photo (CropBuilder.lastBitmap and the shape bundle). */
    static MainActivity openCropped(Bitmap photo) {
        CropBuilder.lastBitmap = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_SHAPE_BUNDLE, new ShapeBundle(null, 0, null, new ArrayList<>()));
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * The editor as the home opens it: the frames button, the picker's answer with these pictures,
     * then for a single one the crop (CropImageActivity's done), as WelcomeFlow.handlePickedImages routes them.
     */
    static MainActivity openFromHome(File... photos) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        home.findViewById(R.id.frames).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6110, pick.requestCode);
        ArrayList<SelectedImage> picked = new ArrayList<>();
        for (File photo : photos) {
            picked.add(new SelectedImage(Uri.fromFile(photo), picked.size()));
        }
        Intent answer = new Intent().setData(picked.get(0).uri);
        FrameBatchHelper.setBatchImages(answer, picked);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        if (photos.length == 1) {
            CropImageActivity cropper = cropToDone(next.intent);
            shadowOf(home).receiveResult(next.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            next = shadowOf(home).getNextStartedActivityForResult();
        }
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, next.intent).setup().visible().get();
        waitFor(() -> editor.mMainView.getOriginImage() != null);
        return editor;
    }

    /** Runs the crop screen this intent starts to its done button. */
    public static CropImageActivity cropToDone(Intent intent) throws Exception {
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, intent).setup().visible().get();
        ((CropImageView) cropper.findViewById(R.id.crop_image)).layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.btn_done).performClick();
        waitFor(() -> shadowOf(cropper).getResultIntent() != null);
        return cropper;
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    static void waitFor(BooleanSupplier done) throws Exception {
        assertTrue(StandIn.await(done));
    }

    /** Taps save and waits for the save to end. */
    static void save(MainActivity editor) throws Exception {
        editor.topLight.performClick();
        waitFor(() -> !editor.isSaving());
    }

    /** Reads (and takes away) the picture the save wrote for the photo of this name. */
    static Bitmap written(MainActivity editor, String name) {
        File[] written = FilePaths.getFuiDir(editor).listFiles((dir, file) -> file.startsWith(name + "."));
        assertEquals(1, written.length);
        Bitmap saved = BitmapFactory.decodeFile(written[0].getAbsolutePath());
        written[0].delete();
        return saved;
    }

    /** How many pixels of the picture are this colour, give or take a JPEG's drift. */
    public static int count(Bitmap picture, int colour) {
        int found = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.red(colour)) < 30 && Math.abs(Color.green(c) - Color.green(colour)) < 30
                        && Math.abs(Color.blue(c) - Color.blue(colour)) < 30) found++;
            }
        }
        return found;
    }

    /** Scrolls the open category's list to the first item whose data passes, and returns its holder. */
    static BaseViewHolder<?> findItem(MainActivity editor, Predicate<Object> wanted) {
        RecyclerView list = editor.findViewById(R.id.hlvCustomList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            BaseViewHolder<?> holder = (BaseViewHolder<?>) list.findViewHolderForAdapterPosition(i);
            if (holder != null && wanted.test(holder.getData())) return holder;
        }
        throw new AssertionError("no such item in the category");
    }

    /** Taps the bottom panel's first-row category at this position. */
    static void openCategory(MainActivity editor, int position) {
        RecyclerView categories = editor.findViewById(R.id.first_category);
        categories.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-colour picture of this size written to the file. */
    static File writeImage(File file, int width, int height, int colour, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }
}
