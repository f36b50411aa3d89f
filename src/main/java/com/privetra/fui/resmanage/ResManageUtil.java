/*
 * Applies the saved keep and remove choices from ResourceStore to the item lists that
 * MaterialRepository supplies, and restores removed items that a template still uses.
 * applyStoredOrder fetches the full list for a type, drops items whose itemId matches a removed
 * Local, gives the rest ranks from the kept Locals, and sorts by rank in place. restoreTemplate
 * defers doRestore into an Observable that maps the template's background and matte names to a
 * resource type and id and asks ResourceStore to move them back to kept. The activity uses
 * getFullList, isHiddenFromManage and sortByRank.
 */
package com.privetra.fui.resmanage;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.bz.pickers.item.PhotoItem;
import com.privetra.fui.bz.pickers.item.SortColorItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;
import com.privetra.fui.bz.pickers.cache.ClipArtItem;
import com.privetra.fui.bz.pickers.cache.StampItem;
import com.privetra.fui.bz.pickers.cache.StickerItem;
import com.privetra.fui.net.entity.product.MultiColorHelper;
import com.privetra.track.Logger;

import java.util.Collections;
import java.util.List;

public class ResManageUtil {

    static final String TAG = "RMUtil";

    public static boolean hasStickers() {
        // True only when the stored kept list for stickers has entries, so it reflects saved
        // choices, not what the repository holds.
        return !AppUtils.isEmpty(ResourceStore.getInstance().getKept(ResType.Sticker));
    }

    /**
     * Changes the list returned by getFullList in place and returns nothing. Removal runs before
     * ranking, so removed items never get a rank.
     */
    public static void applyStoredOrder(@ResType int type) {
        List<Local> removed = ResourceStore.getInstance().getRemoved(type);
        Logger.log(ResManageUtil.TAG, "type:%s, Remove:%d", PersistUtil.findConstantName(type, ResType.class), removed == null ? -1 : removed.size());

        List<SortColorItem> fullList = getFullList(type);

        Logger.log(ResManageUtil.TAG, "type:%s, Full:%d", PersistUtil.findConstantName(type, ResType.class), fullList == null ? -1 : fullList.size());
        removeMatched(fullList, removed);
        Logger.log(ResManageUtil.TAG, "type:%s, After Clear:%d", PersistUtil.findConstantName(type, ResType.class), fullList == null ? -1 : fullList.size());

        List<Local> keepIDs = ResourceStore.getInstance().getKept(type);
        Logger.log(ResManageUtil.TAG, "type:%s, Keep:%d", PersistUtil.findConstantName(type, ResType.class), keepIDs == null ? -1 : keepIDs.size());
        applyRanks(fullList, keepIDs);
        sortByRank(fullList);
    }

    private static int compareRank(SortColorItem one, SortColorItem other) {
        // Gives an ascending order by subtraction. Example: ranks 2 and 0 give 2, so the rank 0
        // item sorts first.
        return one.rank - other.rank;
    }

    public static void sortByRank(List<SortColorItem> list) {
        if (list == null) {
            return;
        }
        // Collections.sort is stable, so items with equal ranks, such as several at -1, keep their
        // current relative order.
        Collections.sort(list, (left, right) -> compareRank(left, right));
    }

    /**
     * The activity moves matching items out of the grid, so the user cannot reorder or delete
     * them.
     */
    static boolean isHiddenFromManage(SortColorItem item) {
        return item instanceof PhotoItem
                || item instanceof SpecialSceneItem
                || item instanceof ClipArtItem
                || item instanceof StickerItem
                || item instanceof StampItem ;
    }

    /**
     * Returns null for UnKnown or any value not listed. For stickers, the scene item list is
     * passed through an unchecked cast.
     */
    static List<SortColorItem> getFullList(@ResType int type) {
        FuiApplication context = FuiApplication.getInstance();
        if (type == ResType.Scene) {
            return MaterialRepository.getInstance().getCustomAndSuitItems(context);
        } else if (type == ResType.Texture) {
            return MaterialRepository.getInstance().getTextureItems(context);
        } else if (type == ResType.Sticker) {
            return (List<SortColorItem>) (List) MaterialRepository.getInstance().getSceneItems(context, false);
        } else if (type == ResType.MulPurColor) {
            return MaterialRepository.getInstance().getProductItems(context);
        }
        return null;
    }

    /**
     * Removes each non-null target item whose itemId equals the id of any non-null Local. Null
     * entries in target are left in place.
     */
    private static void removeMatched(List<SortColorItem> target, List<Local> matchs) {
        if (AppUtils.isEmpty(target)) {
            return;
        }
        if (AppUtils.isEmpty(matchs)) {
            return;
        }
        for (int i = 0, size1 = target.size(); i < size1; i++) {
            SortColorItem color = target.get(i);
            if (color == null) {
                continue;
            }
            for (Local local : matchs) {
                if (local == null) {
                    continue;
                }
                if (color.itemId == local.getId()) {
                    // After a removal, the next item shifts into index i, so i and the size both
                    // drop to recheck that slot. Example: target ids [1,2,3] and match id 2 remove
                    // at i=1, then i goes back to 1 and checks id 3.
                    target.remove(i);
                    size1--;
                    i--;
                    break;
                }
            }
        }
    }

