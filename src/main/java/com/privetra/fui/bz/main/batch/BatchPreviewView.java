/*
 * Hosts the batch thumbnail strip at the bottom of a RelativeLayout and moves images between the
 * launching intent, thumbnail files on disk, a bitmap cache and a PreviewListener. On attach it
 * creates a BatchPreviewAdapter, writes a small PNG for every intent image on an io thread, then
 * on the main thread reads the listener's isReady and installs the list in the adapter. Each
 * selection the adapter publishes decodes a larger bitmap for that image index, cached in
 * thumbCache, and passes it to the listener. generateThumbnail replaces one item's thumbnail file
 * from an edited bitmap and refreshes its row, and detaching disposes the load, recycles cached
 * bitmaps and deletes the thumbnail directory.
 */
package com.privetra.fui.bz.main.batch;

import static com.privetra.common.image.BitmapUtils.scaleByRatio;
import static com.privetra.common.tool.ImageUtils.isValidBitmap;
import static com.privetra.common.tool.ImageUtils.recycleBitmapArray;
import static com.privetra.common.util.DisplayUtil.dpToPx;
import static com.privetra.common.util.DisplayUtil.getDimen;
import static com.privetra.common.util.DisplayUtil.screenHeight;
import static com.privetra.common.util.DisplayUtil.screenWidth;
import static com.privetra.fui.utils.UiHelper.reportError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import com.privetra.common.image.BitmapLoader;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.DateUtil;
import com.privetra.common.palette.Swatch;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.IndexedBitmap;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.bz.main.batch.BatchPreviewAdapter.PreviewHolder;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.utils.AppUtils;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.prefs.ShowCaseGuide;

import java.io.File;
import java.util.List;

public class BatchPreviewView extends RecyclerView {

    private final int previewSize = dpToPx(60);
    private final int innerSize = previewSize - dpToPx(2);
    /**
     * Target size for thumbnails saved to disk, used both when decoding from a uri and when
     * scaling an edited bitmap.
     */
    private final int thumbSize = dpToPx(50);
    /**
     * Thumbnail files are named thumbPrefix + index + "_" + timestamp + ".png"; cleanOldThumbnails
     * matches on the part before the first underscore.
     */
    private final String thumbPrefix = "thumb";
    private PreviewListener listener;
    /**
     * Keyed by SelectedImage.index rather than adapter position. It holds the half-screen decodes
     * handed to the listener, only valid bitmaps enter it, and reads and writes go through
     * synchronized methods.
     */
    private SparseArray<Bitmap> thumbCache = new SparseArray<>();
    private Disposable loadDisposable;

    public BatchPreviewView(Context context) {
        super(context);
    }

    public BatchPreviewView setListener(PreviewListener listener) {
        this.listener = listener;
        return this;
    }

    public Swatch getItemData(int position) {
        Adapter rawAdapter = getAdapter();
        if (!(rawAdapter instanceof BatchPreviewAdapter)) return null;

        BatchPreviewAdapter adapter = (BatchPreviewAdapter) rawAdapter;
        return adapter.getItemData(position);
    }

    /**
     * Finds the strip by id inside group instead of using this instance, so it only succeeds after
     * setupLayout has added a view with that id; any failed lookup returns 34.
     */
    public int getItemRotation(ViewGroup group, int index) {
        if (group == null) return 34;
        if (index < 0) return 34;

        View v = group.findViewById(R.id.main_batch_preview);
        if (!(v instanceof RecyclerView)) return 34;
        Adapter adapter = ((RecyclerView) v).getAdapter();
        if (!(adapter instanceof BatchPreviewAdapter)) return 34;

        return ((BatchPreviewAdapter) adapter).getItemRotation(index);
    }

    /**
     * Assigns the id that getItemRotation and updateThumbnail search for and starts hidden. The
     * width wraps content, the height is previewSize, and the left and right margins both equal
     * redo_undo_size plus redo_undo_margin.
     */
    public void setupLayout(ViewGroup group) {
        setBackgroundResource(R.drawable.batch_panel);

        setId(R.id.main_batch_preview);
        setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                previewSize);
        params.rightMargin = params.leftMargin = getDimen(R.dimen.redo_undo_size)
                + getDimen(R.dimen.redo_undo_margin);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        group.addView(this, params);

        LinearLayoutManager lm = new LinearLayoutManager(group.getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(lm);
    }

    public Observable<Boolean> createHintObservable() {
        // Each subscription runs the check again.
        return Observable.create((ObservableOnSubscribe<Boolean>) this::checkQuickSaveHint);
    }

