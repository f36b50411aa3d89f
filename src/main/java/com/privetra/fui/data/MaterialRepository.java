/*
 * Caches the content offered by several pickers: single-color and Morandi lists built from color
 * array resources, gradient items from a gradient map, a fixed list of texture shaders, custom and
 * suit images scanned from scene directories, sticker scenes, template categories decrypted from
 * an asset, and remotely loaded templates. One shared instance from getInstance holds each list in
 * a volatile field, and several getters build their list on first use, some also when it is empty.
 * reloadAllData rebuilds most of them at once, and the add methods edit the custom list in place,
 * inserting after a leading add-icon entry when there is one. Lookups return positions in these
 * lists or IndexedItem pairs, so callers depend on the order the builders produce. Remote
 * templates arrive through two subscriptions, and an EventBus event is posted once both have
 * reported.
 */
package com.privetra.fui.data;

import android.content.Context;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.FileNameComparator;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.AssetFiles;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.business.main.bottom.template.color.entity.CipherHelper;
import com.privetra.fui.business.main.bottom.template.color.entity.TMCategory;
import com.privetra.fui.bz.main.bottom.template.entity.RecTemplate;
import com.privetra.fui.bz.main.bottom.template.entity.TemplateStore;
import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.CustomSceneItem;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.IndexedItem;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.PhotoItem;
import com.privetra.fui.bz.pickers.item.RatioItem;
import com.privetra.fui.bz.pickers.item.RatioItemGroup;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SortColorItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;
import com.privetra.fui.bz.social.model.TemplateList;
import com.privetra.fui.net.entity.product.MultiColorHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.GradientUtils;
import com.privetra.fui.utils.FilePaths;
import com.privetra.saving.item.VipItem;
import com.privetra.track.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Getters return the cached list objects themselves, so a caller that modifies a returned list
 * changes the state every later caller sees.
 */
public class MaterialRepository {
    public static final String TAG = MaterialRepository.class.getSimpleName();

    /**
     * Private so that the only instance is the one created by InstanceHolder.
     */
    private MaterialRepository() {
    }