    private static void applyRanks(List<SortColorItem> target, List<Local> keeps) {
        if (AppUtils.isEmpty(target)) {
            return;
        }
        // With no saved keeps, each item's rank is its current position, so the later sort keeps
        // the repository order.
        if (AppUtils.isEmpty(keeps)) {
            SortColorItem color;
            for (int i = 0, size = target.size(); i < size; i++) {
                color = target.get(i);
                color.rank = i;
            }
            return;
        }
        SortColorItem color;
        for (int i = 0, size = target.size(); i < size; i++) {
            color = target.get(i);
            if (color == null) {
                continue;
            }
            // An item absent from the kept list gets -1, which sorts ahead of any non-negative
            // stored rank.
            color.rank = -1;
            for (Local local : keeps) {
                if (local == null) {
                    continue;
                }
                if (local.getId() == color.itemId) {
                    color.rank = local.getRank();
                    break;
                }
            }
        }
    }

    public static Observable<Boolean> restoreTemplate(Template template) {
        // Nothing runs until subscription, and doRestore runs again for each subscriber.
        return Observable.create(emitter -> doRestore(template, emitter));
    }

    /**
     * Emits one Boolean and then completes. For a null template, it completes with no value.
     */
    private static void doRestore(Template template, ObservableEmitter<Boolean> h) {
        if (template == null) {
            h.onComplete();
            return;
        }
        String bgId = template.savingBackground.name;
        String matteId = template.savingMatte.name;
        Logger.log(ResManageUtil.TAG, "Restore bg:%s, matte:%s", bgId, matteId);
        boolean changed = false;
        if (!TextUtils.isEmpty(bgId)) {
            // The prefixed form is converted to a colour code before being restored as a colour
            // resource.
            if(bgId.startsWith(MultiColorHelper.colorPrefix)) {
                // Prefixed background color
                changed |= restoreResource(ResType.MulPurColor, MultiColorHelper.toColorCode(bgId));
            } else {
                String parsedName = null;
                try {
                    // A non-numeric name throws here, and the exception is swallowed, so
                    // parsedName stays null and the scene and texture checks run.
                    int color = Integer.parseInt(bgId);
                    if(MultiColorHelper.isInColorRange(Integer.valueOf(color))) {
                        // parsedName is set before the restore is tried, so an in-range number
                        // never falls through to the scene or texture checks, even when the
                        // restore returns false.
                        parsedName = String.valueOf(color);
                        // Plain background color value
                        changed |= restoreResource(ResType.MulPurColor, parsedName);
                    }
                } catch (Exception ignore) {
                }

                if(TextUtils.isEmpty(parsedName)) {
                    // Example: a base name with parts a_b_42 gives "42", which is restored as
                    // scene 42. Fewer than three parts, or a non-numeric third part, leaves
                    // parsedName null.
                    String splits[] = FileUtils.getBaseName(bgId).split("_");
                    if(splits.length >= 3) {
                        try {
                            parsedName = String.valueOf(Integer.parseInt(splits[2]));
                            // Scene id is the third "_" part of the file name
                            changed |= restoreResource(ResType.Scene, parsedName);
                        } catch (Exception ignore) {
                        }
                    }

                    // The texture lookup is tried only when neither the colour parse nor the scene
                    // parse produced a name.
                    if (TextUtils.isEmpty(parsedName)) {
                        String name = MultiColorHelper.getColorName(bgId);
                        if (!TextUtils.isEmpty(name)) {
                            // Texture background
                            changed |= restoreResource(ResType.Texture, name);
                        }
                    }
                }

            }
        }

        // The matte is handled on its own, even when the background restored something. An empty
        // value or "NoMatte" is skipped.
        if (!TextUtils.isEmpty(matteId) && !"NoMatte".equals(matteId)) {
            String name = MultiColorHelper.getColorName(matteId);
            if (!TextUtils.isEmpty(name)) {
                // Texture matte
                changed |= restoreResource(ResType.Texture, name);
            }
        }
        // changed is true when at least one restoreResource call moved an entry back to kept.
        h.onNext(changed);
        h.onComplete();
    }

    private static boolean restoreResource(@ResType int type, String code) {
        // The code string goes through MultiColorHelper.parseIntOrZero, and the result is the id
        // looked up in the store's removed list.
        int colorCode = MultiColorHelper.parseIntOrZero(code);
        boolean restored = ResourceStore.getInstance().restoreItem(type, colorCode);
        Logger.log(ResManageUtil.TAG, "Restore:%s, type:%s ret:%b", PersistUtil.findConstantName(type, ResType.class), code, restored);
        return restored;
    }
}
