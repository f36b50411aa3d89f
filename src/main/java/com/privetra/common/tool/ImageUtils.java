/*
 * Static helpers for image work behind the editor's background: finding image files in a directory
 * ordered by modification time, matching names by extension, building cross-fading background
 * drawables on a MainView, blurring the current background, loading shader bitmaps from resources,
 * saving and WebP-compressing images, and measuring or recycling bitmaps. The three transitionTo
 * methods all funnel into crossFadeBackground. That method recycles layer 0 of the previous
 * TransitionDrawable, reuses its layer 1 as the new bottom, lays the new picture on top, and
 * starts a timed cross-fade. Most of the remaining methods delegate directly to BitmapUtils.
 */
package com.privetra.common.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.privetra.blur.blurview.util.BlurHelper;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.FileUtils;
import com.privetra.common.image.GeometryUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FileCleaner;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.bz.bundle.util.EditableTransitionDrawable;
import com.privetra.fui.bz.bundle.util.FileBitmapDrawable;
import com.privetra.fui.bz.bundle.util.ShaderBundle;
import com.privetra.fui.bz.bundle.util.TileBitmapDrawable;
import com.privetra.fui.editor.main.MainView;
import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.PhotoItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;
import com.privetra.fui.bz.pickers.item.RatioItemGroup;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;
import com.privetra.fui.utils.FilePaths;
import com.privetra.saving.Saving;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

public class ImageUtils {
    /**
     * matches() is used with these patterns, so the whole string must fit. Here any name ending in
     * one of the listed extensions passes, case ignored.
     */
    private static final Pattern imageFilePattern = Pattern.compile("^.*?\\.(png|jpg|jpeg|bmp|webp|gif)$", Pattern.CASE_INSENSITIVE);
    /**
     * Requires a "/fui/" segment somewhere before a png, jpg or jpeg ending, for example
     * "/sdcard/fui/a.JPG".
     */
    private static final Pattern fuiImagePattern = Pattern.compile(".*(/fui/).*\\.(png|jpg|jpeg)", Pattern.CASE_INSENSITIVE);
    /**
     * Narrower than the pattern above, because the file name right after "/fui/" must begin with
     * "mosaic_".
     */
    private static final Pattern mosaicImagePattern = Pattern.compile(".*(/fui/mosaic_).*\\.(png|jpg|jpeg)", Pattern.CASE_INSENSITIVE);

    /**
     * Needs at least one element. An empty array makes newSize -1, and the array allocation then
     * throws NegativeArraySizeException.
     */
    public static String[] dropFirstElement(String[] array) {
        int newSize = array.length - 1;
        String[] newArray = new String[newSize];
        System.arraycopy(array, 1, newArray, 0, newSize);
        return newArray;
    }

    /**
     * Scans only the top level of the directory, not subfolders, and returns file URI strings
     * sorted oldest first by last-modified time.
     */
    public static ArrayList<String> listImageUris(String path) {
        ArrayList<File> files = new ArrayList<>();
        File dir = new File(path);
        collectImageFiles(dir, files, false);
        File[] f = files.toArray(new File[files.size()]);
        // Long.compare on lastModified gives ascending order, so the newest file ends up last.
        Arrays.sort(f, (file, t1) -> compareByModified(file, t1));
        ArrayList<String> strings = new ArrayList<>();
        for (File file : f) {
            if (file != null) {
                if (file.exists()) {
                    // Zero-length files are skipped, which also drops files that were created but
                    // never written.
                    if (file.length() > 0) {
                        strings.add(Uri.fromFile(file).toString());
                    }
                }
            }
        }
        return strings;
    }

    private static int compareByModified(File lhs, final File rhs) {
        long l = lhs.lastModified();
        long r = rhs.lastModified();
        return Long.compare(l, r);
    }

    /**
     * Appends matches to the caller's list. listFiles returns null for a non-directory or an I/O
     * error, and in that case nothing is added. Directories are descended into only when
     * isRecursive is true.
     */
    public static void collectImageFiles(File dir, ArrayList<File> files, boolean isRecursive) {
        File[] file = dir.listFiles();
        if (file == null || file.length <= 0) {
            return;
        }
        for (File value : file) {
            String name = value.getName();
            if (isRecursive && value.isDirectory()) {
                collectImageFiles(value, files, isRecursive);
            } else if (isImageFileName(name)) {
                files.add(value);
            }
        }
    }

