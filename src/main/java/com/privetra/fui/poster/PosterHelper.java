/*
 * Static helpers for the poster screen. They turn views into bitmaps, load poster images with
 * Picasso, set VIP flags from ProductManager, wire colour grids through ColorAdapter subjects,
 * report parameter metrics and write scaled or raw bitmaps to cache files. Sharing runs in a fixed
 * order: a share method captures the poster and hands it to ImageSaver.savePoster. Its callback
 * opens the saved file and shows the showcase, and the showcase listener then exports the bundle
 * and recycles the bitmap. The static hintShown flag is shared by the bitmap and Lottie callbacks,
 * so the template hint toast appears at most once per process.
 */
package com.privetra.fui.poster;

import io.reactivex.subjects.PublishSubject;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.airbnb.lottie.LottieAnimationView;
import com.privetra.common.graphics.PositionedBitmap;
import com.privetra.common.graphics.Size;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.DateUtil;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.bz.poster.entity.Entity;
import com.privetra.fui.bz.poster.entity.Param;
import com.privetra.fui.bz.poster.entity.SavingPoster;
import com.privetra.fui.bz.poster.widget.HInput;
import com.privetra.fui.bz.poster.widget.VInput;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.ImageExporter;
import com.privetra.fui.utils.ImageExporter.SaveCallback;
import com.privetra.fui.utils.image.ImageSaver;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.Callback;
import com.privetra.share.ShowcaseController;
import com.privetra.track.analytics.EventTracker;
import com.privetra.track.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterHelper {
    static String TAG = "Poster";

    /**
     * Render  Lucky view with an offscreen canvas.
     */
    static Bitmap captureLuckyRoot(Activity activity, float corner, int bg) {
        // A bg of 0 means no colour was given, so white becomes the fill; any other int is used as
        // is, both for the canvas background and for the patch under the rounded lucky view.
        int transparent = Color.WHITE;
        if (bg != 0) {
            transparent = bg;
        }

        View luckyRoot = activity.findViewById(R.id.lucky_root_inner);
        // The poster root is taken as the grandparent of lucky_root_inner, so that layout nesting
        // is a precondition; the cast fails if the grandparent is not a View.
        final View posterRoot = (View) luckyRoot.getParent().getParent();

        int[] location1 = new int[2];
        luckyRoot.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        posterRoot.getLocationOnScreen(location2);

        Rect rect = new Rect();
        // Screen positions are subtracted to get the lucky view's rectangle in poster-root
        // coordinates, e.g. lucky at (120, 400) and poster at (20, 100) with a 200x150 lucky view
        // gives the rect (100, 300, 300, 450).
        rect.left = location1[0] - location2[0];
        rect.top = location1[1] - location2[1];
        rect.right = rect.left + luckyRoot.getWidth();
        rect.bottom = rect.top + luckyRoot.getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = Bitmap.createBitmap(posterRoot.getWidth(), posterRoot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(transparent);

        // Layering order matters: background first, then the full poster capture, then the rect
        // painted over the lucky area, then the rounded lucky capture on top. The rounded corners
        // therefore reveal the fill colour instead of the square corners of the poster capture.
        Bitmap posterCapture = ViewCapture.captureArgb(posterRoot);
        canvas.drawBitmap(posterCapture, 0, 0, paint);

        paint.setColor(transparent);
        canvas.drawRect(rect, paint);

        Bitmap luckyCapture = ViewCapture.captureScaled(luckyRoot, 1.0f);
        Bitmap roundedLucky = BitmapUtils.roundCorners(luckyCapture, corner);

        canvas.drawBitmap(roundedLucky, rect.left, rect.top, paint);
        // Only the intermediate bitmaps are recycled; the composed bitmap is returned and owned by
        // the caller.
        ImageUtils.recycleBitmapArray(roundedLucky);
        ImageUtils.recycleBitmapArray(posterCapture);
        return bitmap;
    }


    /*
     * Update Lottie animation rendering logic by item's validity.
     */
    static void updateLottieVisibility(LottieAnimationView lottie, int cid) {
        if (lottie == null) {
            return;
        }
        boolean shown = ProductManager.getInstance().canUse(cid);
        // The animation is visible only when canUse returns false for cid, and it is hidden when
        // the item can be used.
        lottie.setVisibility(shown ? View.GONE : View.VISIBLE);

        playLottieIfVisible(lottie);
    }

    static void playLottieIfVisible(LottieAnimationView lottie) {
        if (lottie == null) {
            return;
        }
        if (lottie.getVisibility() != View.VISIBLE) {
            return;
        }
        // Cancelling first makes playAnimation restart from the beginning instead of continuing a
        // running animation.
        lottie.cancelAnimation();
        lottie.playAnimation();
    }

    static void markVip(Entity entity) {
        if (entity == null) {
            return;
        }
        // isVIP simply mirrors isTypeOnSale for the entity id and overwrites any earlier value.
        boolean isValid = ProductManager.getInstance().isTypeOnSale(entity.id);
        entity.isVIP = isValid;
    }

    static void markVipList(List<? extends Entity> entities) {
        if (entities == null) {
            return;
        }
        if (entities.isEmpty()) {
            return;
        }

        // The singleton is fetched once for the whole loop; every element is dereferenced, so the
        // list must not contain null entries.
        ProductManager productManager = ProductManager.getInstance();
        for (Entity entity : entities) {
            final boolean isValid = productManager.isTypeOnSale(entity.id);
            entity.isVIP = isValid;
        }
    }


    static String getImageUriPath(ImageView view) {
        if (view == null) {
            return null;
        }
        // Only a Uri stored under the picasso_image_uri tag yields a path; a missing tag or a tag
        // of any other type gives null.
        Object uri = view.getTag(R.id.picasso_image_uri);
        if (uri instanceof Uri) {
            return ((Uri) uri).getPath();
        }
        return null;
    }

    static List<Entity> loadEntityList() {
        List<Entity> entities = new ArrayList<>();
        // Builds one fresh Entity per registered id, in the order the registry returns them; isVIP
        // is not set here, so callers use markVipList afterwards if they need it.
        for (Integer id : PosterRegistry.getInstance().getIds()) {
            entities.add(new Entity(id.intValue()));
        }
        return entities;
    }

    static Bitmap getDrawableBitmap(View view) {
        if (!(view instanceof ImageView)) {
            return null;
        }
        Drawable draw = ((ImageView) view).getDrawable();
        if (!(draw instanceof BitmapDrawable)) {
            return null;
        }
        // This is the drawable's own bitmap, so recycling it would break the ImageView that still
        // displays it.
        return ((BitmapDrawable) draw).getBitmap();
    }

    /**
     * In bindColorGrids the boolean is true for picks from the background grid and false for picks
     * from the text grid.
     */
    interface ColorSelectListener {
        void onColorSelected(boolean type, int color);
    }

    static PublishSubject<Integer> setupColorGrid(RecyclerView gridView, int res) {
        // A span count of 4 with horizontal orientation lays the colours out in four rows that
        // scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FuiApplication.getInstance(), 4);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gridView.setLayoutManager(gridLayoutManager);

        ColorAdapter gridAdapter = new ColorAdapter(res);
        gridView.setAdapter(gridAdapter);
        // The subject emits the colour int of each selection, and callers subscribe to it to
        // react.
        return gridAdapter.getSelectSubject();
    }


    //Load poster <imageView>.
    static void loadPosterImageWithCallback(View view, String path, final Callback callback) {
        if (!(view instanceof ImageView)) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String protocolPath = path;
        if (!(path.startsWith("http") || path.startsWith("file://"))) {
            protocolPath = "file://" + path;
        }
        // RGB_565 uses two bytes per pixel instead of four and drops alpha; the callback receives
        // Picasso's success or error.
        PicassoHolder.picasso.load(protocolPath).placeholder(R.drawable.lib_gallery_image_loading)
                .error(R.mipmap.ic_launcher).config(Bitmap.Config.RGB_565)
                .into((ImageView) view, callback);
    }

    static void loadPosterImage(View view, String path) {
        if (!(view instanceof ImageView)) {
            return;
        }
        // Unlike the callback variant, the path is passed unchanged to the fallback Picasso
        // instance with no empty check or scheme prefix.
        PicassoHolder.picassoFallback.load(path).placeholder(R.drawable.lib_gallery_image_loading)
                .error(R.mipmap.ic_launcher_f)
                .into((ImageView) view);
    }

    static void deleteSavedPoster(final PosterPreviewAdapter adapter, Entity entity) {
        // Only SavingPoster entries can be deleted; other entities are ignored silently.
        if (!(entity instanceof SavingPoster)) {
            return;
        }
        final int id = ((SavingPoster) entity).cid;

        // Storage removal runs on the io scheduler, and the result is delivered on the main thread
        // so that the adapter can be changed safely.
        Observable.fromCallable(() -> removeStoredPoster(id))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(found -> onStoredPosterRemoved(adapter, id, found),
                        PosterHelper::onRemovePosterError);
    }

    private static Boolean removeStoredPoster(int id) {
        return PosterStorage.removePoster(id);
    }

    private static void onStoredPosterRemoved(PosterPreviewAdapter adapter, int id, Boolean found) {
        // A false result means nothing was stored under this cid, which is reported as an error
        // toast instead of a list change.
        if (found) {
            adapter.removePoster(id);
        } else {
            showErrorMessage(new Throwable("Local not founded."));
        }
    }

    private static void onRemovePosterError(Throwable e) {
        showErrorMessage(e);
    }


    /**
     * Share bitmap poster.
     */
    static boolean shareBitmapPoster(final androidx.appcompat.app.AppCompatActivity activity, final SaveCallback saveCallback, final ShowcaseController showcase,
                                     final Bitmap bitmap, final ViewGroup container) {
        final ViewGroup svRoot = (ViewGroup) container.getParent();
        // The lambda runs when saving completes, and the method returns true whether or not the
        // save succeeds.
        ImageSaver.savePoster(activity, svRoot, Color.RED, bitmap, imageBundle -> onBitmapPosterSaved(activity, showcase, saveCallback, bitmap, imageBundle));
        return true;
    }


    /**
     * Set by either save callback, never reset, so the hint toast is shown on the first successful
     * save only.
     */
    private static boolean hintShown;

    private static boolean onBitmapPosterSaved(androidx.appcompat.app.AppCompatActivity activity,
                                                  ShowcaseController showcase,
                                                  SaveCallback saveCallback,
                                                  Bitmap bitmap, ImageBundle imageBundle) {
        // A null bundle means saving failed, so nothing is opened or shown.
        if (imageBundle == null) {
            return false;
        }
        if (!hintShown) {
            ToastUtils.show(activity, R.string.poster_template_hint);
        }
        // Set after the check so both the first and later saves leave it true.
        hintShown = true;

        ActivityUtils.openFile(activity, imageBundle.getFile());
        // If the showcase is already open, its existing listener is kept and this save only opens
        // the file.
        if (showcase.isShowing()) {
            return false;
        }
        // The listener captures the bundle and bitmap, so export waits until the user picks an
        // index in the showcase.
        showcase.setListener(index -> exportBitmapTemplate(imageBundle, activity, saveCallback, bitmap, index));
        showcase.show(activity.findViewById(android.R.id.content));
        return true;
    }

    private static void exportBitmapTemplate(ImageBundle imageBundle,
                                             androidx.appcompat.app.AppCompatActivity activity,
                                             SaveCallback saveCallback,
                                             Bitmap bitmap, int index) {
        String folder = imageBundle.getFile().getAbsolutePath();
        // The preview is scaled to 40%, e.g. 1080x1920 becomes 432x768.
        Bitmap preview = BitmapUtils.scaleByFactor(imageBundle.getBitmap(), 0.4f);
        List<ImageBundle> bundles = new ArrayList<>();
        bundles.add(imageBundle);

        ImageExporter.export(activity, bundles, folder, preview, index, saveCallback);
        // The captured poster bitmap is recycled once export has been started, so it must not be
        // drawn again after this point.
        ImageUtils.recycleBitmapArray(bitmap);
    }

    // LottieAnimation `luckyView`
    static boolean shareLottiePoster(androidx.appcompat.app.AppCompatActivity activity, SaveCallback onLogoListen, ShowcaseController showcase, LottieAnimationView luckyView, ViewGroup container) {
        // The container is captured at 3x with the Lottie frame overlaid; the overlay is null when
        // the animation is hidden or detached.
        final Bitmap poster = ViewCapture.captureWithOverlay(container, 3f, captureLottieSnapshot(luckyView));
        ImageSaver.savePoster(activity, (ViewGroup) container.getParent(), Color.RED, poster, imageBundle -> onLottiePosterSaved(activity, showcase, onLogoListen, poster, imageBundle));
        return true;
    }

    private static boolean onLottiePosterSaved(androidx.appcompat.app.AppCompatActivity activity,
                                                  ShowcaseController showcase,
                                                  SaveCallback saveCallback, Bitmap bitmap,
                                                  ImageBundle imageBundle) {
        if (imageBundle == null) {
            return false;
        }
        if (!hintShown) {
            ToastUtils.show(activity, R.string.poster_template_hint);
        }
        hintShown = true;
        ActivityUtils.openFile(activity, imageBundle.getFile());
        if (showcase.isShowing()) {
            return false;
        }
        showcase.setListener(index -> exportLottieTemplate(imageBundle, activity, saveCallback, bitmap, index));
        showcase.show(activity.findViewById(android.R.id.content));
        return true;
    }

    private static void exportLottieTemplate(ImageBundle imageBundle,
                                             androidx.appcompat.app.AppCompatActivity activity,
                                             SaveCallback saveCallback, Bitmap bitmap, int index) {
        String folder = imageBundle.getFile().getAbsolutePath();
        Bitmap preview = BitmapUtils.scaleByFactor(imageBundle.getBitmap(), 0.4f);
        List<ImageBundle> bundles = new ArrayList<>();
        bundles.add(imageBundle);

        ImageExporter.export(activity, bundles, folder, preview, index, saveCallback);
        ImageUtils.recycleBitmapArray(bitmap);
    }

    private static PositionedBitmap captureLottieSnapshot(LottieAnimationView luckyView) {
        // A hidden or detached Lottie view contributes no overlay.
        if (luckyView == null || luckyView.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (!luckyView.isAttachedToWindow()) {
            return null;
        }
        Bitmap bitmap = ViewCapture.captureArgb(luckyView);
        PositionedBitmap positioned = new PositionedBitmap(bitmap);
        int[] location = new int[2];
        luckyView.getLocationInWindow(location);
        final int statusHeight = DisplayUtil.getStatusBarHeight(luckyView.getContext());
        final int actionbarSize = ViewUtil.getActionBarSize(luckyView.getContext());
        // Window coordinates are shifted into the content area below the bars, e.g. a window y of
        // 500 with a 72 px status bar and a 168 px action bar gives an offset y of 260.
        positioned.setOffset(location[0], location[1] - statusHeight - actionbarSize);
        return positioned;
    }


    static void reportParam(Param param) {
        if (param == null) {
            return;
        }
        // Tracking runs on the application's background runner so that building the map and
        // sending it stay off the caller's thread.
        FuiApplication.getInstance().runInBackground(() -> sendParamTrack(param));
    }


    private static void sendParamTrack(Param param) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(param.id));
        // The cid comes from PosterStorage's default, not from the param.
        map.put("cid", String.valueOf(PosterStorage.defaultCid()));
        // Text fields are reported by length only, never by content.
        map.put("brand", lengthOrDefault(param.brand));
        map.put("brandDes", lengthOrDefault(param.brandDes));
        map.put("title", lengthOrDefault(param.title));
        map.put("subTitle", lengthOrDefault(param.subTitle));
        map.put("describe", lengthOrDefault(param.describe));
        map.put("describeSummary", lengthOrDefault(param.describeSummary));
        // The avatar and image are reported only as present or absent.
        map.put("avatar", encodeEmptyFlag(param.avatar));
        map.put("image", encodeEmptyFlag(param.image));
        EventTracker.track(FuiApplication.getInstance(), "poster_param", map);
    }

    /**
     * Returns "-1" for null or empty and "1" otherwise, so unlike lengthOrDefault an empty string
     * is not reported as "0".
     */
    private static String encodeEmptyFlag(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return "-1";
        } else {
            return "1";
        }
    }

    // '-1' for null, others for length.
    private static String lengthOrDefault(String key) {
        if (key == null) {
            return "-1";
        }
        // For example, "" gives "0" and "Hello" gives "5".
        return String.valueOf(key.length());
    }


    /**
     * Grid colors.
     */
    static void bindColorGrids(RecyclerView gridView0, RecyclerView gridView1, final ColorSelectListener listener) {
        // The morandi palette feeds background picks (true) and the grey palette feeds text picks
        // (false).
        setupColorGrid(gridView0, R.array.morandi).subscribe(integer -> notifyBgColorPicked(listener, integer));

        setupColorGrid(gridView1, R.array.grey).subscribe(integer -> notifyTextColorPicked(listener, integer));

        // These casts rely on setupColorGrid having just installed ColorAdapters on both views.
        ColorAdapter adapter = (ColorAdapter) gridView0.getAdapter();
        ColorAdapter adapter1 = (ColorAdapter) gridView1.getAdapter();
        int count = adapter.getItemCount() + adapter1.getItemCount();
        // The cell height is a quarter of poster_bottom to match the four rows. The width splits
        // the screen minus 90dp across count/4 columns, e.g. 32 colours give 8 columns, and 1080 -
        // 270 at density 3 gives 810 / 8 = 101. With fewer than 4 colours in total, count/4 is 0
        // and the division throws.
        int size0 = DisplayUtil.getDimen(R.dimen.poster_bottom) / 4;
        int size1 = (DisplayUtil.screenWidth - DisplayUtil.dpToPx(90)) / (count / 4);
        Size config = new Size(size1, size0);

        adapter.setConfig(config);
        adapter1.setConfig(config);
    }

    private static void notifyBgColorPicked(ColorSelectListener listener, Integer integer) {
        listener.onColorSelected(true, integer);
    }


    private static void notifyTextColorPicked(ColorSelectListener listener, Integer integer) {
        listener.onColorSelected(false, integer);
    }


    static void attachScrollListener(RecyclerView gridView) {
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // When scrolling stops, the timestamp is reset to 0.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    PosterPreviewAdapter adapter1 = (PosterPreviewAdapter) recyclerView.getAdapter();
                    adapter1.setTimestamp(0L);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The sign of the stored time encodes direction: positive when dx is negative,
                // negative for any other dx including 0. The adapter must be a
                // PosterPreviewAdapter or the cast fails.
                boolean scrollLeft = (dx < 0);
                PosterPreviewAdapter adapter1 = (PosterPreviewAdapter) recyclerView.getAdapter();
                adapter1.setTimestamp((scrollLeft ? 1 : -1) * System.currentTimeMillis());
            }
        });
    }

    /**
     * Returns -1 for a null view and -2 for a view that is neither input type; otherwise it
     * returns the input's own limit.
     */
    static int getMaxLength(View view) {
        if (view == null) {
            return -1;
        }
        if (view instanceof HInput) {
            return ((HInput) view).getMaxLength();
        }
        if (view instanceof VInput) {
            return ((VInput) view).getMaxLength();
        }
        return -2;
    }

    static String getInputText(View rawView) {
        if (rawView == null) {
            return null;
        }
        if (rawView instanceof HInput) {
            // The text is trimmed, so whitespace-only input becomes an empty string rather than
            // null.
            return ((HInput) rawView).getText().toString().trim();
        }
        if (rawView instanceof VInput) {
            return ((VInput) rawView).getText().toString().trim();
        }
        return null;
    }

    /**
     * @param throwable maybe null
     */
    static void showErrorMessage(Throwable throwable) {
        // A null throwable shows nothing.
        if (throwable != null) {
            ToastUtils.show(throwable.getMessage());
        }
    }

    static void showErrorOrHint(Throwable throwable) {
        // Null is treated as a normal outcome and shows the long-press delete hint instead of an
        // error.
        if (throwable == null) {
            ToastUtils.show(R.string.long_press_del_hint);
        } else {
            ToastUtils.show(throwable.getMessage());
        }
    }

    public static String saveScaledPoster(Context context, Bitmap bitmap, Size size) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return null;
        }
        // mkdirs returns false when the directory already exists, which is why its result is
        // ignored.
        File tary = FilePaths.getLogoCacheDir(context);
        //noinspection ResultOfMethodCallIgnored
        tary.mkdirs();
        String fileName = DateUtil.currentTimestamp();
        File file = new File(tary, fileName);
        Bitmap poster = bitmap;
        // The image is fitted inside size with its aspect ratio kept. For example, 2000x1000
        // (ratio 2.0) into 800x800 is width-bound and becomes 800x400; 1000x2000 (ratio 0.5) is
        // height-bound and becomes 400x800.
        final float sourceRatio = ((float) poster.getWidth()) / ((float) poster.getHeight());
        final float targetRatio = ((float) size.getWidth()) / ((float) size.getHeight());
        final int targetWidth, targetHeight;
        if (sourceRatio > targetRatio) {
            targetWidth = size.getWidth();
            targetHeight = (int) (targetWidth / sourceRatio);
        } else {
            targetHeight = size.getHeight();
            targetWidth = (int) (targetHeight * sourceRatio);
        }
        final Bitmap scaledBitmap = BitmapUtils.scaleToSize(bitmap, targetWidth, targetHeight);

        BitmapSaver.saveMediumQuality(file, Bitmap.CompressFormat.WEBP, scaledBitmap);

        // Both the scaled copy and the input bitmap are recycled, so the caller must not use its
        // bitmap after this call.
        ImageUtils.recycleBitmapArray(scaledBitmap, bitmap);
        Logger.log("DevFui", file.toString());
        // Returns the path of the WEBP file, named by timestamp with no extension.
        return file.toString();
    }

    public static String saveBitmapToCache(Context context, Bitmap bitmap) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return null;
        }
        // The bitmap is written unscaled into poster-crop under the app cache. Unlike
        // saveScaledPoster, it is not recycled, so it stays usable by the caller.
        File cropDir = new File(context.getCacheDir(), "poster-crop");
        //noinspection ResultOfMethodCallIgnored
        cropDir.mkdirs();
        String fileName = DateUtil.currentTimestamp();
        File file = new File(cropDir, fileName);

        BitmapSaver.saveMediumQuality(file, Bitmap.CompressFormat.WEBP, bitmap);
        Logger.log("DevFui", file.toString());
        return file.toString();
    }
}