    private void checkQuickSaveHint(ObservableEmitter e) {
        // When the limiter refuses, false is emitted and no guide is created; otherwise each value
        // from the guide is forwarded to the emitter.
        if (!FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.BatchQuickSaveHint)) {
            e.onNext(false);
            return;
        }

        // The context must be an Activity; onAttachedToWindow and findUriForId make the same cast.
        Activity activity = (Activity) getContext();
        ShowCaseGuide.createFullScreenGuide(activity).subscribe((io.reactivex.functions.Consumer<Boolean>) e::onNext);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final BatchPreviewAdapter adapter = new BatchPreviewAdapter();
        setAdapter(adapter);
        // Every emission reaches notifyImageSelected, including taps that deselect an item.
        adapter.getSelectionSubject().doOnNext(this::notifyImageSelected).subscribe();

        // This same list object flows through the chain below. loadThumbnails fills each entry's
        // thumbnailUri on an io thread, and applyItems gives imageFromIntent itself to the adapter
        // on the main thread after the listener's isReady has been read. Any exception thrown in
        // the chain goes to onLoadError.
        final List<SelectedImage> imageFromIntent = getImagesFromIntent(((Activity) getContext()).getIntent());
        // 生成小图, 再交给Adapter显示
        loadDisposable = Observable.just(this)
                .map((io.reactivex.functions.Function<View, List>) v -> loadImagesFor(imageFromIntent, v))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map((io.reactivex.functions.Function<List, Boolean>) this::isListenerReady)
                .filter((io.reactivex.functions.Predicate<Boolean>) BatchPreviewView::isNonNull)
                .subscribe((io.reactivex.functions.Consumer<Boolean>) o -> applyItems(adapter, imageFromIntent, o),
                        (io.reactivex.functions.Consumer<Throwable>) e -> onLoadError(e));