    public static boolean isImageFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return imageFilePattern.matcher(path).matches();
    }

    public static boolean isFuiImageName(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return fuiImagePattern.matcher(path).matches();
    }

    public static boolean isMosaicImageName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return mosaicImagePattern.matcher(name).matches();
    }

    /**
     * Shifts the points so their exact bounding box starts at the origin. For example, (5,7) and
     * (10,20) give bounds left 5 and top 7, and become (0,0) and (5,13). The new list holds the
     * same PointF objects, so the caller's points are moved in place. Returns null when
     * GeometryUtils.toPath yields no path.
     */
    public static ArrayList<PointF> normalizePoints(ArrayList<PointF> pathPoints) {
        Path path = GeometryUtils.toPath(pathPoints);
        if (path == null) {
            return null;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        ArrayList<PointF> points = new ArrayList<>(pathPoints);
        for (PointF point : points) {
            point.x -= bounds.left;
            point.y -= bounds.top;
        }
        return points;
    }

    /**
     * Two-stop gradient running from the top-left corner to the bottom-right corner.
     */
    private static GradientDrawable createGradientDrawable(int colorTop, int colorBottom) {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{colorTop, colorBottom});
    }

    /**
     * Tiles the shader over the background and records shader.itemId as the transition's extra
     * value.
     */
    public static EditableTransitionDrawable transitionToShader(MainView mainView, int colorTop, int colorBottom, TransitionDrawable drawable, ShaderItem shader, boolean editable) {
        return crossFadeBackground(mainView, colorTop, colorBottom, drawable, new TileBitmapDrawable(mainView.getContext(), shader), editable, shader.itemId, shader);
    }

    /**
     * Chooses how to load the picture by pick type. SpecialSceneItem and PhotoItem load by display
     * name through the Context constructor. RatioItemGroup picks a display name from the two
     * ratios and loads through Resources. Every other pick loads its display name through
     * Resources.
     */
    public static EditableTransitionDrawable transitionToImage(MainView mainView, int colorTop, int colorBottom, TransitionDrawable drawable,
                                                                 ParsedColorItem pick, boolean editable, float xyRatio, float xzRatio) {
        return crossFadeBackground(mainView, colorTop, colorBottom, drawable, pick instanceof SpecialSceneItem ? new FileBitmapDrawable(mainView.getContext(), pick.getDisplayName()) :
                pick instanceof PhotoItem ? new FileBitmapDrawable(mainView.getContext(), pick.getDisplayName()) :
                        pick instanceof RatioItemGroup ? new FileBitmapDrawable(mainView.getContext().getResources(), ((RatioItemGroup) pick).getDisplayNameAt(xyRatio, xzRatio)) :
                                new FileBitmapDrawable(mainView.getContext().getResources(), pick.getDisplayName()), editable, pick.itemId, pick);
    }

    /**
     * The new top layer is a gradient from colorTop to the picked color, and that color is also
     * stored as extra. colorBottom only matters when there is no previous drawable.
     */
    public static EditableTransitionDrawable transitionToColor(MainView mainView, int colorTop, int colorBottom, TransitionDrawable drawable, ColorItem colorPick, boolean editable) {
        return crossFadeBackground(mainView, colorTop, colorBottom, drawable, createGradientDrawable(colorTop, colorPick.color), editable, colorPick.color, colorPick);
    }

    /**
     * Keeps the background at two layers: the old top becomes the new bottom, and the new drawable
     * goes on top. With no previous drawable, the bottom is a fresh gradient built from the two
     * colors.
     */
    private static EditableTransitionDrawable crossFadeBackground(MainView mainView, int colorTop, int colorBottom, TransitionDrawable preDrawable, Drawable top, boolean editable, int extra, PickerItemBase pick) {
        if (preDrawable != null) {
            // Layer 0 is about to be dropped from the new drawable, so its bitmap is released
            // here. Layer 1 is left alone because it is reused below.
            recycleDrawable(preDrawable.getDrawable(0));
        }
        Drawable bottom = preDrawable == null ? createGradientDrawable(colorTop, colorBottom) : preDrawable.getDrawable(1);
        EditableTransitionDrawable transitionDrawable = new EditableTransitionDrawable(new Drawable[]{bottom, top}, extra, editable, pick);
        // The drawable is attached before startTransition, so the fade runs on the drawable the
        // view actually shows.
        mainView.setBackground(transitionDrawable);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(ScaledSizes.scaled500First());
        return transitionDrawable;
    }

    /**
     * Returns null whenever a step fails: preTop is not a BitmapDrawable, its bitmap copy or the
     * blur result is invalid, or the current top layer has an unsupported type. progress is passed
     * straight to BlurHelper.blur.
     */
    public static EditableTransitionDrawable blurBackground(MainView mainView, TransitionDrawable preDrawable, Drawable preTop, int progress,
                                                            PickerItemBase pick) {
        if (!(preTop instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap sourceCopy = BitmapUtils.copyBitmap(((BitmapDrawable) preTop).getBitmap());
        if (!isValidBitmap(sourceCopy)) {
            return null;
        }
        Bitmap outBitmap = BlurHelper.blur(sourceCopy, progress);
        if (!isValidBitmap(outBitmap)) {
            return null;
        }
        // The current top layer is read from the last index, so at least one layer is needed.
        if (preDrawable.getNumberOfLayers() < 1) {
            return null;
        }
        int extra = 0;
        Drawable preTopTop = preDrawable.getDrawable(preDrawable.getNumberOfLayers() - 1);
        Drawable top = null;
        // Only tile and file drawables can be rebuilt around the blurred bitmap. A tile keeps its
        // index as extra, while a file drawable leaves extra at 0.
        if (preTopTop instanceof TileBitmapDrawable) {
            extra = ((TileBitmapDrawable) preTopTop).getIndex();
            top = new TileBitmapDrawable((TileBitmapDrawable) preTopTop, outBitmap);
        } else if (preTopTop instanceof FileBitmapDrawable) {
            top = new FileBitmapDrawable((FileBitmapDrawable) preTopTop, outBitmap);
        }
        if (top == null) {
            return null;
        }
        // The old top stays as layer 0 and the blurred copy becomes layer 1. The result is marked
        // not editable.
        EditableTransitionDrawable transitionDrawable = new EditableTransitionDrawable(new Drawable[]{preTopTop, top}, extra, false, pick);
        mainView.setBackground(transitionDrawable);
        // No transition is started here, so the caller decides when the blurred layer appears.
        transitionDrawable.setCrossFadeEnabled(false);
        return transitionDrawable;
    }

    /**
     * Fades between the top layers (index 1) of the two drawables, so newDrawable must not be
     * null. The result is a plain TransitionDrawable, not an EditableTransitionDrawable.
     */
    public static void crossFade(MainView mainView, TransitionDrawable oldDrawable, TransitionDrawable newDrawable) {
        // With no old drawable the fade starts from plain white.
        Drawable t1 = oldDrawable == null ? createGradientDrawable(Color.WHITE, Color.WHITE) : oldDrawable.getDrawable(1);
        Drawable t2 = newDrawable.getDrawable(1);
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{t1, t2});
        mainView.setBackground(transitionDrawable);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(ScaledSizes.scaled500First());
    }

    /**
     * Returns the existing bundle when its getSampleSize value equals the pick's resourceId.
     * Otherwise it decodes the pick's resource again, and returns null for a null pick.
     */
    public static ShaderBundle resolveBackgroundItem(Context context, ShaderBundle background, ShaderItem pick) {
        if (pick == null) {
            return null;
        }
        if (matchesResource(background, pick.resourceId)) {
            return background;
        }
        return loadBackgroundItem(context, pick);
    }

    private static boolean matchesResource(ShaderBundle background, int resourceId) {
        if (background == null) {
            return false;
        }
        if (background.getSampleSize() == resourceId) {
            return true;
        }
        background.hasValidBitmap();
        return false;
    }

    /**
     * Returns null when the resource cannot be decoded as a bitmap.
     */
    public static ShaderBundle loadBackgroundItem(Context context, ShaderItem pick) {
        if (pick == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), pick.resourceId);
        if (bitmap == null) {
            return null;
        }
        return new ShaderBundle(bitmap, pick);
    }

    public static boolean isReady(Swatch swatch) {
        return swatch != null && swatch.isValid();
    }

    /**
     * Same as saveImageWithSignature, with no Saving and so no signature.
     */
    public static File saveImage(Context context, Uri originalImageUri, boolean isPng, String filename, Bitmap bitmap) {
        return saveImageWithSignature(context, originalImageUri, isPng, filename, bitmap, null);
    }

    /**
     * Creates the target file in the Fui directory with an extension that matches the format.
     * Returns null if the file cannot be created.
     */
    public static File saveImageWithSignature(Context context, Uri originalImageUri, boolean isPng, String filename, Bitmap bitmap, Saving saving) {
        File file = FileUtils.createFileWithExtension(true, FilePaths.getFuiDir(context), filename, isPng ? ".png" : ".jpeg");
        if (file == null) {
            return null;
        }
        BitmapSaver.saveOriginalQuality(file, isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, bitmap);
        // EXIF data is copied only into JPEG output, using the original URI as the source. The
        // signature is attached only when a Saving is supplied.
        if (!isPng) {
            ExifHelper.copyExifFromUri(context, originalImageUri, file.getAbsolutePath(), saving != null ? saving.getSignature() : null);
        }
        return file;
    }

    /**
     * Always scales down: the factor fits the longer side within imageMaxDimension, capped at 0.7.
     * For 4000x3000 with a limit of 1000, min(0.333, 0.25) gives 0.25, so the output is 1000x750.
     * For 800x600 the fit factor 1.25 is capped to 0.7, giving 560x420.
     */
    public static File compressToWebp(File originalFile, float imageMaxDimension) {
        File webpFile = FilePaths.createUploadFile(FuiApplication.getInstance(), ".webp");
        if (webpFile == null) {
            // If no upload file can be made, or the source cannot be decoded, the original file is
            // returned unchanged.
            return originalFile;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath());
        if (bitmap == null) {
            FileCleaner.deleteFiles(webpFile);
            return originalFile;
        }
        float ratio = Math.min(imageMaxDimension / bitmap.getHeight(), imageMaxDimension / bitmap.getWidth());
        ratio = Math.min(0.7f, ratio);
        Bitmap webpBitmap = BitmapUtils.scaleByFactor(bitmap, ratio);
        BitmapSaver.saveBitmap(webpFile, Bitmap.CompressFormat.WEBP, webpBitmap);

        // Both bitmaps are released once the WebP file is written, since only file lengths are
        // compared afterwards.
        recycleBitmapArray(bitmap);
        recycleBitmapArray(webpBitmap);

        // The WebP file is kept only when it is strictly smaller. On a tie or a larger result it
        // is deleted and the original is returned.
        if (originalFile.length() > webpFile.length()) {
            return webpFile;
        } else {
            FileCleaner.deleteFiles(webpFile);
            return originalFile;
        }
    }

    /**
     * Reads only the header, without allocating pixels, and returns width over height. For
     * example, 4000x3000 gives about 1.333.
     */
    public static float getImageFileAspectRatio(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return (float) bounds.outWidth / bounds.outHeight;
    }

    public static float getBitmapAspectRatio(Bitmap bitmap) {
        return bitmap.getWidth() / ((float) bitmap.getHeight());
    }

    /**
     * Averages a weighted luminance of 0.21 R, 0.71 G and 0.07 B per pixel, truncating each to an
     * int and summing into a long. The integer mean is then divided by 256. A white pixel gives
     * 252, and 252/256 is about 0.984. A bitmap with no pixels leaves num at 0, and the long
     * division throws ArithmeticException.
     */
    public static float averageBrightness(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int num = 0;
        long sub = 0;
        for (int i = 0; i < bitmapHeight; i++) {
            for (int j = 0; j < bitmapWidth; j++) {
                ++num;
                int color = bitmap.getPixel(j, i);
                sub += (int) (Color.red(color) * 0.21f + Color.green(color) * 0.71f + Color.blue(color) * 0.07f);
            }
        }
        return ((float) (sub / num)) / 256;
    }

    /**
     * Doubles size while width/(2*size) still exceeds maxSize. For width 4000 and maxSize 1000,
     * 2000 > 1000 gives 2, then 1000 is not above 1000, so the result is 2.
     */
    public static int calculateSampleSize(int width, int maxSize) {
        int size = 1;
        while (width / (size << 1) > maxSize) {
            size = size << 1;
        }
        return size;
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return BitmapUtils.isValid(bitmap);
    }

    public static boolean recycleAll(Collection<Bitmap> bitmaps) {
        return BitmapUtils.recycleAll(bitmaps);
    }

    public static boolean recycleBitmapArray(Bitmap... bitmaps) {
        return BitmapUtils.recycleAll(bitmaps);
    }

    public static void recycleImageView(ImageView imageView) {
        BitmapUtils.recycleImageView(imageView);
    }

    public static void recycleDrawable(Drawable drawable) {
        BitmapUtils.recycleDrawable(drawable);
    }

    /**
     * Recycles every layer of the drawable, and returns false only for null.
     */
    public static boolean recycleTransitionLayers(EditableTransitionDrawable drawable) {
        if (drawable == null) {
            return false;
        }
        drawable.hasShader();
        for (int i = 0; i < drawable.getNumberOfLayers(); i++) {
            recycleDrawable(drawable.getDrawable(i));
        }
        return true;
    }

    /**
     * Same as resolveBackgroundItem.
     */
    public static ShaderBundle loadShader(Context context, ShaderBundle background, ShaderItem pick) {
        return resolveBackgroundItem(context, background, pick);
    }

    /**
     * Same check as isValidBitmap, under another name; isValid below is identical.
     */
    public static boolean isUsable(Bitmap bitmap) {
        return isValidBitmap(bitmap);
    }

    public static boolean isValid(Bitmap bitmap) {
        return isValidBitmap(bitmap);
    }

    /**
     * True for an empty array; stops at the first invalid bitmap.
     */
    public static boolean areValidBitmaps(Bitmap[] bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (!isValidBitmap(bitmap)) {
                return false;
            }
        }
        return true;
    }

    public static boolean recycle(Bitmap[] bitmaps) {
        return recycleBitmapArray(bitmaps);
    }
}
