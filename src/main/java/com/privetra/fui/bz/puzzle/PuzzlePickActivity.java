/*
 * Extends the image picker so that picked photos are decoded into small bitmaps, offered as puzzle
 * layout thumbnails, and handed to PuzzleProcessActivity when a layout is chosen.
 * onSelectionChanged copies the adapter's selection into selectedPaths and compares it with the
 * keys of selectedBitmaps. It then either releases dropped bitmaps or starts asynchronous Picasso
 * loads. Each successful load is stored and triggers refreshLayouts, which feeds the newest nine
 * bitmaps to puzzleAdapter. Paths removed in the editor come back through onActivityResult with
 * request code 1 and are deselected in the picker.
 */
package com.privetra.fui.bz.puzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.CollectionUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.pickers.imagepicker.ImagePickerUtils;
import com.privetra.fui.pickers.imagepicker.ImagesPickerActivity;
import com.privetra.fui.bz.pickers.imagepicker.model.ImagePickerConfig;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoader;
import com.privetra.fui.splash.welcome.MosaicActivity;
import com.privetra.fui.pay.widget.creditcard.CardTheme;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.Callback;
import com.privetra.picasso.MemoryPolicy;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w_puzzle.PuzzleLayout;
import com.privetra.w_puzzle.layout.SquareLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PuzzlePickActivity extends ImagesPickerActivity implements PuzzleAdapter.PuzzleListener {

    private static void launchActivity(AppCompatActivity activity, Boolean isGranted) {
        activity.startActivity(new Intent(activity, PuzzlePickActivity.class));
    }

    /**
     * Storage read permission is requested first, tied to the activity's lifecycle through
     * PermissionUtils.bindLifecycle; each emitted result goes to launchActivity and any error to
     * logPermissionError.
     */
    public static void start(AppCompatActivity activity) {
        PermissionHelper.requestStorageRead(activity)
                .compose(PermissionUtils.bindLifecycle(activity))
                .subscribe(res -> PuzzlePickActivity.launchActivity(activity, res),
                        PuzzlePickActivity::logPermissionError);
    }

    private static void logPermissionError(Throwable throwable) {
        PermissionHelper.handleError(throwable);
    }

    /**
     * Written into the launching intent under pick_type_key at the start of onCreate.
     */
    private final int pickType = 1;

    private PuzzleAdapter puzzleAdapter;
    // 最新选中的多张图片的路径
    private final ArrayList<String> selectedPaths;
    /**
     * Maps each path to its decoded thumbnail, in the order each path's first load succeeded.
     * Putting an existing path again keeps its position, so "newest" below means most recently
     * first loaded, not most recently selected.
     */
    private LinkedHashMap<String, Bitmap> selectedBitmaps;
    private LottieAnimationView animationView;

    public PuzzlePickActivity() {
        selectedBitmaps = new LinkedHashMap<>();
        selectedPaths = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the extra is already on the intent while the superclass's
        // onCreate runs.
        getIntent().putExtra("pick_type_key", pickType);
        super.onCreate(savedInstanceState);
        animationView = findViewById(R.id.cat_animation);
        // Tapping the animation shows the pick hint toast and restarts the animation.
        animationView.setOnClickListener(this::showPickHint);
        animationView.setBackgroundResource(CardTheme.randomBackground());
        animationView.setVisibility(View.VISIBLE);
        replayCatAnimation();
        RecyclerView puzzles = findViewById(R.id.puzzle_list);
        puzzles.setVisibility(View.VISIBLE);
        puzzleAdapter = new PuzzleAdapter();
        puzzles.setAdapter(puzzleAdapter);
        puzzles.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        puzzles.setHasFixedSize(true);
        puzzleAdapter.setPuzzleListener(this);
        // Must stay equal to the 18 checked in loadPickedBitmap, or picked images past the cap would
        // never get a bitmap.
        recyclerView.setMaxSelectCount(18);

        EventTracker.track(this, ButtonType.PPick);
    }

    private void showPickHint(View view) {
        ToastUtils.show(R.string.puzzle_pick_hint);
        replayCatAnimation();
    }

    /**
     * Copies the map's keys, which are in first-load order, and reverses the copy, so the result
     * is newest first and selectedBitmaps is left untouched.
     */
    private ArrayList<String> newestFirstPaths() {
        ArrayList<String> paths = new ArrayList<>();
        Set<String> set = selectedBitmaps.keySet();
        for (String path : set) {
            paths.add(path);
        }
        Collections.reverse(paths);
        return paths;
    }

    /**
     * Takes at most nine paths from the newest-first list: with 12 loaded bitmaps it returns the 9
     * most recently loaded, and with 4 it returns all 4. The sublist is copied into a new list
     * rather than returned as a view.
     */
    private ArrayList<String> newestNinePaths() {
        List<String> paths = newestFirstPaths();
        return new ArrayList<>(paths.subList(0, Math.min(9, selectedBitmaps.size())));
    }

    /**
     * Removes the bitmap loaded for the path and recycles it.
     *
     * @param path the picked path
     */
    private void releaseBitmap(String path) {
        Bitmap bitmap = selectedBitmaps.remove(path);
        ImageUtils.recycleBitmapArray(bitmap);
    }

    /**
     * Keys are copied first because releaseBitmap removes from the map. Iterating keySet directly
     * while removing would throw ConcurrentModificationException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ArrayList<String> paths = new ArrayList<>(selectedBitmaps.keySet());
        for (String path : paths) {
            releaseBitmap(path);
        }
        selectedBitmaps.clear();
    }

    /**
     * Rebuilds the thumbnails from the newest nine bitmaps, with PuzzleType.typeForCount choosing
     * the layout type from how many there are.
     */
    private void refreshLayouts() {
        Map<String, Bitmap> pickedItems = newestPickedBitmaps();
        int type = PuzzleType.typeForCount(pickedItems.size());
        puzzleAdapter.setItems(type, pickedItems);
    }

    /**
     * A LinkedHashMap keeps the newest-first order of the paths, so the adapter receives the
     * entries in that order.
     */
    private Map<String, Bitmap> newestPickedBitmaps() {
        List<String> paths = newestNinePaths();
        LinkedHashMap<String, Bitmap> pickedItems = new LinkedHashMap<>();
        for (String path : paths) {
            pickedItems.put(path, selectedBitmaps.get(path));
        }
        return pickedItems;
    }

    private static final String TAG = "PuzzlePickActivity";

    /**
     * Loads one picked image asynchronously as a square thumbnail of the picker's item width,
     * decoded as RGB_565 at two bytes per pixel.
     */
    private void loadPickedBitmap(final String path) {
        // Only valid bitmaps are counted, so entries that fail ImageUtils.isValidBitmap do not
        // take up any of the 18 slots. Once 18 are held, the load is skipped entirely.
        int go = 0;
        for (Bitmap bitmap : selectedBitmaps.values()) {
            if (ImageUtils.isValidBitmap(bitmap)) {
                go ++;
            }
        }
        if (go >= 18) {
            return;
        }
        int targetWidth = ImagePickerUtils.getItemWidth(this);
        // A throwaway ImageView serves as the Picasso target; once loading succeeds, the bitmap is
        // read back from its drawable.
        ImageView imageView = new ImageView(this);
        PicassoHolder.picasso.load(path)
                .placeholder(R.drawable.lib_gallery_image_loading)
                .resize(targetWidth, targetWidth)
                .centerCrop()
                .config(Bitmap.Config.RGB_565)
                // no cache
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        if (!ImageUtils.isValidBitmap(bitmap)) {
                            Logger.log(TAG, "invalid");
                            return;
                        }
                        // The path may have been deselected while loading, in which case the
                        // bitmap is recycled instead of stored.
                        if (!selectedPaths.contains(path)) {
                            ImageUtils.recycleBitmapArray(bitmap);
                            return;
                        }
                        // Replaces any earlier bitmap for the same path, recycling the old one
                        // unless Picasso returned the same instance.
                        Bitmap old = selectedBitmaps.put(path, bitmap);
                        if (old != null && old != bitmap) {
                            ImageUtils.recycleBitmapArray(old);
                        }
                        refreshLayouts();
                    }

                    @Override
                    public void onError() {
                        // A failed load stores nothing, so the path stays out of selectedBitmaps
                        // and out of the thumbnails.
                        Logger.log(TAG, "error");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onPuzzleChosen uses to open PuzzleProcessActivity. That
        // activity's finish returns RESULT_OK with the paths removed there under delete_image.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                ArrayList<String> deletedPaths
                        = data.getStringArrayListExtra("delete_image");
                if (deletedPaths == null) {
                    return;
                }
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                final boolean knownAnimator = animator instanceof androidx.recyclerview.widget.SimpleItemAnimator;
                // Every path the editor removed is deselected in the picker adapter.
                for (String deletedPath : deletedPaths) {
                    adapter.deselectImage(deletedPath);
                }
            }
        }
    }

    @Override
    protected boolean onHomeAction(View v) {
        // When clearSelection reports true, the screen stays open; otherwise it finishes.
        if (clearSelection()) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    protected boolean onMoreAction(View v) {
        // Every selected path, not just the newest nine, is passed to MosaicActivity as a list of
        // Uris built with Uri.parse.
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : selectedPaths) {
            uris.add(Uri.parse(path));
        }
        startActivity(new Intent(this, MosaicActivity.class)
                .putExtra("data", uris));
        return false;
    }

    @Override
    public void onSelectionChanged(int resultCount, int addCount, int removeCount) {
        // The title of each selected config is used as the image path, and null entries are
        // skipped.
        ArrayList<ImagePickerConfig> currentData = adapter.getSelectedImages();
        ArrayList<String> currentPaths = new ArrayList<>();
        for (ImagePickerConfig config : currentData) {
            if (config == null) {
                continue;
            }
            currentPaths.add(config.title);
        }

        // selectedPaths is updated in place before setupOptions runs; the same list is read by the
        // load callback and by isMoreHidden.
        selectedPaths.clear();
        selectedPaths.addAll(currentPaths);
        setupOptions();

        // added holds selected paths with no bitmap yet, including ones still loading or whose
        // load failed; extra holds loaded paths that are no longer selected. Example: loaded {a,
        // b} and selected {b, c} give added {c} and extra {a}.
        ArrayList<String> added = new ArrayList<>(currentPaths);
        List<String> last = newestFirstPaths();
        ArrayList<String> extra = new ArrayList<>(last);
        added.removeAll(extra);
        extra.removeAll(currentPaths);

        // When anything was dropped, this call only releases and refreshes, and added paths are
        // loaded only on a call where extra is empty. In the example, a is released and c is not
        // loaded in this call.
        if (!CollectionUtils.isEmpty(extra)) {
            for (String deletedPath : extra) {
                releaseBitmap(deletedPath);
            }
            refreshLayouts();
        } else {
            for (String addedPath : added) {
                loadPickedBitmap(addedPath);
            }
        }
    }

    @Override
    public void onPuzzleChosen(PuzzleLayout p, int theme) {
        DirectoryLoader.destroyLoader(this);
        Intent intent = new Intent(this, PuzzleProcessActivity.class);
        ArrayList<String> paths = newestNinePaths();
        // 查看被自动选择剔除的图片
        int size = selectedBitmaps.size();
        // Example: 12 loaded bitmaps with 9 sent give noShow 3 for the hint toast.
        int noShow = size - paths.size();
        if (noShow > 0) {
            String message = String.format(
                    getString(R.string.puzzle_noshow_all_hint), noShow);
            ToastUtils.show(message);
        }
        // With no loaded bitmaps there is nothing to edit, so the editor is not opened.
        if (CollectionUtils.isEmpty(paths)) {
            return;
        }
        intent.putStringArrayListExtra(PuzzleProcessActivity.EXTRA_PICTURES, paths);
        // A SquareLayout thumbnail opens the editor as SQUARE, and any other layout as FREE.
        intent.putExtra(PuzzleProcessActivity.EXTRA_TYPE,
                p instanceof SquareLayout ? PuzzleType.SQUARE : PuzzleType.FREE);
        intent.putExtra(PuzzleProcessActivity.EXTRA_THEME, theme);
        startActivityForResult(intent, 1);
        // The last entry of the newest-first list is the oldest of the nine sent, and its adapter
        // item is passed to saveSelectionState.
        saveSelectionForPath(paths.get(paths.size() - 1));
    }

    /**
     * Finds the selected adapter item whose title equals the given path and saves only the first
     * match; an empty path or a null selection list does nothing.
     */
    private void saveSelectionForPath(String deepest) {
        if (TextUtils.isEmpty(deepest)) {
            return;
        }
        ArrayList<ImagePickerConfig> selectedItems = adapter.getSelectedImages();
        if (selectedItems == null) {
            return;
        }
        for (ImagePickerConfig item : selectedItems) {
            if (item == null) {
                continue;
            }
            if (deepest.equals(item.title)) {
                saveSelectionState(item);
                break;
            }
        }
    }

    /**
     * Shows and restarts the cat animation while the picker is loading, and hides it otherwise.
     */
    @Override
    public void onLoadingChanged(boolean visible) {
        if (animationView == null) {
            return;
        }
        animationView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            replayCatAnimation();
        }
    }

    /**
     * cancelAnimation stops any run in progress before playAnimation starts it again.
     */
    private void replayCatAnimation() {
        if (animationView == null) {
            return;
        }
        animationView.cancelAnimation();
        animationView.playAnimation();
    }

    /**
     * The more action, which opens MosaicActivity, stays hidden until at least three images are
     * selected.
     */
    @Override
    protected boolean isMoreHidden() {
        return selectedPaths.size() < 3;
    }

    @Override
    protected int getMoreIconResId() {
        return R.drawable.ic_v_puzzle_long;
    }

}