        // Registered on every attach and removed in onDetachedFromWindow, so reattaching does not
        // stack listeners.
        addOnScrollListener(scrollListener);
    }

    private void notifyImageSelected(SelectedImage image) {
        notifySelected(getContext(), false, image);
    }

    // 加载所有的图片
    private List loadImagesFor(List list, View v) {
        return loadThumbnails(getContext(), list);
    }

    private Boolean isListenerReady(List list) {
        return listener.isReady();
    }

    private static void applyItems(BatchPreviewAdapter adapter, List items, Boolean ready) {
        adapter.setItems(items);
    }

    private static void onLoadError(Throwable e) {
        reportError(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing stops a pending load from reaching the adapter. Clearing the cache recycles
        // the bitmaps it held, and deleting the directory removes the files behind the items'
        // thumbnailUri values.
        removeOnScrollListener(scrollListener);
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        clearCache();
        clearThumbnailDir(getContext());
    }

    // 加载缓存中的图片, 或从Uri转换
    synchronized private Bitmap loadThumbnail(Context context, int index) {
        // On a miss, the image's uri is looked up in the intent by index, which throws
        // RuntimeException when no image has that index. Only a bitmap passing isValidBitmap is
        // cached, so a failed decode is tried again on the next call.
        Bitmap bitmap = thumbCache.get(index);
        if (bitmap != null) return bitmap;

        bitmap = decodeThumbnail(context, findUriForId(context, index));
        if (isValidBitmap(bitmap)) {
            thumbCache.put(index, bitmap);
        }
        return bitmap;
    }

    public synchronized void restoreState(IndexedBitmap bitmap) {
        // Puts a saved IndexedBitmap back into the cache under its own index; a null argument or
        // an invalid bitmap is ignored.
        if (bitmap == null) return;
        cacheThumbnail(bitmap.index, bitmap.bitmap);
    }

    public synchronized void cacheThumbnail(int index, Bitmap bitmap) {
        if (!isValidBitmap(bitmap)) return;
        thumbCache.put(index, bitmap);
    }

    private void clearCache() {
        // Each cached bitmap is recycled before clearing, so bitmaps obtained from loadThumbnail
        // must not be used after detach.
        for (int i = 0; i < thumbCache.size(); i++) {
            Bitmap b = thumbCache.valueAt(i);
            recycleBitmapArray(b);
        }
        thumbCache.clear();
    }

    void clearThumbnailDir(Context context) {
        final File dir = FilePaths.getBatchThumbnailDir(context);
        FileUtils.deleteRecursively(dir);
    }

    public void generateThumbnail(Context context, ViewGroup group, int index, Bitmap bitmap, int rotation) {
        // Scaling and saving run on an io thread, and an invalid bitmap yields an empty stream, so
        // nothing is cleaned or updated. Once a file exists, older files for the same index are
        // deleted and the row is refreshed on the main thread. scaleAndSaveThumbnail recycles the
        // passed bitmap, so the caller gives it up.
        Observable.just(context).flatMap((io.reactivex.functions.Function<Context, Observable<File>>) v -> {
                    File saved = scaleAndSaveThumbnail(context, index, bitmap);
                    return saved == null ? Observable.<File>empty() : Observable.just(saved);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .filter((io.reactivex.functions.Predicate<File>) BatchPreviewView::isFileValid)
                .map((io.reactivex.functions.Function<File, File>) f -> cleanOldThumbnails(context, index, f))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<File>) f -> updateThumbnail(group, index, Uri.fromFile(f), rotation),
                        (io.reactivex.functions.Consumer<Throwable>) e -> handleError(e));
    }

    private static void handleError(Throwable e) {
        reportError(e);
    }

    private static boolean isFileValid(File f) {
        return f != null;
    }

    private static boolean isNonNull(Boolean ready) {
        return ready != null;
    }

    // 新thumb产生后, 把旧的删除
    private File cleanOldThumbnails(Context context, int index, File file) {
        // Example for index 3 and new file thumb3_T2.png: thumb3_T1.png splits to thumb3 and is
        // deleted; thumb13_T1.png splits to thumb13 and is kept; thumb3_T2.png equals the new name
        // and is kept.
        File dir = FilePaths.getBatchThumbnailDir(context);
        if (dir == null || dir.listFiles() == null) return file;

        String match = thumbPrefix + index;
        for (File f : dir.listFiles()) {
            String name = f.getName();
            String[] segs = name.split("_");
            if (segs.length < 1) continue;

            if (!segs[0].equals(match)) continue;

            if (!name.equals(file.getName())) {
                FileUtils.deleteUriFile(null, f.getAbsolutePath());
            }
        }
        return file;
    }

    private File getThumbnailFile(Context context, int index) {
        File dir = FilePaths.getBatchThumbnailDir(context);
        // The timestamp suffix gives each new thumbnail for an index its own name, which lets
        // cleanOldThumbnails keep the new file while deleting the others with the same prefix.
        return new File(dir, thumbPrefix + index + "_" + DateUtil.currentTimestamp() + ".png");
    }

    // 遍历所有的Uri, 生成对应的缩略图
    private List<SelectedImage> loadThumbnails(Context context, List<SelectedImage> data) {
        // Deleting the directory first removes files left from an earlier load, so only this
        // pass's thumbnails remain.
        clearThumbnailDir(context);

        // Files are named by each image's index, not its list position; entries are updated in
        // place, and the same list is returned.
        for (SelectedImage image : data) {
            Uri uri = image.uri;
            image.thumbnailUri = saveUriThumbnail(context, image.index, uri);
        }
        return data;
    }

    private Uri saveUriThumbnail(Context context, int index, Uri uri) {
        // Any exception, or a decode that fails isValidBitmap, leaves the entry's thumbnailUri
        // null, which the adapter shows as the loading drawable. The decoded bitmap is recycled
        // once it has been written.
        try {
            Bitmap thumbBitmap = BitmapLoader.decodeUri(context, uri, thumbSize);
            if (!isValidBitmap(thumbBitmap)) return null;

            File file = getThumbnailFile(context, index);
            BitmapSaver.saveMediumQuality(file, Bitmap.CompressFormat.PNG, thumbBitmap);
            recycleBitmapArray(thumbBitmap);
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    private File scaleAndSaveThumbnail(Context context, int index, Bitmap bitmap) {
        if (!isValidBitmap(bitmap)) return null;

        File file = getThumbnailFile(context, index);
        // Fits the bitmap inside a thumbSize square while keeping its aspect ratio: for a 1000x500
        // bitmap and a thumbSize of 150 px, ratio = min(0.15, 0.3) = 0.15, giving 150x75.
        float ratio = Math.min((float) thumbSize / bitmap.getWidth(), (float) thumbSize / bitmap.getHeight());
        Bitmap thumbBitmap = scaleByRatio(bitmap, ratio, ratio);
        BitmapSaver.saveMediumQuality(file, Bitmap.CompressFormat.PNG, thumbBitmap);
        // Both the caller's bitmap and the scaled copy are recycled after saving.
        recycleBitmapArray(bitmap);
        recycleBitmapArray(thumbBitmap);
        return file;
    }

    boolean updateThumbnail(ViewGroup group, int index, Uri uri, int rotation) {
        // Returns true as soon as the adapter is found, even when the index is beyond the list and
        // updateItem changes nothing.
        if (group == null) return false;
        if (index < 0) return false;

        View v = group.findViewById(R.id.main_batch_preview);
        if (!(v instanceof RecyclerView)) return false;
        RecyclerView recyclerView = (RecyclerView) v;
        Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof BatchPreviewAdapter)) return false;
        return updateAdapterItem(recyclerView, (BatchPreviewAdapter) adapter, index, uri, rotation);
    }

    private static boolean updateAdapterItem(RecyclerView recyclerView, BatchPreviewAdapter adapter, int index,
                                             Uri uri, int rotation) {
        // Null when the row is not laid out; updateItem still updates the item's data in that
        // case.
        PreviewHolder holder = (PreviewHolder) recyclerView.findViewHolderForAdapterPosition(index);
        adapter.updateItem(holder, index, uri, rotation);
        return true;
    }

    private void notifySelected(Context context, boolean notify, SelectedImage image) {
        if (listener == null) return;

        // Decodes on the calling thread, which for taps is the main thread via the selection
        // subject. An invalid result shows a toast, and the listener is not called.
        Bitmap loadBitmap = loadThumbnail(context, image.index);
        if (!isValidBitmap(loadBitmap)) {
            ToastUtils.show(context, R.string.bad_image_selected);
            return;
        }

        // With notify true, the listener gets a ShapeBundle built from a fresh Swatch and
        // AppUtils.getRatio(0); tap selections pass false and so send a null bundle.
        ShapeBundle ratio = notify ? new ShapeBundle(new Swatch(), AppUtils.getRatio(0), null, null) : null;
        if (listener != null) {
            listener.onImageSelected(image.index, image.uri, loadBitmap, ratio);
        }
    }

    private Uri findUriForId(Context context, int index) {
        // The intent is read again on each call and scanned for the matching index; if none
        // matches, a RuntimeException is thrown.
        List<SelectedImage> images = getImagesFromIntent(((Activity) context).getIntent());

        for (SelectedImage image : images) {
            if (image.index != index) continue;
            return image.uri;
        }
        throw new RuntimeException("UN-found for:" + index);
    }

    // 按屏幕短边的一半解码
    public static Bitmap decodeThumbnail(Context context, Uri uri) {
        try {
            // On a 1080x2340 screen the target is min(2340, 1080) / 2 = 540; any exception returns
            // null.
            return BitmapLoader.decodeUri(context, uri, Math.min(screenHeight, screenWidth) / 2);
        } catch (Exception e) {
            return null;
        }
    }

    public void setPosition(int bottomMargin) {
        // Does nothing until layout params exist, for example after setupLayout; the params must
        // be RelativeLayout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (params == null) return;

        params.bottomMargin = bottomMargin;
        setLayoutParams(params);
    }

    public void selectFirstImage(Context context, Intent intent) {
        // The intent must hold at least one image; the first one is marked selected and sent with
        // notify true, so the listener receives a ShapeBundle.
        List<SelectedImage> imageFromIntent = getImagesFromIntent(intent);
        SelectedImage image = imageFromIntent.get(0);
        image.isSelected = true;
        notifySelected(context, true, image);
    }

    public static List<SelectedImage> getImagesFromIntent(Intent intent) {
        return FrameBatchHelper.getBatchImages(intent);
    }

    public interface PreviewListener {
        /**
         * Read once the initial thumbnails have been written, before the list is given to the
         * adapter.
         */
        boolean isReady();

        /**
         * Receives the image index, its original uri, the cached half-screen bitmap, and a bundle
         * that is null for tap selections.
         */
        void onImageSelected(int index, Uri uri, Bitmap bitmap, ShapeBundle ratio);
    }

    private RecyclerView.OnScrollListener scrollListener = new OnScrollListener() {
        // The second argument carries the new scroll state despite its name; when scrolling stops,
        // scrollTime is reset to 0.
        @Override
        public void onScrollStateChanged(RecyclerView rv, int dx) {
            super.onScrollStateChanged(rv, dx);
            BatchPreviewAdapter batchPreviewAdapter = (BatchPreviewAdapter) rv.getAdapter();

            if (dx == SCROLL_STATE_IDLE) {
                batchPreviewAdapter.setScrollTime(0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Stores the current time with a sign taken from the horizontal direction: dx = -12 at
            // time T gives +T, while dx = 5 or dx = 0 gives -T.
            super.onScrolled(recyclerView, dx, dy);
            BatchPreviewAdapter batchPreviewAdapter = (BatchPreviewAdapter) recyclerView.getAdapter();
            batchPreviewAdapter.setScrollTime((dx < 0 ? 1 : -1) * System.currentTimeMillis());
        }
    };
}
