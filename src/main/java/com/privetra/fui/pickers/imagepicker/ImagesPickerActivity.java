/*
 * Shows a grid of images from one device folder and returns the user's picks to the caller. Setup
 * is deferred through postTask: it starts DirectoryLoader and builds the grid adapter. When
 * folders arrive, one is chosen: the folder named by the pick_path_key extra, or else the saved
 * last folder, scrolled to the last picked image. A folder from pick_path_key is first filtered on
 * an io thread behind a progress overlay. Selection changes drive the title and done button, and
 * confirming builds a result intent with ClipData and saves the last image and folder to
 * preferences.
 */
package com.privetra.fui.pickers.imagepicker;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.common.widget.ProgressOverlay;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.bz.pickers.imagepicker.loader.DirectoryLoader;
import com.privetra.fui.bz.pickers.imagepicker.loader.adapter.DirectoryAdapter;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageFolder;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageItem;
import com.privetra.fui.bz.pickers.imagepicker.model.ImagePickerConfig;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.db.FuiProvider;
import com.privetra.fui.db.table.ImageColumns;
import com.privetra.fui.utils.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter reports taps and selection counts back here through the two listener interfaces.
 */
public class ImagesPickerActivity extends DefaultAnimCompatActivity implements View.OnClickListener,
        SelectableAdapter.SelectionListener, ImagePickerAdapter.ItemClickListener {
    protected DragSelectRecyclerView recyclerView;
    private View fab;
    protected ImagePickerAdapter adapter;
    private ListPopupWindow dirPopup;
    private List<ImageFolder> folders;
    /**
     * Caps the folder popup's visible rows; height is rows × 80dp, so 10 folders give 6 × 80dp.
     */
    private final int maxPreviewCount = 6;
    /**
     * Set in onSelectionChanged just before invalidateOptionsMenu, and read by updateDoneButton
     * when the menu is prepared.
     */
    private boolean hasSelection;
    /**
     * Holds the background folder-preparation subscriptions; onDestroy disposes them so pending
     * results do not reach a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_imagepicker_main);
        recyclerView = findViewById(R.id.dir_list);
        updateTitle(getPickHint());
        postTask(() -> setupFromBundle(savedInstanceState));
        fab = findViewById(R.id.fab);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setupFromBundle(Bundle savedInstanceState) {
        setupViews(this, savedInstanceState);
    }

    private void loadFolders(AppCompatActivity context) {
        DirectoryLoader.loadDirectories(context, this::onFoldersLoaded);
    }

    /**
     * Picks the folder to show. With no pick path, findPathIndex gives -1, so the saved default
     * folder and last image position are used. With a pick path, a match gives its index with
     * scroll 0, and any negative code shows the empty hint and stops.
     */
    private void onFoldersLoaded(List folders) {
        if (null == folders) return;
        if (!ActivityUtils.isAlive(this)) return;
        this.folders = folders;
        updateFabVisibility();

        int index = findPathIndex();
        int lastImageIndex = 0;
        if (index < 0) {
            if (hasPickPath()) {
                showEmptyHint();
                return;
            } else {
                index = findDefaultFolderIndex();
                // findDefaultFolderIndex returns 0 even for an empty list; then 0 > size - 1, so
                // lastImageIndex stays 0, and selectAndNotify later returns without emitting.
                if (index >= 0 && index <= folders.size() - 1) {
                    lastImageIndex = findLastImageIndex((ImageFolder) folders.get(index));
                }
            }
        }
        // Observable.create runs selectAndNotify on this thread at subscribe time, so the
        // synchronous branch delivers its value before this call returns.
        prepareSelection(index, lastImageIndex, folders).subscribe((Consumer<Boolean>) this::onSelectionPrepared);
    }

    private void onSelectionPrepared(Boolean aBoolean) {
        if (aBoolean) showEmptyHint();
    }

    private void showEmptyHint() {
        // Toasts only when the adapter holds no images, so a filled grid stays silent.
        if (adapter.getImageCount() <= 0) {
            ToastUtils.show(this, getString(R.string.no_image_hint));
        }
    }

    /**
     * Folder switching is offered only when no pick path fixes the folder.
     */
    private void updateFabVisibility() {
        boolean hasPickPath = hasPickPath();
        fab.setVisibility(hasPickPath ? View.GONE : View.VISIBLE);
        if (!hasPickPath) {
            fab.setOnClickListener(this);
        }
    }

    private boolean hasPickPath() {
        return !TextUtils.isEmpty(getPickPath());
    }

    private String getPickPath() {
        return getIntent().getStringExtra("pick_path_key");
    }

    /**
     * Negative codes tell failures apart: -1 no pick path, -2 folders not loaded, -3 path missing
     * on disk, -4 no folder matched. A match needs the folder name to equal the path's last
     * segment and the folder path to start with the pick path. Example: "/sdcard/Pics" matches a
     * folder named "Pics" whose path starts with "/sdcard/Pics".
     */
    private int findPathIndex() {
        String pickPath = getPickPath();
        if (TextUtils.isEmpty(pickPath)) return -1;
        if (null == folders) return -2;
        File file = new File(pickPath);
        if (!file.exists()) return -3;
        int i = 0;
        ImageFolder entry;
        String path;
        for (ImageFolder folder : folders) {
            entry = folder;
            path = entry.getPath();
            if (file.getName().equals(entry.getName()) && !TextUtils.isEmpty(path) && path.startsWith(pickPath)) {
                return i;
            }
            i++;
        }
        return -4;
    }

    private void setupViews(Context context, Bundle savedInstanceState) {
        loadFolders(this);
        setupRecyclerView(context, savedInstanceState);
    }

    /**
     * Selection limit and eviction come from the recycler view's configuration. State is restored
     * into the adapter before it is attached; a null bundle on first launch restores nothing.
     */
    private void setupRecyclerView(Context context, Bundle savedInstanceState) {
        int maxCount = recyclerView.getMaxSelectCount();
        adapter = new ImagePickerAdapter(context, this, this,
                maxCount, recyclerView.isEvictOldest());
        adapter.restoreState(savedInstanceState);
        recyclerView.setLayoutManager(new GridLayoutManager(this, recyclerView.getColumnCount()));
        recyclerView.setAdapter(adapter);
        ImagePickerItemAnimator animator = new ImagePickerItemAnimator(adapter);
        recyclerView.setItemAnimator(animator);
    }

    /**
     * No work happens until subscription, and each subscribe runs selectAndNotify again.
     */
    private Observable<Boolean> prepareSelection(final int index, final int lastImageIndex,
                                          final List<ImageFolder> list) {
        return Observable.create(emitter ->
                selectAndNotify(index, list, lastImageIndex, emitter));
    }

    private void selectAndNotify(int index, List list, int lastPreviewIndex, ObservableEmitter<Boolean> emitter) {
        // An invalid index, including any negative code from findPathIndex, or an adapter not yet
        // built, ends here without emitting, so subscribers get nothing.
        if (null == adapter || index < 0 || null == list || index > list.size() - 1) return;
        ImageFolder folder = (ImageFolder) list.get(index);
        if (null == folder) return;
        // True when a pick path was given; only that folder is filtered, off the main thread.
        boolean sameFolder = hasPickPath();
        // Decide when to prepare folder in ui thread, or asynchronously
        Runnable runnable = () -> applyFolderSelection(list, folder, lastPreviewIndex);

        if (sameFolder) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.root);
            ProgressOverlay overlay = ProgressOverlay.attach(viewGroup, -65536);
            Runnable progressTask = () -> hideProgress(viewGroup, overlay);
            // Filtering runs on io and finishes on the main thread. Success applies the folder and
            // then removes the overlay; an error only removes the overlay, so no folder is
            // applied.
            disposables.add(Observable.fromCallable(() -> prepareFolder(folder))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> runBoth(runnable, progressTask, integer),
                            e -> runOnError(progressTask, e)));
        } else {
            runnable.run();
            // Only this branch signals the emitter; the asynchronous branch never emits, so
            // onSelectionPrepared does not run for it.
            emitter.onNext(true);
        }
    }

    /**
     * Position 0 is jumped to directly and later positions are smooth-scrolled. In multi-pick mode
     * the title becomes the hint plus "-name" unless a pick path is set; single mode only logs the
     * name.
     */
    private void applyFolderSelection(List list, ImageFolder folder, int lastPreviewIndex) {
        markSelectedFolder(list, folder);
        adapter.selectBucket(folder);
        if (lastPreviewIndex < 1) {
            recyclerView.scrollToPosition(lastPreviewIndex);
        } else {
            recyclerView.smoothScrollToPosition(lastPreviewIndex);
        }
        if (isMultiPickMode()) {
            String title = getPickHint();
            if (!hasPickPath()) {
                title = title + "-" + folder.getName();
            }
            updateTitle(title);
        } else {
            logMessage(folder.getName());
        }
    }

    /**
     * Mutates the folder's image list in place. It returns a non-null value because RxJava 2's
     * fromCallable treats null as an error.
     */
    private static Integer prepareFolder(ImageFolder folder) {
        removeImagesWithoutRecipe(folder);
        removeMatchedImages(folder);
        return 1;
    }

    /**
     * The emitted value is ignored; the order (apply folder, then hide overlay) is what matters.
     */
    private static void runBoth(Runnable runnable, Runnable runnable2, Integer integer) {
        runnable.run();
        runnable2.run();
    }

    private static void runOnError(Runnable runnable, Throwable e) {
        runnable.run();
    }

    /**
     * Removes the overlay.
     */
    private static void hideProgress(ViewGroup rootView, ProgressOverlay overlay) {
        ProgressOverlay.detach(rootView, overlay);
    }

    /**
     * Bit value 2 marks multi-pick: mode 3 is multi, mode 1 is not; a missing extra gives 0, which
     * is single.
     */
    protected boolean isMultiPickMode() {
        final int pickMode = getPickMode();
        return (pickMode & 2) != 0;
    }

    /**
     * An unknown or missing type (default 0) inserts an empty string into the format.
     */
    private String getPickHint() {
        int type = getIntent().getIntExtra("pick_type_key", 0);
        String pickTypeName;
        switch (type) {
            case 8:
            case 10: {
                pickTypeName = getString(R.string.p_t_frame);
                break;
            }
            case 9: {
                pickTypeName = getString(R.string.p_t_crop);
                break;
            }
            case 11:
            case 13: {
                pickTypeName = getString(R.string.p_t_sticker);
                break;
            }
            case 1: {
                pickTypeName = getString(R.string.p_t_mosaic);
                break;
            }
            case 12:
            case 16: {
                pickTypeName = getString(R.string.p_t_qrcode);
                break;
            }
            case 7: {
                pickTypeName = getString(R.string.p_t_scene);
                break;
            }
            case 14: {
                pickTypeName = getString(R.string.p_t_poster);
                break;
            }
            case 6: {
                pickTypeName = getString(R.string.p_t_avatar);
                break;
            }
            case 3: {
                pickTypeName = getString(R.string.p_t_batch);
                break;
            }
            case 15: {
                pickTypeName = getString(R.string.ray_video);
                break;
            }
            case 4: {
                pickTypeName = getString(R.string.p_t_publish);
                break;
            }
            default: {
                pickTypeName = "";
                break;
            }
        }
        return String.format(getString(R.string.lib_image_picker_initial_hint), pickTypeName);
    }

    /**
     * Keeps null items and items for which ExifHelper.isProOnly is true, and removes every other
     * item. Iterator.remove avoids a ConcurrentModificationException.
     */
    private static void removeImagesWithoutRecipe(ImageFolder folder) {
        if (null == folder) return;
        List<ImageItem> images = folder.getImages();
        if (AppUtils.isEmpty(images)) return;
        Iterator<ImageItem> iterator = images.iterator();
        ImageItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (null == item || ExifHelper.isProOnly(
                    item.getPath())) continue;
            iterator.remove();
        }
    }

    /**
     * Queries the provider newest-first. For each row with a non-empty md5, it rescans the
     * remaining images and drops files whose MD5 matches, so MD5 is computed rows × images times.
     * The cursor is closed on both exit paths.
     */
    private static void removeMatchedImages(ImageFolder folder) {
        if (null == folder) return;
        List<ImageItem> images = folder.getImages();
        if (AppUtils.isEmpty(images)) return;
        Cursor allMedia = FuiApplication.getInstance().getContentResolver().query(
                FuiProvider.MEDIA_URI, ImageColumns.PROJECTION, null,
                null, "_id desc");
        if (null == allMedia) return;
        if (allMedia.getCount() < 1 || !allMedia.moveToFirst()) {
            allMedia.close();
            return;
        }
        String matchedMd5;
        String currentMd5;
        Iterator<ImageItem> imageItemIterator;
        ImageItem imageItem;
        do {
            matchedMd5 = allMedia.getString(allMedia.getColumnIndex("md5"));
            // In a do-while, continue jumps to moveToNext, so rows without an md5 are skipped
            // rather than looping forever.
            if (TextUtils.isEmpty(matchedMd5)) continue;
            imageItemIterator = images.iterator();
            while (imageItemIterator.hasNext()) {
                imageItem = imageItemIterator.next();
                if (null == imageItem) continue;
                currentMd5 = FileUtils.computeMd5(imageItem.getPath());
                if (currentMd5 != null && matchedMd5.equals(currentMd5)) {
                    imageItemIterator.remove();
                }
            }
        } while (allMedia.moveToNext());
        allMedia.close();
    }

    /**
     * Exactly one folder ends up flagged, for the directory adapter to show.
     */
    private void markSelectedFolder(List<ImageFolder> folders, ImageFolder selectedFolder) {
        if (null == selectedFolder) return;
        ImageFolder folder;
        for (Iterator<ImageFolder> iterator = folders.iterator(); iterator.hasNext(); ) {
            folder = iterator.next();
            folder.setSelected(false);
        }
        selectedFolder.setSelected(true);
    }

    private int getPickMode() {
        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("pick_mode_key")) {
            return intent.getIntExtra("pick_mode_key", 0);
        }
        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != adapter) {
            adapter.saveState(outState);
        }
    }

    @Override
    public void onItemClick(int position) {
        adapter.toggleIndex(position);
    }

    @Override
    public void onItemLongClick(int position) {
        recyclerView.setDragSelectActive(true, position);
    }

    /**
     * In multi-pick mode the first positive count confirms and finishes at once. Otherwise the
     * title shows the count, or the hint when zero, and the done button is refreshed.
     */
    @Override
    public void onSelectionChanged(int position, int selectedCount, int all) {
        if (isMultiSelected(selectedCount)) {
            confirmSelection();
        } else {
            String selectionText = selectedCount > 0 ? String.valueOf(selectedCount) : getPickHint();
            hasSelection = isPositive(selectedCount);
            invalidateOptionsMenu();
            updateTitle(selectionText);
        }
    }

    private boolean isMultiSelected(int selectedCount) {
        return isMultiPickMode() && selectedCount > 0;
    }

    /**
     * The first pick's Uri becomes the intent data and the ClipData's first item, even if its file
     * is gone. attachClipItems adds the others that exist and returns the kept count. Example: 5
     * picked and 4 present gives left = 1, which is toasted. The activity always finishes;
     * RESULT_OK is set only for a non-empty selection, and the launching intent is reused as the
     * result.
     */
    protected boolean confirmSelection() {
        ArrayList<ImagePickerConfig> selected = adapter.getSelectedImages();
        if (!AppUtils.isEmpty(selected)) {
            Uri leaderUri = Uri.parse(selected.get(0).title);
            Intent intent = getIntent();
            ClipData clipData = ClipData.newUri(
                    getContentResolver(), "drag list selected", leaderUri);
            intent.setData(leaderUri);
            int size = selected.size();
            int left = size - attachClipItems(intent, selected, clipData);
            if (left > 0) {
                ToastUtils.showText(String.format(getString(R.string.image_lost), left));
            }
            intent.setClipData(clipData);
            setResult(RESULT_OK, intent);
            saveSelectionState(selected.get(size - 1));
        }
        finish();
        return true;
    }

    /**
     * The last pick provides both the image path and the folder that are restored next time.
     */
    protected void saveSelectionState(ImagePickerConfig lastResult) {
        if (null == lastResult) return;
        saveResultPath(lastResult.title);
        saveLastDir(lastResult.coverPath);
    }

    private void saveResultPath(String path) {
        AppPreferences.setLastSelectedImage(this, Uri.parse(path).getPath());
    }

    /**
     * Returns the saved image's position among the folder's paths, or 0 when it is absent. The
     * counter advances in the for-update, so it stays aligned with each path.
     */
    private int findLastImageIndex(ImageFolder folder) {
        if (null == folder) return 0;
        int i = 0;
        String oldPath = AppPreferences.getLastSelectedImage(this);
        String path;
        for (Iterator<String> iterator = folder.getImagePaths().iterator(); iterator.hasNext(); ++i) {
            path = iterator.next();
            if (AppUtils.equals(oldPath, path)) {
                return i;
            }
        }
        return 0;
    }

    private void saveLastDir(String value) {
        AppPreferences.setLastSelectedDir(this, value);
    }

    /**
     * Matches the saved folder name (the bucket saveSelectionState stores); an empty preference or
     * no match gives 0, the first folder.
     */
    private int findDefaultFolderIndex() {
        String lastDir = AppPreferences.getLastSelectedDir(this);
        if (TextUtils.isEmpty(lastDir)) return 0;
        if (null == folders) return 0;
        for (int i = 0; i < folders.size(); i++) {
            ImageFolder folder = folders.get(i);
            if (folder != null && lastDir.equals(folder.getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Files missing on disk are skipped. Each SelectedImage index is its position among kept
     * items. The leader is compared by reference so it is not added to ClipData twice.
     */
    private int attachClipItems(Intent intent,
                                ArrayList<ImagePickerConfig> selected, ClipData clipData) {
        ArrayList<SelectedImage> batchList = new ArrayList<>();
        Uri uri;
        for (ImagePickerConfig pick : selected) {
            uri = Uri.parse(pick.title);
            if (!FileUtils.exists(uri.getPath())) continue;
            batchList.add(new SelectedImage(uri, batchList.size()));
            if (pick != selected.get(0)) clipData.addItem(new ClipData.Item(uri));
        }
        FrameBatchHelper.setBatchImages(intent, batchList);
        return batchList.size();
    }

    @Override
    protected boolean onHomeAction(View v) {
        finish();
        AnimationHelper.fadeOutActivity(this);
        return true;
    }

    @Override
    protected boolean onMoreAction(View v) {
        confirmSelection();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateDoneButton();
        return super.onPrepareOptionsMenu(menu);
    }

    protected void updateDoneButton() {
        getMoreOption().setVisibility(hasSelection ? View.VISIBLE : View.GONE);
    }

    private void updateTitle(String selectionText) {
        logMessage(selectionText);
        setTitleText(selectionText);
    }

    /**
     * Back does nothing until the adapter exists. Otherwise it clears any selection and tells
     * handleBack whether it did.
     */
    @Override
    public void onBackPressed() {
        if (null == adapter) return;
        boolean cleared = clearSelection();
        super.handleBack(cleared);
    }

    protected boolean clearSelection() {
        int selectedCount = adapter.getSelectedCount();
        boolean hasSelection = selectedCount > 0;
        if (hasSelection) {
            adapter.clearAll();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Height is fixed before the popup is shown.
     */
    private void adjustPopupHeight(DirectoryAdapter adapter, ListPopupWindow window) {
        if (null == adapter) return;
        int count = adapter.getCount();
        if (count >= maxPreviewCount) {
            count = maxPreviewCount;
        }
        if (null != window) {
            window.setHeight(count * DisplayUtil.dpToPx(80));
        }
    }

    /**
     * The popup is built once, with the list passed on the first call; showing failures are
     * swallowed.
     */
    private void togglePopup(Context context, View anchor, List<ImageFolder> data) {
        if (null == dirPopup) {
            dirPopup = createPopup(context, anchor, data);
        }
        if (dirPopup.isShowing()) {
            dirPopup.dismiss();
        } else {
            try {
                dirPopup.show();
            } catch (Exception ignored) {
            }
        }
    }

    private ListPopupWindow createPopup(Context context, View anchor, List<ImageFolder> data) {
        DirectoryAdapter adapter = new DirectoryAdapter(data);
        ListPopupWindow popup = new ListPopupWindow(context);
        adjustPopupHeight(adapter, popup);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setAnchorView(anchor);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setDropDownGravity(Gravity.BOTTOM);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.image_picker_main_color_sub)));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            onPopupItemClick(popup, data, parent, view, position, id);
        });
        return popup;
    }

    /**
     * Selects with scroll position 0 and subscribes with no consumer, so the empty hint is not
     * shown here.
     */
    private void onPopupItemClick(ListPopupWindow popup, List data, AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        prepareSelection(position, 0, data).subscribe();
    }

    /**
     * Dismissing here avoids a popup left attached while the activity is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != dirPopup && dirPopup.isShowing()) {
            dirPopup.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            logMessage("DirSwitch");
            togglePopup(this, findViewById(R.id.anchor), folders);
        }
    }

    protected boolean isPositive(int selectedCount) {
        return selectedCount > 0;
    }

    /**
     * On idle, the fab is shown if the last scroll step was downward or zero, and hidden after an
     * upward scroll.
     */
    private RecyclerView.OnScrollListener scrollListener2 = new RecyclerView.OnScrollListener() {
        private boolean scrolledDown;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            if (null == fab) return;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrolledDown) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrolledDown = dy >= 0;
        }
    };
}
