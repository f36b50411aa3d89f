package com.privetra.fui.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.widget.ProgressOverlay;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.bz.contract.BatchSaveListener;
import com.privetra.fui.bz.contract.SingleSaveListener;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.bundle.main.UriBundle;
import com.privetra.fui.biz.process.FilterPresenter;
import com.privetra.fui.db.pending.SavingRecorder;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.editor.main.MainView;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.net.scene.UsageCounter;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.IntString;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingSignature;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.SavingSticker;
import com.privetra.saving.relate.CropShape;
import com.privetra.saving.relate.PaletteType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.typeface.PathTypeface;
import com.privetra.typeface.TypefaceRegistry;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSaver {

    /**
     * Shows the progress overlay on the container, writes the poster file, then hides the overlay
     * and notifies the listener. Errors are only reported.
     */
    public static void savePoster(final AppCompatActivity activity, final ViewGroup container, int containerRatio, Bitmap rawBitmap, final SingleSaveListener listener) {
        final ProgressOverlay overlay = ProgressOverlay.show(container, containerRatio);
        Observable.fromCallable(() -> posterFromActivity(activity, rawBitmap))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(bundle -> notifyPosterSaved(container, overlay, listener, bundle))
                .subscribe(Functions.emptyConsumer(), e -> {
                    notifyPosterSaved(container, overlay, listener, null);
                    reportPosterError(e);
                });
    }

    private static ImageBundle posterFromActivity(AppCompatActivity activity, Bitmap raw) {
        return createPosterImage(activity, raw);
    }

    private static Boolean notifyPosterSaved(ViewGroup container, ProgressOverlay overlay, SingleSaveListener listener, ImageBundle bundle) {
        return notifySaveFinish(container, overlay, listener, bundle);
    }

    private static void reportPosterError(Throwable e) {
        UiHelper.reportError(e);
    }

    public static void saveMosaic(final AppCompatActivity activity, final ViewGroup container, int containerRatio, Bitmap rawBitmap, final SingleSaveListener listener) {
        final ProgressOverlay overlay = ProgressOverlay.show(container, containerRatio);
        Observable.fromCallable(() -> mosaicFromActivity(activity, rawBitmap))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(bundle -> notifyMosaicSaved(container, overlay, listener, bundle))
                .subscribe(Functions.emptyConsumer(), e -> {
                    notifyMosaicSaved(container, overlay, listener, null);
                    reportMosaicError(e);
                });
    }

    private static ImageBundle mosaicFromActivity(AppCompatActivity activity, Bitmap raw) {
        return createMosaicImage(activity, raw);
    }

    private static Boolean notifyMosaicSaved(ViewGroup container, ProgressOverlay overlay, SingleSaveListener listener, ImageBundle bundle) {
        return notifySaveFinish(container, overlay, listener, bundle);
    }

    private static void reportMosaicError(Throwable e) {
        UiHelper.reportError(e);
    }

    /**
     * Goes to the download directory. Posters and mosaics go to the app directory with a prefix
     * and a timestamp.
     */
    public static ImageBundle createOriginalImage(Context context, Bitmap rawBitmap) {
        return saveBitmapToFile(
                com.privetra.common.image.FileUtils.createJpegFile(true, FilePaths.getDownloadDir(context), ""),
                rawBitmap
        );
    }

    private static ImageBundle createPosterImage(Context context, Bitmap rawBitmap) {
        return saveBitmapToFile(
                com.privetra.common.image.FileUtils.createJpegFile(true, FilePaths.getFuiDir(context), "poster_" + DateUtil.currentTimestamp()),
                rawBitmap
        );
    }

    private static ImageBundle createMosaicImage(Context context, Bitmap rawBitmap) {
        return saveBitmapToFile(
                com.privetra.common.image.FileUtils.createJpegFile(true, FilePaths.getFuiDir(context), "mosaic_" + DateUtil.currentTimestamp()),
                rawBitmap
        );
    }

    /**
     * Returns null when the bitmap is not valid, when there is no file, or when no file exists
     * after the write. The existence check is the only success test, because the result of
     * saveMediumQuality is not read.
     */
    public static ImageBundle saveBitmapToFile(File file, Bitmap bitmap) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return null;
        }

        if (file == null) {
            return null;
        }

        BitmapSaver.saveMediumQuality(file, Bitmap.CompressFormat.JPEG, bitmap);

        if (!file.exists()) {
            return null;
        }

        return new ImageBundle(bitmap, file);
    }

    private static boolean notifySaveFinish(ViewGroup container, ProgressOverlay overlay, SingleSaveListener listener, ImageBundle bundle) {
        // Hides the overlay before the listener check, so it is removed even when there is no
        // listener.
        ProgressOverlay.hide(container, overlay);
        if (listener == null) {
            return false;
        }
        return listener.onSaveImageFinish(bundle);
    }

    /**
     * Batch save. It renders every image, writes the files, records and tracks the savings, then
     * calls the listener on success or failure.
     */
    public static void saveSavings(final AppCompatActivity activity, final MainView mainView,
                                   final BatchSaveListener listener, int containerRatio) {
        // Read before the chain is built, because it picks the argument of the stage below.
        boolean hasCardStyleItem = mainView.hasCardStyleItem();
        // add an overlay over the activity
        final View overlay = OverlayHelper.addOverlay(activity);
        // Nothing is saved once the activity is no longer alive.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        // show progress overlay
        final ViewGroup container = (ViewGroup) mainView.getParent();
        final ProgressOverlay progress = ProgressOverlay.show(container, containerRatio);

        // saving creation
        Observable.fromCallable(() -> buildSaveResult(activity, mainView))
                .subscribeOn(hasCardStyleItem ? AndroidSchedulers.mainThread() : Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveResult -> {
                    finishSave(activity, overlay, container, progress, listener, saveResult);
                }, e -> {
                    finishSaveWithError(activity, overlay, container, progress, listener, e);
                });
    }

    /**
     * Both crop preferences are read once and passed to the bitmap and saving collections, so the
     * two lists are built with the same crop settings. Persisting runs last so tracking can read
     * the GPS positions from the written results.
     */
    private static SaveResult buildSaveResult(AppCompatActivity activity, MainView mainView) {
        boolean saveWithCrop = AppPreferences.isSavingWithCrop(activity);
        boolean saveFrameCropOnly = AppPreferences.isSavingFrameOnlyCrop(activity);
        // image processing
        List<UriBundle> imageBundles = fetchMainItems(activity, mainView, saveWithCrop, saveFrameCropOnly);
        // save to file system
        List<Saving> savings = mainView.collectSavings(saveWithCrop, saveFrameCropOnly);
        List<ImageBundle> results = buildImageResults(activity, imageBundles, savings);
        // side effects
        persistSavings(mainView, savings, results);
        return new SaveResult(savings, results);
    }

    private static void finishSave(AppCompatActivity activity, View overlay,
                                   ViewGroup container, ProgressOverlay progress,
                                   BatchSaveListener listener, SaveResult saveResult) {
        // Overlays are removed before the listener runs, so its callback sees the screen
        // unblocked.
        OverlayHelper.removeOverlay(activity, overlay);
        ProgressOverlay.hide(container, progress);
        listener.onSaveImageFinish(saveResult.savings, saveResult.results);
    }

    private static void finishSaveWithError(AppCompatActivity activity, View overlay,
                                            ViewGroup container, ProgressOverlay progress,
                                            BatchSaveListener listener, Throwable e) {
        OverlayHelper.removeOverlay(activity, overlay);
        ProgressOverlay.hide(container, progress);
        // On failure the listener always gets null for both lists.
        listener.onSaveImageFinish(null, null);
        UiHelper.reportError(e);
    }

    private static List<ImageBundle> persistSavings(MainView mainView, List<Saving> savings, List<ImageBundle> results) {
        // finish flow
        int lastIndex = mainView.getImageId();
        finishSavingSession(mainView.getContext(), savings, lastIndex, results);
        return results;
    }

    private static List<UriBundle> fetchMainItems(Activity activity, MainView mainView,
                                                  boolean shouldCrop, boolean cropOnlyFrame) {
        if (mainView == null) {
            return null;
        }

        // Batch images come from the activity intent.
        return mainView.collectUriBundles(shouldCrop, cropOnlyFrame,
                FrameBatchHelper.getBatchImages(activity.getIntent()));
    }

    private static List<ImageBundle> buildImageResults(Activity activity, List<UriBundle> uriBundles, List<Saving> savings) {
        // Returns null, not an empty list, when there is nothing to save.
        if (uriBundles == null || uriBundles.size() < 1) {
            return null;
        }
        ArrayList<ImageBundle> results = new ArrayList<>();
        if (uriBundles.size() == 1) {
            // With a single image the source uri comes from the intent extra, not from the bundle.
            Uri originalUri = activity.getIntent().getParcelableExtra("crop_image_original_uri");
            addImageResult(activity, results, uriBundles.get(0).getBitmap(), uriBundles.get(0).isFlagged(),
                    originalUri, savings.get(0), uriBundles.get(0).getSampleSize());
        } else {
            int total = uriBundles.size();
            for (int i = 0; i < total; i++) {
                UriBundle uriBundle = uriBundles.get(i);
                // Null bundles are skipped, so results can be shorter than the input and indexes
                // may no longer match savings.
                if (uriBundle == null) {
                    continue;
                }

                Bitmap bitmap = uriBundle.getBitmap();
                Uri originalUri = uriBundle.getUri();
                // Falls back to the first saving when there are fewer savings than bundles or the
                // entry is null. With 3 bundles and 1 saving, all three use savings[0].
                Saving saving = savings.get((i > savings.size() - 1) ? 0 : i);
                if (saving == null) {
                    saving = savings.get(0);
                }
                addImageResult(activity, results, bitmap, uriBundle.isFlagged(), originalUri, saving, uriBundle.getSampleSize());
            }
        }
        return results;
    }

    private static void addImageResult(Context context, List<ImageBundle> results, Bitmap bitmap, boolean isFlagged,
                                       Uri originalUri, Saving saving, int sampleSize) {
        final String imageName;
        // The name and GPS position come from the source image file, not from the newly written
        // one.
        final File imageFile = FileUtils.getFileFromUri(context, originalUri);
        // name of the original image
        imageName = FileUtils.getBaseName(imageFile);
        File file = ImageUtils.saveImageWithSignature(context, originalUri, isFlagged, imageName, bitmap, saving);
        // A result is added only when the written file exists and the bitmap is valid; otherwise
        // the image is silently dropped.
        if (file != null && file.exists() && ImageUtils.isValidBitmap(bitmap)) {
            ImageBundle result = new ImageBundle(bitmap, file, sampleSize);
            result.setPosition(ExifHelper.readGpsCoordinates(imageFile.getAbsolutePath()));
            results.add(result);
        }
    }

    /**
     * Order is record, track, bump background usage, then store the current saving. The method
     * always returns true.
     */
    private static boolean finishSavingSession(Context context, List<Saving> savings, int lastIndex,
                                               List<ImageBundle> imageBundle) {
        Logger.log("JoeyFui", savings.toString());
        // persist savings
        SavingRecorder.saveAll(context, savings);
        // track analytics
        trackSavings(context, savings, imageBundle);
        // increase frequency of backgrounds
        countBackgroundUses(savings);
        // store the current image's saving as JSON
        if (lastIndex > -1 && lastIndex < savings.size()) {
            AppPreferences.setLastSavingJson(context, new com.google.gson.Gson().toJson(savings.get(lastIndex)));
        }
        return true;
    }

    private static Map<String, String> buildSavingParams(Context context, Saving saving) {
        HashMap<String, String> params = new HashMap<>();
        params.put("origin", getOriginTag(context));
        params.put("frame", saving.savingFrame.name);
        params.put("background", SavingRecorder.nameOf(saving.savingBackground));
        params.put("matte", SavingRecorder.nameOf(saving.savingMatte));
        params.put("shape", PersistUtil.findConstantName(saving.bitmapShape, CropShape.class));
        params.put("palette", PersistUtil.findConstantName(saving.paletteType, PaletteType.class));
        params.put("stamp_count", String.valueOf(saving.stamps.size()));
        // Null sticker or signature lists count as "0".
        params.put("label_count", (saving.stickers == null) ? "0" : String.valueOf(saving.stickers.size()));
        params.put("signature_count", (saving.signaturex != null) ? String.valueOf(saving.signaturex.size()) : "0");
        params.put("filter_count", String.valueOf(FilterPresenter.countDifferences(context, saving.filters)));
        return params;
    }

    private static String getOriginTag(Context context) {
        if (context instanceof MainActivity) {
            // "Batch" or "Delicate" only for MainActivity; any other context reports "UnKnown".
            return ((MainActivity) context).isBatchMode() ? "Batch" : "Delicate";
        } else {
            return "UnKnown";
        }
    }

    /**
     * Sends one location event per located result and one parameter event per non-null saving. It
     * ends with a summary whose pics_count is savings.size(), null entries included.
     */
    private static void trackSavings(Context context, List<Saving> savings, List<ImageBundle> imageBundle) {
        trackLocations(context, imageBundle);

        Saving saving;
        for (int k = 0; k < savings.size(); k++) {
            saving = savings.get(k);
            if (saving == null) {
                continue;
            }

            for (int i = 0; i < saving.stamps.size(); i++) {
                saving.stamps.get(i).upload(context);
            }

            trackSignaturesAndStickers(context, saving);
            EventTracker.track(context, "saving_param", buildSavingParams(context, saving));
        }

        Map<String, String> branch = new HashMap<>();
        branch.put("pics_count", String.valueOf(savings.size()));
        EventTracker.track(context, "saving_param", branch);
    }

    private static void trackLocations(Context context, List<ImageBundle> imageBundle) {
        if (AppUtils.isEmpty(imageBundle)) {
            return;
        }

        // Six fixed decimals, e.g. 121.4737019 becomes "121.473702".
        DecimalFormat df = new DecimalFormat("######0.000000");
        for (ImageBundle bundle : imageBundle) {
            if (bundle == null) {
                continue;
            }

            Pair<Double, Double> location = bundle.getPosition();
            // Results without a GPS position send no event.
            if (location == null) {
                continue;
            }

            Map<String, String> branch = new HashMap<>();
            branch.put("location_longitude", String.valueOf(df.format(location.first)));
            branch.put("location_latitude", String.valueOf(df.format(location.second)));
            EventTracker.track(context, "saving_param", branch);
        }
    }

    /**
     * Both signature kinds report under the same keys, so they mix in the event data. Only the X
     * kind adds need_bg, stroke color and alpha. An unknown typeface is sent as the text "null".
     */
    private static void trackSignaturesAndStickers(Context context, Saving saving) {
        SavingSignatureX savingSignaturex;
        if (saving.signaturex != null) {
            Map<String, String> signatureParams;
            for (int i = 0; i < saving.signaturex.size(); i++) {
                savingSignaturex = saving.signaturex.get(i);
                signatureParams = new HashMap<>();
                signatureParams.put("signature_apply_index", String.valueOf(savingSignaturex.getApplyIndex()));
                signatureParams.put("signature_isVertical", String.valueOf(savingSignaturex.isVertical()));
                signatureParams.put("signature_text", savingSignaturex.pureContent());
                signatureParams.put("signature_size", String.valueOf(savingSignaturex.getScale()));
                PathTypeface tp = TypefaceRegistry.findByPath(savingSignaturex.getTypeface());
                signatureParams.put("signature_typeface", tp == null ? "null" : tp.getShortPath());
                signatureParams.put("signature_fg_color", String.valueOf(savingSignaturex.getFgColor()));
                signatureParams.put("signature_bg_color", String.valueOf(savingSignaturex.getBgColor()));
                signatureParams.put("signature_need_bg", String.valueOf(savingSignaturex.isNeedBg()));
                signatureParams.put("signature_stroke_color", String.valueOf(savingSignaturex.getStokeColor()));
                signatureParams.put("signature_alpha", String.valueOf(savingSignaturex.getAlpha()));
                EventTracker.track(context, "saving_param", signatureParams);
            }
        }

        SavingSignature savingSignature;
        if (saving.signatures != null) {
            Map<String, String> signatureParams;
            for (int i = 0; i < saving.signatures.size(); i++) {
                savingSignature = saving.signatures.get(i);
                signatureParams = new HashMap<>();
                signatureParams.put("signature_apply_index", String.valueOf(savingSignature.getApplyIndex()));
                signatureParams.put("signature_isVertical", String.valueOf(savingSignature.isVertical()));
                signatureParams.put("signature_text", savingSignature.getContent());
                signatureParams.put("signature_size", String.valueOf(savingSignature.getScale()));
                PathTypeface signatureTypeface = TypefaceRegistry.findByPath(savingSignature.getTypeface());
                signatureParams.put("signature_typeface", signatureTypeface == null ? "null" : signatureTypeface.getShortPath());
                signatureParams.put("signature_fg_color", String.valueOf(savingSignature.getForegroundColor()));
                signatureParams.put("signature_bg_color", String.valueOf(savingSignature.getBackgroundColor()));
                EventTracker.track(context, "saving_param", signatureParams);
            }
        }

        SavingSticker savingSticker;
        if (saving.stickers != null) {
            Map<String, String> stickerParams;
            for (int i = 0; i < saving.stickers.size(); i++) {
                savingSticker = saving.stickers.get(i);
                stickerParams = new HashMap<>();
                stickerParams.put("sticker_id", savingSticker.getId());
                EventTracker.track(context, "saving_param", stickerParams);
            }
        }
    }

    /**
     * Each saving counts once, so a background shared by several images is incremented several
     * times.
     */
    private static void countBackgroundUses(List<Saving> savings) {
        if (AppUtils.isEmpty(savings)) {
            return;
        }

        Saving saving;
        String backgroundFolderName;
        for (int i = 0; i < savings.size(); i++) {
            saving = savings.get(i);
            if (saving == null) {
                continue;
            }

            backgroundFolderName = extractFolderName(saving.savingBackground);
            if (TextUtils.isEmpty(backgroundFolderName)) {
                continue;
            }

            UsageCounter.getInstance().increment(backgroundFolderName);
        }
    }

    /**
     * Returns null for paths outside the app directory. Otherwise it keeps the last folder and the
     * file name, e.g. "/x/bg/wood/1.png" gives "wood/1.png".
     */
    private static String extractFolderName(IntString background) {
        String path = background.name;
        if (!FrameRenderer.isPathInAppDir(FuiApplication.getInstance(), path)) {
            return null;
        }

        try {
            // keep the last folder and the file name
            final int firstSeparatorIndex = path.lastIndexOf(File.separator);
            final int secondSeparatorIndex = path.substring(0, firstSeparatorIndex).lastIndexOf(File.separator);
            return path.substring(secondSeparatorIndex + 1);
        } catch (Exception ex) {
            return null;
        }
    }

}