    public static MaterialRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final MaterialRepository INSTANCE = new MaterialRepository();
    }

    /**
     * Written by the custom-template callback and null until that subscription emits.
     */
    private volatile TemplateStore templateConfig;
    private volatile List<RecTemplate> recTemplates;

    /**
     * 类型为 8 时在莫兰迪色中查找, 否则在单颜色中查找; 取最后一个匹配项
     */
    public int findColorIndex(Context context, int type, int color) {
        // Unlike indexOfCode, this scans the whole list and keeps the last match. It returns -1
        // for an empty list but -2 when the list has entries and none of them equals color.
        // Example: colors [A, B, A] searched for A give 2.
        List<VipItem> items;
        if (type == 8) {
            items = getMorandiItems(context);
        } else {
            items = getColorItems(context);
        }
        if (AppUtils.isEmpty(items)) {
            return -1;
        }
        int index = -2;
        for (int i = 0; i < items.size(); i++) {
            VipItem item = items.get(i);
            if (item instanceof ColorItem && ((ColorItem) item).color == color) {
                index = i;
            }
        }
        return index;
    }

    public void loadRemoteTemplates() {
        // The counter starts at 2, one for each source. Each callback decrements it, and the one
        // that brings it to zero posts the event, so the event follows both field writes whichever
        // source answers first.
        final AtomicInteger counter = new AtomicInteger(2);
        // The fully qualified name refers to the loader class, which shares its simple name with
        // the imported TemplateStore entity used for the config.
        com.privetra.fui.bz.main.bottom.template.TemplateStore.loadCustomTemplates().subscribe(config -> onTemplateConfigLoaded(counter, config));
        com.privetra.fui.bz.main.bottom.template.TemplateStore.fetchRecTemplates().subscribe(list -> onRecTemplatesLoaded(counter, list));
    }

    private void onTemplateConfigLoaded(AtomicInteger counter, TemplateStore config) {
        // The field is stored before the decrement, so if the other callback is the one that
        // posts, the config can already be read through getTemplateConfig.
        templateConfig = config;
        int left = counter.decrementAndGet();
        if (left <= 0) {
            postLoadedEvent();
        }
    }

    private void onRecTemplatesLoaded(AtomicInteger counter, List<RecTemplate> list) {
        this.recTemplates = list;
        int left = counter.decrementAndGet();
        if (left <= 0) {
            postLoadedEvent();
        }
    }

    /**
     * The event carries only the recommendation list; listeners obtain the config through
     * getTemplateConfig.
     */
    private void postLoadedEvent() {
        EventBus.getDefault().post(new TemplateList(recTemplates));
    }

    //-------------------------------------------------

    public TemplateStore getTemplateConfig() {
        return templateConfig;
    }

    public List<RecTemplate> getRecTemplates() {
        return recTemplates;
    }

    public List<TMCategory> getTmCategories() {
        // Only null triggers the load, so an empty list parsed from the asset stays cached.
        if (tmCategories == null) {
            tmCategories = loadTmCategories();
        }
        return tmCategories;
    }

    /**
     * 单颜色
     */
    public List<VipItem> getColorItems(Context context) {
        // The context argument is not used. An empty cached list also triggers a rebuild, so a
        // list cleared by a caller is refilled on the next call.
        if (colorItems == null || colorItems.isEmpty()) {
            colorItems = getCandyDefaults();
        }
        return colorItems;
    }

    /**
     * 渐变色
     */
    public List<SortColorItem> getProductItems(Context context) {
        if (productItems == null || productItems.isEmpty()) {
            // Built from the gradient map; when that map is empty the result is empty, and the map
            // is read again on the next call.
            productItems = loadProductItems(context);
        }
        return productItems;
    }

    /**
     * 莫兰迪: 莫兰迪色系
     */
    public List<VipItem> getMorandiItems(Context context) {
        if (morandiItems == null || morandiItems.isEmpty()) {
            // Holds the Morandi array only, while getColorItems contains the same colors after the
            // candy entries.
            morandiItems = getMorandiDefaults();
        }
        return morandiItems;
    }

    /**
     * 纹理
     */
    public List<SortColorItem> getTextureItems(Context context) {
        if (textureItems == null || textureItems.isEmpty()) {
            // The texture list is fixed in code, so a rebuild yields the same order and ids.
            textureItems = buildTextureItems(context);
        }
        return textureItems;
    }

    /**
     * An empty or null customs list returns at once and leaves both cached lists untouched.
     */
    public void splitCustomAndSuitItems(List<SortColorItem> customs, List<SortColorItem> scenes) {
        if (AppUtils.isEmpty(customs)) {
            return;
        }
        if (customItems == null) {
            customItems = new ArrayList<>();
        }
        if (suitItems == null) {
            suitItems = new ArrayList<>();
        }

        // Clearing reuses the existing list objects, so references returned earlier by
        // getSuitItems or getCustomItems see the new contents.
        customItems.clear();
        suitItems.clear();

        // Scenes go ahead of every custom entry. A null scenes list makes addAll throw
        // NullPointerException after both lists have been cleared.
        customItems.addAll(scenes);

        for (SortColorItem item : customs) {
            // Grouped suits go to the suit list; every other entry joins the custom list after the
            // scenes.
            if (item instanceof RatioItemGroup) {
                suitItems.add(item);
            } else {
                customItems.add(item);
            }
        }
    }

    /**
     * @return 平铺列表
     */
    public List<SortColorItem> getCustomAndSuitItems(Context context) {
        // Suits come first, so with 2 suits and 3 customs the first custom item sits at index 2;
        // findItemInLists reports positions in this order. Each call builds a new list.
        List<SortColorItem> ret = new ArrayList<>();
        ret.addAll(getSuitItems(context));
        ret.addAll(getCustomItems(context));
        return ret;
    }

    /**
     * 套装
     */
    public List<SortColorItem> getSuitItems(Context context) {
        // Only null triggers the scan, which also replaces customItems; an empty suit list is
        // returned as it is.
        if (suitItems == null) {
            reloadCustomAndSuitItems(context);
        }
        return suitItems;
    }

    /**
     * 自定义
     */
    public List<SortColorItem> getCustomItems(Context context) {
        if (customItems == null) {
            reloadCustomAndSuitItems(context);
        }
        return customItems;
    }

    public int addCustomItemAt(File savedFile, String path) {
        // Returns -1 when the file does not exist; otherwise it returns the index that was
        // replaced or inserted.
        boolean isOk = ensureCustomList(savedFile);
        if (!isOk) {
            return -1;
        }

        SpecialSceneItem item = new SpecialSceneItem(savedFile.getName(), savedFile.getAbsolutePath());
        // The first SpecialSceneItem whose name starts with path wins; items of other types are
        // never replaced.
        int found = indexOfCustomPrefix(customItems, path);
        int insertPosition = found >= 0 ? found : customInsertPosition();
        // This replaces the entry whose name matches the prefix. With no prefix match it inserts
        // the item after the add icon, if there is one.
        if (found >= 0) {
            customItems.set(insertPosition, item);
        } else {
            customItems.add(insertPosition, item);
        }
        return insertPosition;
    }

    public boolean addCustomItem(File result) {
        // Returns false when the file does not exist, and true once the item is inserted.
        boolean isOk = ensureCustomList(result);
        if (!isOk) {
            return false;
        }
        SpecialSceneItem item = new SpecialSceneItem(result.getName(), result.getAbsolutePath());
        customItems.add(customInsertPosition(), item);
        return true;
    }

    private int customInsertPosition() {
        // Example: for [addIcon, A, B] this gives 1, so a new item lands between the icon and A;
        // for [A, B] it gives 0.
        boolean startWithAddIcon = startsWithAddIcon(customItems);
        return startWithAddIcon ? 1 : 0;
    }

    /**
     * Precondition for every add method: the file must already exist on disk. The list is created
     * empty here without scanning, so once any add has run, getCustomItems no longer rescans the
     * directories, because the field is not null.
     */
    private boolean ensureCustomList(File result) {
        boolean saved = result.exists();
        if (!saved) {
            return false;
        }
        if (customItems == null) {
            customItems = new ArrayList<>();
        }
        return true;
    }

    public boolean addCustomImageItem(File result) {
        boolean isOk = ensureCustomList(result);
        if (!isOk) {
            return false;
        }

        // Image results become PhotoItem entries, which getCustomImageCount counts, whereas
        // addCustomItem creates SpecialSceneItem entries.
        PhotoItem item = new PhotoItem(result.getName(), result.getAbsolutePath());
        customItems.add(customInsertPosition(), item);
        return true;
    }

    /**
     * Only the first position is checked; an add icon stored anywhere else is not detected.
     */
    public static boolean startsWithAddIcon(List<SortColorItem> items) {
        if (AppUtils.isEmpty(items)) {
            return false;
        }
        return items.get(0) instanceof CustomSceneItem;
    }

    /**
     * Returns the first matching position or -1. Names are matched by prefix, so a path "abc"
     * matches "abc_2.png".
     */
    private static int indexOfCustomPrefix(List<SortColorItem> items, String path) {
        for (int i = 0; i < items.size(); i++) {
            SortColorItem item = items.get(i);
            if (item instanceof SpecialSceneItem && ((SpecialSceneItem) item).getName().startsWith(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The add icon is placed only at the front and only once; a second call returns false while
     * the first entry is an icon.
     */
    public boolean addVipCustomItem(File result) {
        boolean isOk = ensureCustomList(result);
        if (!isOk) {
            return false;
        }

        boolean startWithAddIcon = startsWithAddIcon(customItems);
        if (startWithAddIcon) {
            return false;
        }
        CustomSceneItem item = new CustomSceneItem(result.getName(), result.getAbsolutePath());
        // The VIP flag is copied when the item is created and is not updated afterwards.
        item.isVIP = ProductManager.getInstance().isVipOnSale();
        customItems.add(0, item);
        return true;
    }

    public boolean reloadCustomAndSuitItems(Context context) {
        // A size of -1 in the logs marks a list that had never been loaded.
        int oldC = customItems == null ? -1 : customItems.size();
        int oldS = suitItems == null ? -1 : suitItems.size();
        // The first list holds files from the suit directory and the second holds files from every
        // other directory. An IllegalArgumentException from checkName propagates out of this
        // method and leaves both fields unchanged.
        Pair<ArrayList<SortColorItem>, ArrayList<SortColorItem>> pair = loadCustomFiles(context);
        ArrayList<SortColorItem> s = pair.first;
        // Both fields are replaced with new list objects, so references obtained before the reload
        // keep the old contents.
        suitItems = groupSuits(s);
        customItems = pair.second;
        Logger.log(TAG, "s %d->%d", oldS, suitItems.size());
        Logger.log(TAG, "c %d->%d", oldC, customItems.size());
        return true;
    }

    /**
     * 把 Ratio 收集成 Group
     */
    private List<SortColorItem> groupSuits(ArrayList<SortColorItem> products) {
        // A null input yields an empty list; entries that are not RatioItem are dropped.
        if (products == null) {
            return new ArrayList<>();
        }
        // Groups are keyed by group id, so items with ids 3, 1, 3 give two groups, and the group
        // for 3 holds two items.
        SparseArray<RatioItemGroup> array = new SparseArray<>();
        for (SortColorItem item : products) {
            if (item instanceof RatioItem) {
                RatioItem spot = (RatioItem) item;
                int key = spot.getGroupId();
                RatioItemGroup group = array.get(key);
                // The first RatioItem seen for an id supplies the group's name and path; later
                // members are only added to it.
                if (group == null) {
                    group = new RatioItemGroup(spot.getGroupName(), spot.getGroupPath());
                    array.put(key, group);
                }
                group.addItem(spot);
            }
        }
        Logger.log(TAG, "suit %s->%d", array, array.size());
        List<SortColorItem> ret = new ArrayList<>();
        // SparseArray.valueAt walks keys in ascending order, which only sets the order before the
        // sort below.
        for (int i = 0; i < array.size(); i++) {
            RatioItemGroup purchase = array.valueAt(i);
            ret.add(purchase);
        }
        // The final order comes from the natural ordering of SortColorItem, not from the group
        // ids.
        Collections.sort(ret);
        Logger.log(TAG, "ret %s->%d", ret, ret.size());
        return ret;
    }

    /**
     * Stays null until reloadScenes runs.
     */
    private volatile List<NamedColorItem> sceneItems;

    public List<NamedColorItem> getSceneItems(Context context, boolean reloadFirst) {
        // Returns null when reloadFirst is false and no reload has happened yet.
        if (reloadFirst) {
            reloadScenes(context);
        }
        return sceneItems;
    }

    public boolean reloadScenes(Context context) {
        int old = sceneItems == null ? -1 : sceneItems.size();
        // The new list replaces the field, so references obtained earlier keep the old contents.
        sceneItems = loadSceneFiles(context);
        Logger.log(TAG, "%d->%d", old, sceneItems.size());
        return true;
    }

    //-------------------------------------------------

    public int getColorCount() {
        // The count methods go through the lazy getters, so calling one builds its list on first
        // use with the application context.
        List<VipItem> result = getColorItems(FuiApplication.getInstance());
        return result.size();
    }

    public int getMorandiCount() {
        List<VipItem> items = getMorandiItems(FuiApplication.getInstance());
        return items.size();
    }

    public int getProductCount() {
        List<SortColorItem> items = getProductItems(FuiApplication.getInstance());
        return items.size();
    }

    public int getTextureCount() {
        List<SortColorItem> items = getTextureItems(FuiApplication.getInstance());
        return items.size();
    }

    public int getCustomImageCount() {
        // Reads the field directly without loading, so it returns 0 until the custom list has been
        // loaded or added to.
        if (AppUtils.isEmpty(customItems)) {
            return 0;
        }
        int count = 0;
        for (SortColorItem item : customItems) {
            if (item instanceof PhotoItem) {
                // Entries that are also CustomSceneItem, the add-icon type, are left out of the
                // count.
                boolean isCustomScene = item instanceof CustomSceneItem;
                if (!isCustomScene) {
                    count++;
                }
            }
        }
        return count;
    }

    public int indexOfColorCode(int color) {
        // indexOfColorCode and indexOfCandyCode both search the combined color list; that list
        // also contains the Morandi colors after the candy entries.
        List<VipItem> items = getColorItems(FuiApplication.getInstance());
        return indexOfCode(color, items);
    }

    public int indexOfCandyCode(int color) {
        return indexOfCode(color, getColorItems(FuiApplication.getInstance()));
    }

    public int indexOfMorandiCode(int color) {
        List<VipItem> items = getMorandiItems(FuiApplication.getInstance());
        return indexOfCode(color, items);
    }

    /**
     * Returns the first match, 0 for an empty or null list, and -1 when nothing matches. Example:
     * for [A, B, A], A gives 0 and an absent color gives -1.
     */
    private static int indexOfCode(int color, List<VipItem> items) {
        if (AppUtils.isEmpty(items)) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            VipItem item = items.get(i);
            if (item instanceof ColorItem) {
                ColorItem ci = (ColorItem) item;
                if (ci.color == color) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static IndexedItem findItemByKey(String key) {
        // Static entry point that uses the shared instance and the application context.
        return getInstance().findItemInLists(FuiApplication.getInstance(), key);
    }

    /**
     * 在纹理和自定义列表中查找
     */
    private IndexedItem findItemInLists(Context context, String key) {
        // A null or empty key finds nothing.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // This literal key returns null before any list is searched.
        if ("NoMatte".equals(key)) {
            return null;
        }

        // Textures match only when assetPath equals the key exactly, and they are searched before
        // the custom lists.
        List<SortColorItem> products;
        products = getTextureItems(context);
        for (int i = 0; i < products.size(); i++) {
            SortColorItem product = products.get(i);
            if (product instanceof ShaderItem) {
                ShaderItem inflater = (ShaderItem) product;
                if (key.equals(inflater.assetPath)) {
                    // The index is a position in the texture list, so callers must tell the two
                    // result kinds apart by the item type.
                    return new IndexedItem(i, inflater);
                }
            }
        }

        // From here the index is a position in the combined list, suits first and then customs.
        products = getCustomAndSuitItems(context);
        for (int i = 0; i < products.size(); i++) {
            SortColorItem item = products.get(i);
            if (item instanceof ParsedColorItem) {
                ParsedColorItem ci = (ParsedColorItem) item;
                if (ci instanceof RatioItemGroup) {
                    RatioItemGroup rig = (RatioItemGroup) ci;
                    // Groups match when any member name contains the key; if none does, the
                    // group's own display name is tried below.
                    if (rig.hasNameContaining(key)) {
                        return new IndexedItem(i, ci);
                    }
                }
                String name = ci.getDisplayName();
                // Containment is a substring test, so the earliest entry wins: the key "sea" also
                // matches "seaside".
                if (name != null && name.contains(key)) {
                    return new IndexedItem(i, ci);
                }
            }
        }
        return null;
    }

    /**
     * 支持渐变色查询
     */
    public IndexedItem findItemByCode(Context context, String colorCode) {
        // A null or empty code finds nothing.
        if (TextUtils.isEmpty(colorCode)) {
            return null;
        }
        // Prefixed codes are converted first, and any exception during conversion or lookup is
        // swallowed, which makes the result null.
        if (colorCode.startsWith(MultiColorHelper.colorPrefix)) {
            try {
                String x = MultiColorHelper.toColorCode(colorCode);
                return findProductItem(x);
            } catch (Exception ignore) {
            }
        } else {
            return findProductItem(colorCode);
        }
        return null;
    }

    private IndexedItem findProductItem(String code) {
        Context context = FuiApplication.getInstance();
        // Searches only the gradient items; single colors are not included.
        List<SortColorItem> items = getProductItems(context);
        if (AppUtils.isEmpty(items)) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            SortColorItem item = items.get(i);
            if (item instanceof GradientItem) {
                GradientItem gradient = (GradientItem) item;
                // A code that does not parse becomes 0, which matches only a gradient whose itemId
                // is 0.
                if (MultiColorHelper.parseIntOrZero(code) == gradient.itemId) {
                    return new IndexedItem(i, item);
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds colors, Morandi colors, textures, categories and the custom and suit lists. Product
     * items, scene items and templates keep their cached values. Always returns true, and an
     * exception from checkName propagates.
     */
    public boolean reloadAllData(Context context) {
        colorItems = getCandyDefaults();
        morandiItems = getMorandiDefaults();
        textureItems = buildTextureItems(context);

        tmCategories = loadTmCategories();

        reloadCustomAndSuitItems(context);
        return true;
    }

    //-------------------------------------------------

    private static ArrayList<VipItem> getMorandiDefaults() {
        return loadColorResources(R.array.morandi);
    }

    private static ArrayList<VipItem> getCandyDefaults() {
        // The arrays are concatenated in this order, so a color from the Morandi array appears in
        // both lists. Example: with 10 candy colors, the first Morandi color is at index 10 here
        // and at index 0 in getMorandiItems.
        return loadColorResources(
                R.array.candy, R.array.morandi, R.array.bright, R.array.grey);
    }

    private static ArrayList<VipItem> loadColorResources(int... arrays) {
        // Each call adds every color from the arrays, in argument order, to one new list.
        ArrayList<VipItem> items = new ArrayList<>();
        for (int array : arrays) {
            items.addAll(loadColorArray(array));
        }
        return items;
    }

    private static ArrayList<VipItem> loadColorArray(int arrayRes) {
        int[] array = ColorUtils.getColorArray(FuiApplication.getInstance(), arrayRes);
        ArrayList<VipItem> ret = new ArrayList<>();
        // A missing or empty color array contributes no items instead of failing.
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                ColorItem item = new ColorItem(array[i]);
                ret.add(item);
            }
        }
        return ret;
    }

    private static ArrayList<SortColorItem> loadProductItems(Context context) {
        ArrayList<SortColorItem> items = new ArrayList<>();
        // An empty map returns an empty list at once.
        Map<Integer, int[]> gradientMap = GradientUtils.getGradientMap(context);
        if (gradientMap.isEmpty()) {
            return items;
        }
        Set<Integer> keySet = gradientMap.keySet();
        // Items follow the map's key iteration order.
        for (Integer id : keySet) {
            if (id == null) {
                continue;
            }
            // Ids outside the range MultiColorHelper accepts are skipped, along with null keys.
            if (!MultiColorHelper.isInColorRange(id)) {
                continue;
            }
            GradientItem item = new GradientItem(id, gradientMap.get(id));
            items.add(item);
        }
        return items;
    }

    /**
     * Returns a newly built list, not the cached one, so changes to it do not touch textureItems.
     */
    public ArrayList<SortColorItem> getDefaultTextures() {
        return buildTextureItems(FuiApplication.getInstance());
    }

    /**
     * The order of these calls sets the indices that findItemInLists returns for textures, and it
     * is display order rather than id order.
     */
    private static ArrayList<SortColorItem> buildTextureItems(Context context) {
        ArrayList<SortColorItem> list = new ArrayList<>();
        // Each entry pairs a drawable with a numeric id. REPEAT tiles the bitmap unchanged, and
        // MIRROR flips alternate tiles.
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_paper_yellow_light, 4011));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_whiteleather, 4038));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_common_daily_art, 4007));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_muji_cloth, 4030));
        list.add(new ShaderItem(context, Shader.TileMode.MIRROR, R.drawable.tx_white_brick, 4002));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_white_vertical, 4018));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_white_dots, 4013));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_hard_paper, 4027));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_white_dots_small, 4014));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_white_square, 4017));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_brown_grid_clothe, 4022));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_white_slash, 4016));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_map, 4029));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_white_bump, 4012));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_white_radom, 4015));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_grid_clothe, 4023));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_blueocean, 4021));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_grafic_green, 4024));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_sofared, 4036));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_tangtea, 4037));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_oile_orange, 4032));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_yellow_grid, 4039));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_marble, 4009));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_brick, 4006));
        list.add(new ShaderItem(context, Shader.TileMode.MIRROR, R.drawable.tx_mud_crack, 4001));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_fabric_yellow, 4008));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_paper_yellow, 4010));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_wood_transverse, 4019));
        list.add(new ShaderItem(context, Shader.TileMode.MIRROR, R.drawable.tx_wood_vertical_1, 4003));
        list.add(new ShaderItem(context, Shader.TileMode.MIRROR, R.drawable.tx_wood_vertical_2, 4004));
        list.add(new ShaderItem(context, Shader.TileMode.MIRROR, R.drawable.tx_wood_vertical_green, 4005));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_linefabric, 4028));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_cat_pink, 4025));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_greenleaves, 4026));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_nice_wood, 4031));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_pink_paper, 4035));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_old_paper, 4033));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_armygreen, 4020));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zine_oldfabric, 4034));

        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_0, 4100));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_1, 4101));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_2, 4102));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_3, 4103));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_5, 4105));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_6, 4106));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_7, 4107));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_8, 4108));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_9, 4109));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_10, 4110));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_11, 4111));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_12, 4112));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_13, 4113));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_14, 4114));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_15, 4115));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_16, 4116));

        // The listed order, not the id, decides the position: tx_bird_7 (4157) comes before
        // tx_bird_6 (4156).
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_1, 4151));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_2, 4152));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_3, 4153));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_4, 4154));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_5, 4155));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_7, 4157));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_6, 4156));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_11, 4161));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_12, 4162));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_13, 4163));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_22, 4171));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_bird_21, 4172));
        list.add(new ShaderItem(context, Shader.TileMode.REPEAT, R.drawable.tx_zhiyan_17, 4117));
        return list;
    }

    private volatile List<SortColorItem> productItems;
    private volatile List<VipItem> morandiItems;
    private volatile List<SortColorItem> textureItems;
    private volatile List<SortColorItem> customItems;
    private volatile List<SortColorItem> suitItems;

    /**
     * Scans the scene directories and splits image files into suit items and all other items,
     * keeping directory order and then file order within each directory.
     */
    private static Pair<ArrayList<SortColorItem>, ArrayList<SortColorItem>> loadCustomFiles(Context context) {
        ArrayList<SortColorItem> groups = new ArrayList<>();
        ArrayList<SortColorItem> spots = new ArrayList<>();
        File[] files = FilePaths.findSceneFiles(context);
        if (files == null || files.length < 1) {
            Logger.log(TAG, "empty 1:" + files);
            // With no directories both lists are empty, and reloadCustomAndSuitItems then caches
            // empty lists.
            return new Pair<>(new ArrayList<>(), new ArrayList<>());
        } else {
            // Directories are ordered by FileUtils.sortFiles, which sets the order of the custom
            // items.
            FileUtils.sortFiles(files);
        }

        for (File dir : files) {
            // Directory names are compared exactly, and each flag decides which item type
            // createPickerItem builds.
            boolean specialScene = "bbb_special_scene".equals(dir.getName());
            boolean customScene = "aaa_custom_scene".equals(dir.getName());
            boolean suit = "suit".equals(dir.getName());
            if (dir.isDirectory()) {
                File[] dirFiles = dir.listFiles();
                if (dirFiles == null) {
                    Logger.log(TAG, "empty 2");
                } else {
                    // Files within a directory are ordered by FileNameComparator.
                    Arrays.sort(dirFiles, FileNameComparator.INSTANCE);
                    for (File file : dirFiles) {
                        String fileName = file.getName();
                        if (fileName == null) {
                            continue;
                        }
                        // Only names that ImageUtils accepts as image files become items; others
                        // are logged and skipped.
                        if (!ImageUtils.isImageFileName(fileName)) {
                            Logger.log(TAG, "Un-expected format:" + file);
                            continue;
                        }
                        // A name rejected here throws and aborts the whole scan, not just this
                        // file.
                        checkName(fileName);

                        // Files in the suit directory become RatioItem entries that groupSuits
                        // later collects into groups.
                        if (suit) {
                            SortColorItem ci = createPickerItem(customScene, specialScene, true, fileName, file.getAbsolutePath());
                            groups.add(ci);
                        } else {
                            SortColorItem ci = createPickerItem(customScene, specialScene, false, fileName, file.getAbsolutePath());
                            spots.add(ci);
                        }
                    }
                }
            } else {
                Logger.log(TAG, "Un-expected file:" + dir);
            }
        }
        Logger.log(TAG, "count s:%d, c:%d", groups.size(), spots.size());
        return new Pair<>(groups, spots);
    }

    /**
     * Builds one flat list from the sticker directories; directory boundaries are not kept.
     */
    private static ArrayList<NamedColorItem> loadSceneFiles(Context context) {
        ArrayList<NamedColorItem> list = new ArrayList<>();
        File[] files = FilePaths.findStickerFiles(context);
        if (files == null || files.length < 1) {
            Logger.log(TAG, "empty 1:" + files);
            return list;
        }
        // The directories are sorted with FileNameComparator here, whereas loadCustomFiles uses
        // FileUtils.sortFiles.
        Arrays.sort(files, FileNameComparator.INSTANCE);
        for (File dir : files) {
            if (dir.isDirectory()) {
                File[] dirFiles = dir.listFiles();
                if (dirFiles == null) {
                    Logger.log(TAG, "empty 2");
                } else {
                    Arrays.sort(dirFiles, FileNameComparator.INSTANCE);
                    for (File file : dirFiles) {
                        String fileName = file.getName();
                        if (fileName == null) {
                            continue;
                        }
                        if (!ImageUtils.isImageFileName(fileName)) {
                            Logger.log(TAG, "Un-expected format:" + file);
                            continue;
                        }
                        // As in loadCustomFiles, a rejected name throws and ends the whole reload.
                        checkName(fileName);
                        list.add(new NamedColorItem(file.getAbsolutePath()));
                    }
                }
            } else {
                Logger.log(TAG, "Un-expected file:" + dir);
            }
        }
        Logger.log(TAG, "ss: %d, %s", list.size(), list.toString());
        return list;
    }

    /**
     * Flags are tested in a fixed order: the special-scene directory first, then suit, then custom
     * scene, and ParsedColorItem for anything else.
     */
    private static SortColorItem createPickerItem(boolean customScene, boolean specialScene,
                                                  boolean suit,
                                                  String name, String path) {
        if (specialScene) {
            return new SpecialSceneItem(name, path);
        }
        if (suit) {
            return new RatioItem(name, path);
        }
        if (customScene) {
            // Only this exact file name becomes the add-icon entry; other files in the
            // custom-scene directory become PhotoItem.
            boolean addItem = "000_custom_scene_add_icon.png".equals(name);
            if (addItem) {
                return new CustomSceneItem(name, path);
            } else {
                return new PhotoItem(name, path);
            }
        } else {
            return new ParsedColorItem(name, path);
        }
    }

    /**
     * Throws IllegalArgumentException when ExifHelper.hasMarker accepts the name. Both directory
     * scans call this for every image file.
     */
    public static void checkName(String fileName) {
        if (ExifHelper.hasMarker(fileName)) {
            throw new IllegalArgumentException(fileName + " name Not good.");
        }
    }

    //  Categories
    private volatile List<TMCategory> tmCategories;

    /**
     * Reads the asset text, decrypts it with CipherHelper, and parses the result with Gson into an
     * ArrayList of TMCategory.
     */
    private static List<TMCategory> loadTmCategories() {
        String textAsset = AssetFiles.readAsset("tcout");
        String json = CipherHelper.decrypt(textAsset);
        JsonReader jr = new JsonReader(new StringReader(json));
        // Lenient mode makes the reader accept JSON that strict parsing would reject.
        jr.setLenient(true);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // TMCategory objects and not plain maps.
        Type type = new TypeToken<ArrayList<TMCategory>>() {
        }.getType();
        return PersistUtil.gson.fromJson(jr, type);
    }

    /**
     * Filled by getColorItems or reloadAllData with the combined candy, Morandi, bright and grey
     * colors.
     */
    private volatile List<VipItem> colorItems;
}
