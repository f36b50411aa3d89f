/*
 * Builds and launches intents for CropImageActivity and for external image pickers. Every static
 * start method goes through create, which stores the source URI as intent data and a fixed cache
 * file as the output URI. It then chains with* calls that each put one extra, and ends in a launch
 * method that has its own fixed request code. The requestCode a caller passes is never used for
 * startActivityForResult; it is stored in an extra for the crop screen to read. The pick methods
 * build intents for custom actions and show a toast when no activity handles them.
 */
package com.privetra.fui.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.privetra.common.graphics.Size;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.PositionBundle;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.utils.FilePaths;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class CropBuilder {

    private Intent intent;
    public static Bitmap lastBitmap;

    private static CropBuilder create(Uri src, Context context) {
        // Every builder writes to the same cache file, so a new crop replaces the previous output.
        File outFile = new File(context.getCacheDir(), "cropped");
        Uri dst = Uri.fromFile(outFile);
        return new CropBuilder(src, dst);
    }

    private CropBuilder(Uri source, Uri destination) {
        intent = new Intent();

        intent.setData(source);
        intent.putExtra("output", destination);
    }

    /**
     * x and y are stored unchanged as two int extras; no ratio is reduced or checked here.
     */
    public CropBuilder withAspect(int x, int y) {
        intent.putExtra("aspect_x", x);
        intent.putExtra("aspect_y", y);
        return this;
    }

    public CropBuilder withSavingFile(int type) {
        intent.putExtra("saving_file", type);
        return this;
    }


    public CropBuilder withMaxSize(int x, int y) {
        intent.putExtra("max_x", x);
        intent.putExtra("max_y", y);
        return this;
    }


    private CropBuilder withPickType(int type) {
        intent.putExtra("pick_type_key", type);
        return this;
    }

    /**
     * Shares the key through_crop_param with withPosition; putExtra keeps only the last value, so
     * a builder given both sends the later one.
     */
    public CropBuilder withParam(Size size) {
        intent.putExtra("through_crop_param", size);
        return this;
    }


    public CropBuilder withPosition(PositionBundle bundle) {
        intent.putExtra("through_crop_param", bundle);
        return this;
    }

    public CropBuilder withMedia(Serializable ms) {
        intent.putExtra("through_media_param", ms);
        return this;
    }

    private CropBuilder keepRatio(boolean keep) {
        intent.putExtra("keep_original_width_height_ratio", keep);
        return this;
    }

    /**
     * Batch images are attached through FrameBatchHelper rather than under a plain extra key here.
     */
    private CropBuilder withImages(ArrayList<SelectedImage> images) {
        FrameBatchHelper.setBatchImages(intent, images);
        return this;
    }

    private CropBuilder withRequestCode(int requestCode) {
        intent.putExtra("choose_image_request_code_key", requestCode);
        return this;
    }

    private CropBuilder withInitialRatio(float ratio) {
        intent.putExtra("initial_with_original_width_height_ratio", ratio);
        return this;
    }

    /**
     * Through buildCrop it gets initial ratio 0, a 4096 x 4096 size cap and saving type 4; only
     * the pick type, aspect and launch code differ from the sibling methods.
     */
    public static void startCrop(Activity activity, Uri source, int requestCode) {
        buildCrop(activity, source, requestCode, 4)
                .withPickType(16)
                .withAspect(1, 1)
                .launchCropAvatar(activity);
    }

    public static void startCropWithPick(Activity activity, Uri source, int requestCode) {
        buildCrop(activity, source, requestCode, 5)
                .withPickType(12)
                .withAspect(1, 1)
                .launchCropPick(activity);
    }

    public static void startCropWithParam(Activity activity, Uri source, Size size, int requestCode) {
        buildCrop(activity, source, requestCode, 6)
                .withPickType(13)
                .withParam(size)
                .launchCropCamera(activity);
    }

    /**
     * images must be non-empty: the first image's URI becomes the intent data, while the whole
     * list travels as batch images.
     */
    public static void startCropImages(Activity activity, ArrayList<SelectedImage> images, int requestCode) {
        create(images.get(0).uri, activity)
                .withImages(images)
                .withInitialRatio(0.9f)
                .withRequestCode(requestCode)
                .withMaxSize(4096, 4096)
                .withPickType(10)
                .launchCrop(activity);
    }

    /**
     * The double is narrowed to float, so a ratio of 1.3333333333 is sent as about 1.3333334.
     */
    public static void startCropRatio(Activity activity, Uri source, int requestCode, double resolutionRatio) {
        create(source, activity)
                .withInitialRatio((float) resolutionRatio)
                .withRequestCode(requestCode)
                .withAspect(-1, -1)
                .withMaxSize(4096, 4096)
                .withPickType(10)
                .launchCrop(activity);
    }


    public static void startCropWithMedia(Activity activity, Uri source, Serializable mediaSource, int requestCode) {
        create(source, activity)
                .withInitialRatio(0.9f)
                .withMedia(mediaSource)
                .withRequestCode(requestCode)
                .withPickType(10)
                .withMaxSize(4096, 4096)
                .launchCropMulti(activity);
    }

    public static void startCropSaving(Activity activity, Uri source, int requestCode) {
        buildCropAspect(activity, source, requestCode, 1, 1, 3)
                .withPickType(6)
                .launchCropSave(activity);
    }


    /**
     * With a null size no aspect extras are set; request code 6161 goes to start directly instead
     * of through a launch helper.
     */
    public static void startCropResult(Activity activity, Uri source, int requestCode, Size size) {
        CropBuilder builder = buildCrop(activity, source, requestCode, 7).withPickType(14);
        if (size != null) {
            builder.withAspect(size.getWidth(), size.getHeight());
        }
        builder.start(activity, 6161);
    }

    public static void startCropAspect(Activity activity, Uri source, int requestCode, int aspectX, int aspectY) {
        buildCropAspect(activity, source, requestCode, aspectX, aspectY, 1)
                .withPickType(7)
                .launchCropAspect(activity);
    }

    /**
     * This is the only start method that sets no initial ratio.
     */
    public static void startCropPosition(Activity activity, Uri source, int requestCode, PositionBundle bundle) {
        create(source, activity)
                .withRequestCode(requestCode)
                .withMaxSize(4096, 4096)
                .withPosition(bundle)
                .withPickType(11)
                .withSavingFile(2)
                .launchCropPosition(activity);
    }

    public static void startCropMax(Activity activity, Uri source, int requestCode) {
        create(source, activity)
                .withInitialRatio(0.9f)
                .withRequestCode(requestCode)
                .withMaxSize(4096, 4096)
                .withPickType(9)
                .launchCropDefault(activity);
    }

    /**
     * Shared setup for startCrop, startCropWithPick, startCropWithParam and startCropResult;
     * fileType becomes the saving_file extra.
     */
    private static CropBuilder buildCrop(Activity activity, Uri source, int requestCode, int fileType) {
        return create(source, activity)
                .withInitialRatio(0f)
                .withRequestCode(requestCode)
                .withMaxSize(4096, 4096)
                .withSavingFile(fileType);
    }

    /**
     * Same steps as buildCrop plus keepRatio(false) and the given aspect; used by startCropSaving
     * with 1:1 and by startCropAspect.
     */
    private static CropBuilder buildCropAspect(Activity activity, Uri source, int requestCode, int x, int y, int fileType) {
        return create(source, activity)
                .withInitialRatio(0f)
                .withRequestCode(requestCode)
                .withMaxSize(4096, 4096)
                .keepRatio(false)
                .withAspect(x, y)
                .withSavingFile(fileType);
    }

    /**
     * Each launch helper only fixes the request code that onActivityResult receives for its flow.
     */
    private void launchCrop(Activity activity) {
        this.start(activity, 5200);
    }

    private void launchCropMulti(Activity activity) {
        this.start(activity, 5211);
    }

    private void launchCropAspect(Activity activity) {
        this.start(activity, 5210);
    }

    private void launchCropSave(Activity activity) {
        this.start(activity, 5310);
    }

    private void launchCropPosition(Activity activity) {
        this.start(activity, 5510);
    }

    private void launchCropPick(Activity activity) {
        this.start(activity, 6149);
    }

    private void launchCropAvatar(Activity activity) {
        this.start(activity, 6150);
    }

    private void launchCropCamera(Activity activity) {
        this.start(activity, 6151);
    }

    private void launchCropDefault(Activity activity) {
        this.start(activity, 5300);
    }

    /**
     * The requestCode here is the one onActivityResult sees, unlike the value stored by
     * withRequestCode.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(buildIntent(activity), requestCode);
    }

    /**
     * Returns the builder's own intent, not a copy, so later with* calls still change it.
     */
    public Intent buildIntent(Context context) {
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }

    /**
     * Reads the Throwable stored under error in the result intent; null when that extra is absent.
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra("error");
    }

    /**
     * Only this picker uses the single-image action; its mode 4, type 10 and code 5100 are fixed.
     */
    public static void pickImage(Activity activity) {
        Intent intent = createPickerIntent();
        intent.putExtra("pick_mode_key", 4);
        intent.putExtra("pick_type_key", 10);
        startPicker(activity, intent, 5100);
    }

    /**
     * Sets mode 2 and request code 5000 on an intent whose pick type the caller already set;
     * pickFrame is its only user.
     */
    private static void launchPick(Activity activity, Intent intent) {
        intent.putExtra("pick_mode_key", 2);
        startPicker(activity, intent, 5000);
    }

    /**
     * Writes into the caller's intent: mode 2 (written as 0x2) and pick type 8 replace any values
     * it held.
     */
    public static void pickFromIntent(Activity activity, Intent intent) {
        intent.putExtra("pick_mode_key", 0x2);
        intent.putExtra("pick_type_key", 8);
        startPicker(activity, intent, 5000);
    }

    public static void pickAlbum(Activity activity) {
        Intent intent = createBatchPickerIntent();
        intent.putExtra("pick_mode_key", 2);
        intent.putExtra("pick_type_key", 9);
        startPicker(activity, intent, 5110);
    }

    public static void pickFrame(Activity activity) {
        Intent intent = createBatchPickerIntent();
        intent.putExtra("pick_type_key", 6);
        launchPick(activity, intent);
    }

    public static void pickFromPath(Activity activity) {
        Intent intent = createBatchPickerIntent();
        intent.putExtra("pick_type_key", 4);
        // The mode comes from getPickMode, which always returns 1026, and the picker is pointed at
        // the absolute path of FilePaths.getFuiDir.
        intent.putExtra("pick_mode_key", getPickMode());
        intent.putExtra("pick_path_key", FilePaths.getFuiDir(activity).getAbsolutePath());
        startPicker(activity, intent, 5000);
    }


    /**
     * A missing handler for the action becomes a toast instead of a crash.
     */
    public static void startPicker(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showPickError(activity);
        }
    }


    public static Intent createPickerIntent() {
        return new Intent("frame_picker.IPC.ACTION", Uri.parse("frame://frame.intent.data.host"));
    }

    public static Intent createBatchPickerIntent() {
        return new Intent("frame_batch_picker.IPC.ACTION", Uri.parse("info://test.intent.data.host"));
    }

    private static void showPickError(Context context) {
        Toast.makeText(context.getApplicationContext(), R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
    }

    public static int getPickMode() {
        return 1026;
    }
}
