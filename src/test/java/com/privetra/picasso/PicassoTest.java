package com.privetra.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Images from files reach their ImageView resized and transformed; a missing file ends in onError. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoTest {

    private final int[] calls = new int[2];

    private final Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            calls[0]++;
        }

        @Override
        public void onError() {
            calls[1]++;
        }
    };

    private void waitForDelivery() throws InterruptedException {
        for (int i = 0; i < 200 && calls[0] + calls[1] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fileIsDecodedResizedAndTransformed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "red.png");
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(app);
        Picasso.with(app).load(file).resize(10, 0).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - 1);
            }

            @Override
            public String key() {
                return "cut";
            }
        }).into(view, callback);
        waitForDelivery();

        assertEquals(1, calls[0]);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(10, shown.getWidth());
        assertEquals(4, shown.getHeight());
    }

    @Test
    public void missingFileCallsOnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        Picasso.with(app).load("file:///no/such/image.png").into(view, callback);
        waitForDelivery();

        assertEquals(1, calls[1]);
        assertEquals(0, calls[0]);
        assertNull(view.getDrawable());
    }
}
