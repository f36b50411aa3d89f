/*
 * Keeps one process-wide list of picker items: three defaults at slots 0–2, then scene items and
 * user images. restoreStickers fills the list on an io thread via setItems. cacheBitmap can run
 * earlier and creates the defaults itself, and setItems later merges in any entries cached
 * meanwhile. User bitmaps are scaled and written into a customer sticker folder that is pruned to
 * keepCount files. A recent-use order of item ids is kept as JSON in preferences. Items are also
 * turned into StickerSpec objects for saved stamps and stickers.
 */
package com.privetra.fui.bz.pickers.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.FileNameComparator;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.NumberUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.bz.bundle.util.FileBitmapDrawable;
import com.privetra.fui.editor.main.bottom.BottomPanel;
import com.privetra.fui.editor.main.bottom.SignaturePanel;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.resmanage.ResManageUtil;
import com.privetra.fui.effects.stamp.sticker.signature.SignatureHost;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.Param;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingStampX;
import com.privetra.saving.SavingSticker;
import com.privetra.stamp.edit.StampStorage;
import com.privetra.track.Logger;
import com.privetra.w_sticker.StickerView;
import com.privetra.w_sticker.listener.StickerClickListener;
import com.privetra.w_sticker.model.StickerAction;
import com.privetra.w_sticker.model.StickerImageItem;
import com.privetra.w_sticker.model.StickerSpec;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PickerCache {
    private static final String logTag = PickerCache.class.getSimpleName();
    /**
     * Compared with the stored sticker version code, so raising it makes the next restore run
     * migrateLegacyFiles again.
     */
    private final int version = 11;
    
    /**
     * Half the shorter screen side; scaleFactor fits saved images into a square of this size, e.g.
     * 540 on a 1080x1920 screen.
     */
    private static final float halfScreenSize = Math.min(DisplayUtil.screenWidth, DisplayUtil.screenHeight) / 2f;
    /**
     * Static, so setKeepCount on the singleton changes the limit used by every later prune.
     */
    private static int keepCount = 3;

    /**
     * Volatile so readers see the latest list reference; methods that change the list are
     * synchronized on the cache.
     */
    private volatile List<NamedColorItem> items;

    /**
     * Holder class defers creating the singleton until getInstance first touches it.
     */
    private static final class InstanceHolder {
        private static final PickerCache instance = new PickerCache();
    }

    private PickerCache() {
    }
    
    /**
     * Steps run in order: reload scenes, migrate bundled files, list scene items (told whether
     * migration ran), add defaults, then apply the saved order. The result replaces items, keeping
     * entries cached meanwhile. Errors are reported, not thrown.
     */
    public void restoreStickers() {
        final Context context = FuiApplication.getInstance();
        final PickerCache cache = this;

        // subscribeOn(io) runs every map step on an io thread, so setItems is called there too.
        // The delay holds the result for three seconds before it is emitted.
        Observable.fromCallable(() -> MaterialRepository.getInstance().reloadScenes(context))
        .map((Function<Boolean, Boolean>) reloaded -> cache.migrateLegacyFiles(context))
        .map((Function<Boolean, List>) isAssetReg -> MaterialRepository.getInstance().getSceneItems(context, isAssetReg))
        .map((Function<List, List>) newItems -> cache.insertDefaultItems(newItems))
        .map((Function<List, List>) newItems -> cache.insertSavedItems(context, newItems))
        .delay(3L, TimeUnit.SECONDS)
        .throttleFirst(1L, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .subscribe(o -> cache.setItems(o),
            throwable -> {
                // A null throwable is reported as an empty string rather than failing the report.
                FeedbackReporter.reportHelp(context, null == throwable ? "" : throwable.toString());
                UiHelper.reportError(throwable);
            },
            () -> ResManageUtil.applyStoredOrder(4));
    }

    /**
     * Runs before the saved order is applied, so the three defaults occupy slots 0–2 and saved
     * entries follow them.
     */
    private List<NamedColorItem> insertDefaultItems(List<NamedColorItem> list) {
        // Existing entries shift up by three, so scene items start at index 3.
        list.add(0, new ClipArtItem(""));
        list.add(1, new StickerItem(""));
        list.add(2, new StampItem(""));
        return list;
    }

    private List<NamedColorItem> insertSavedItems(Context context, List<NamedColorItem> newItems) {
        List<String> names = readSavedOrder(context);
        // With no saved order, the list comes back unchanged.
        if (null == names || names.isEmpty()) return newItems;

        //insert from rear, so reverse names
        Collections.reverse(names);
        // Each match moves to index 3, so the last name processed ends up first. Example: saved
        // [a, b] is reversed to [b, a]; b goes to 3, then a goes to 3 and pushes b to 4, giving a,
        // b.
        for (String name : names) {
            PickerCache.insertItemByName(name, newItems);
        }
        return newItems;
    }

    /**
     * Requires at least three entries besides the match when one is found, or the insert at index 3
     * throws. Empty or null input returns false.
     */
    private static boolean insertItemByName(String name, List<NamedColorItem> newItems) {
        if (TextUtils.isEmpty(name)) return false;
        if (null == newItems) return false;
        for (NamedColorItem item : newItems) {
            if (AppUtils.equals(item.getIdString(), name)) {
                // Returning right after the remove and add stops the for-each loop before it
                // touches the changed list.
                newItems.remove(item);
                newItems.add(3, item);
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the item's name first in the saved order, which restoreStickers applies on the next start.
     */
    public void save(NamedColorItem item) {
        Context context = FuiApplication.getInstance();
        List<String> names = readSavedOrder(context);
        // Removing first keeps each id once, e.g. [x, y] saved with y becomes [y, x].
        names.remove(item.getIdString());
        names.add(0, item.getIdString());
        AppPreferences.setRecentSticker(context, PersistUtil.gson.toJson(names));
    }

    private List<String> readSavedOrder(Context context) {
        String json = AppPreferences.getRecentSticker(context);
        // An empty preference yields a new mutable list, so save can add to it.
        if (TextUtils.isEmpty(json)) return new ArrayList<>();

        Type listType = new TypeToken<List<String>>() {}.getType();
        List<String> names = PersistUtil.gson.fromJson(json, listType);
        return names;
    }

    private boolean migrateLegacyFiles(Context context) throws IOException {
        int storedVersion = AppPreferences.getStickerVersionCode(context);
        // already migrated for the current version
        if (storedVersion >= version) {
            Logger.log(logTag, "Version:%d in.", storedVersion);
            return false;
        }

        final File path = FilePaths.getStickerDir(context);
        final File[] oldFiles = FilePaths.findStickerFiles(context);
        if (null != oldFiles) {
            for (File it : oldFiles) {
                // Every entry in the sticker directory is deleted except the customer folder, so
                // user-saved images survive migration.
                if (!FilePaths.customerFolder.equals(it.getName())) {
                    boolean yes = FileUtils.deleteRecursively(it);
                    Logger.log(logTag, "D:%b %s", yes, it);
                }
            }
        }

        String pathString = path.getAbsolutePath();
        // Copies the "ser" assets, turns them into a zip with writeXorFile and the configured key
        // bytes, then unzips it into the sticker directory. The version is stored only after these
        // steps, so a thrown IOException leaves the old version and the next restore tries again.
        FileUtils.copyAssetsRecursive(context, "ser", pathString);

        String name = "ser";
        FileUtils.writeXorFile(pathString + File.separator + name, pathString + File.separator + name + ".zip", SecureConfig.getConfig().getFkText().getBytes());
        FileUtils.unzipFile(pathString + File.separator,
                "ser" + ".zip");

        AppPreferences.setStickerVersionCode(context, version);

        // The intermediate "ser" entry and its zip are removed once they have been extracted.
        FileUtils.deleteRecursively(new File(path, "ser"));
        FileUtils.deleteRecursively(new File(path, "ser" + ".zip"));

        return true;
    }

    public void addToggleSticker(final StickerView stickerView, final SignatureHost signatureHost) {
        final StickerAction toggle = new StickerAction(stickerView.loadDrawable(R.drawable.sticker_ic_clip), 2);
        toggle.setClickListener(new StickerClickListener() {
            @Override
            public void onClick(StickerSpec spec) {
                // Clicks on a missing spec or a spec without a toggle are ignored.
                if (null == spec || null == spec.getToggle()) return;

                int mode = signatureHost.getMode();
                // The toggle switches using the host's current mode, and the panel then shows the
                // new state along with whether undo is possible.
                spec.getToggle().toggleOn(mode);
                SignaturePanel.updateToggleState(Param.isToggleOn(spec.getToggle().applyIndex) ,false, null, signatureHost.canUndo());
            }
        });
        stickerView.addSticker(toggle);
    }

    public Pair<Integer, String> cacheBitmapPair(Bitmap bitmap, int id, String tail) {
        // Returns null when the bitmap is invalid, otherwise the item's id and stored path.
        NamedColorItem item = cacheBitmap(bitmap, id, tail);
        if (null == item) return null;
        return new Pair<>(item.itemId, item.getPath());
    }

    public synchronized NamedColorItem cacheBitmap(Bitmap bitmap, int id, String tail) {
        // An invalid bitmap returns null before anything is written.
        if (!ImageUtils.isValidBitmap(bitmap)) return null;
        String pathString = saveBitmapForSlot(FuiApplication.getInstance(), bitmap, id, tail);

        // Before restore completes, items may be null; creating the defaults here keeps the insert
        // at index 3 in range.
        if (null == items) {
            items = insertDefaultItems(new ArrayList<>());
        }

        for (NamedColorItem item : items) {
            if (null == item) continue;
            // An item with the same id gets the new path in place; otherwise a new item goes right
            // after the three defaults.
            if (item.itemId == id) {
                item.setPath(pathString);
                return item;
            }
        }

        NamedColorItem newcomer = new NamedColorItem(pathString);
        items.add(3, newcomer);
        return newcomer;
    }

    public String saveBitmap(Context context, Bitmap bitmap, String tail) {
        // An id of -1 makes saveBitmapForSlot prune the folder and choose a fresh index.
        NamedColorItem nci = cacheBitmap(bitmap, -1, tail);
        if (null == nci) return null;
        else return nci.getPath();
    }

    private String saveBitmapForSlot(Context context, Bitmap bitmap, int id, String tail) {
        int initIndex = id;
        // Only -1 counts as invalid; any other id is used as the file sequence number as given.
        if (isInvalidIndex(id)) {
            initIndex = pruneAndGetNextIndex(context);
        }
        return saveBitmapToDir(context, bitmap, tail, initIndex);
    }

    public String saveBitmapToCache(Context context, Bitmap bitmap) {
        final File path = context.getCacheDir();
        path.mkdirs();

        // nextInt(19999) gives 0 to 19998, so the sequence number falls between 19999 and 39997.
        return compressBitmapToFile(path, bitmap, UiHelper.random.nextInt(19999) + 19999, "webp");
    }

    /**
     * bitmap will be recycled
     */
    private String saveBitmapToDir(Context context, Bitmap bitmap, String tail, int initIndex) {
        final File path = FilePaths.getCustomerStickerFile(context);
        path.mkdirs();

        return compressBitmapToFile(path, bitmap, initIndex, tail);
    }

    /**
     * keep only keepCount customized images including the current save
     */
    private int pruneAndGetNextIndex(Context context) {
        File path = FilePaths.getCustomerStickerFile(context);
        path.mkdirs();

        // An offset of 1 leaves room for the file about to be saved, so keepCount includes it.
        int offset = 1;
        File[] files = path.listFiles();
        // An empty or unreadable folder gives the fixed starting index 19998.
        if (null == files || files.length < offset) {
            return 19998;
        }

        Arrays.sort(files, FileNameComparator.INSTANCE);

        // Example: keepCount 3 and 5 files gives 5-3+1 = 3 to delete; copyOfRange(files, 2, 5)
        // removes sorted positions 2–4, and two files remain beside the new one.
        int toDeleteSize = files.length - keepCount + offset;
        if (toDeleteSize > 0) {
            File[] toDelete = Arrays.copyOfRange(files, keepCount - offset, files.length);
            for (File file : toDelete) {
                deleteFileAndEntry(file);
            }
        }

        // The next index is the number taken from the first sorted file name minus one, e.g. a
        // name of 19998 gives 19997.
        String start = files[0].getAbsolutePath();
        String nameStr = NamedColorItem.extractName(start);
        //we assume that nameStr is a number string
        int head = NumberUtils.parseInt(nameStr);
        head--;
        return head;
    }

    public void deleteItem(NamedColorItem item) {
        if (null == item) return;
        File file = new File(item.getPath());
        // A path with no file on disk returns early and leaves the list entry in place.
        if (!file.exists()) return;

        deleteFileAndEntry(file);
    }

    private void deleteFileAndEntry(File file) {
        removeItemForFile(file);

        // A throwaway item built from the path supplies isJpeg and itemId, so the matching stamp
        // can be dropped from StampStorage.
        NamedColorItem item = new NamedColorItem(file.getAbsolutePath());
        if (item.isJpeg()) {
            StampStorage.removeStamp(item.itemId);
        }

        FileUtils.deleteRecursively(file);
    }

    /**
     * must be called before delete file
     */
    private synchronized void removeItemForFile(File file) {
        if (AppUtils.isEmpty(items)) return;

        final String path = file.getAbsolutePath();
        final int amount = items.size();
        for (int i = 0; i < amount; ++i) {
            // Only the first entry with this path is removed; the break also stops the loop before
            // the shortened list is indexed.
            if (AppUtils.equals(path, items.get(i).getPath())) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * bitmap will be recycled
     */
    private String compressBitmapToFile(File imgDir, Bitmap bitmap, int seq, String tail) {
        // Example: with 540 as the half size, 1080x720 gives min(0.5, 0.75) = 0.5, so the result
        // is 540x360; a 270x270 image is scaled up by 2.
        float ratio = scaleFactor(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaledBitmap = BitmapUtils.scaleByRatio(bitmap, ratio, ratio);
        ImageUtils.recycleBitmapArray(new Bitmap[]{bitmap});

        // WEBP is used above Lollipop, otherwise PNG; the file extension comes from tail, whatever
        // the format.
        Bitmap.CompressFormat format = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
        // Example: folder "c", seq 5 and tail "png" give c_5_5.png.
        File file = new File(imgDir, imgDir.getName() + "_" + seq + "_" + seq + "." + tail);
        BitmapSaver.saveMediumQuality(file, format, scaledBitmap);

        ImageUtils.recycleBitmapArray(new Bitmap[]{scaledBitmap});
        Logger.log(logTag, "SaS:" + file.toString());

        return file.toString();
    }

    private static float scaleFactor(int w, int h) {
        return Math.min(halfScreenSize / w, halfScreenSize / h);
    }

    private boolean isInvalidIndex(int id) {
        return -1 == id;
    }

    public void setKeepCount(int count) {
        keepCount = count;
    }

    private synchronized void setItems(List<NamedColorItem> newItems) {
        List<NamedColorItem> oldItems = items;
        if (null != oldItems && null != newItems) {
            // Old entries whose path is missing from the new list are inserted at index 3. Walking
            // from the end keeps their order, e.g. old p, q become p, q at 3 and 4.
            for (int i = oldItems.size() - 1; i >= 0; --i) {
                NamedColorItem old = oldItems.get(i);
                if (null == old) continue;
                boolean found = false;
                for (NamedColorItem item : newItems) {
                    if (null != item && AppUtils.equals(old.getPath(), item.getPath())) {
                        found = true;
                        break;
                    }
                }
                if (!found) newItems.add(3, old);
            }
        }
        items = newItems;
    }

    public StickerSpec createSpec(NamedColorItem item, int angle) {
        String path = item.getPath();
        // Custom-set items are loaded with the application context; all other items use the given
        // rotation angle.
        FileBitmapDrawable drawable = item.isCustomSet() ? new FileBitmapDrawable(FuiApplication.getInstance(), path) : new FileBitmapDrawable(path, angle);
        StickerSpec spec = new StickerImageItem(drawable);
        return spec;
    }

    public StickerSpec buildSavedStamp(SavingStampX savingStampX, int angle) {
        // Returns null for an empty list and also when no item id matches.
        if (AppUtils.isEmpty(items)) {
            return null;
        }

        StickerSpec ret = null;
        for (NamedColorItem item : items) {
            // The stamp's int id is compared as a string with each item's id string.
            if (AppUtils.equals(item.getIdString(), String.valueOf(savingStampX.getId()))) {
                ret = createSpec(item, angle)
                        .withStamp(savingStampX).withMatrix(savingStampX.getShow_matrix()).build();
                break;
            }
        }
        return ret;
    }

    public StickerSpec buildSavedSticker(SavingSticker sticker, int angle) {
        if (AppUtils.isEmpty(items)) {
            return null;
        }

        StickerSpec ret = null;
        for (NamedColorItem item : items) {
            if (AppUtils.equals(item.getIdString(), sticker.getId())) {
                ret = createSpec(item, angle)
                        .withSticker(sticker).withMatrix(sticker.getMatrix()).build();
                break;
            }
        }
        return ret;
    }

    public void removeStampById(int id) {
        FuiApplication context = FuiApplication.getInstance();
        Saving saving = BottomPanel.loadSaving(context);
        if (null == saving) return;

        List<SavingStampX> sList = saving.stamps;
        if (AppUtils.isEmpty(sList)) return;

        int start = saving.stamps.size();
        // After a removal, i steps back and end shrinks, so the element that slides into slot i is
        // checked next.
        for (int i = 0, end = start; i < end; i++) {
            SavingStampX stamp = saving.stamps.get(i);
            if (null == stamp) continue;

            if (stamp.getId() == id) {
                saving.stamps.remove(i);
                end--;
                i--;
            }
        }

        // Preferences are rewritten only when at least one stamp was removed.
        if (saving.stamps.size() >= start) return;
        AppPreferences.setLastSavingJson(context, new Gson().toJson(saving));
    }

    public void removeStickerById(String id) {
        FuiApplication context = FuiApplication.getInstance();
        Saving saving = BottomPanel.loadSaving(context);
        if (null == saving) return;

        List<SavingSticker> sList = saving.stickers;
        if (AppUtils.isEmpty(sList)) return;

        int start = saving.stickers.size();
        // The same back-step as in removeStampById removes every sticker with this id.
        for (int i = 0, end = start; i < end; ++i) {
            SavingSticker sti = saving.stickers.get(i);
            if (null == sti) continue;

            if (AppUtils.equals(sti.getId(), id)) {
                saving.stickers.remove(i);
                end--;
                i--;
            }
        }

        // Nothing is saved unless the sticker count went down.
        if (saving.stickers.size() >= start) return;
        AppPreferences.setLastSavingJson(context, new Gson().toJson(saving));
    }

    public List<NamedColorItem> getItems() {
        // Returns the live list, which is null until restore or cacheBitmap has filled it.
        return items;
    }

    public static PickerCache getInstance() {
        return InstanceHolder.instance;
    }
}
