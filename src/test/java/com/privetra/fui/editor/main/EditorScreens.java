package com.privetra.fui.editor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.crop.CropBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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
