/*
 * Marks photo items that belong to the custom-scene set and seeds that set. saveCustomScene copies
 * the bundled scene assets into the scene directory and then registers the add-icon file with
 * MaterialRepository, unless the list already starts with that icon.
 */
package com.privetra.fui.bz.pickers.item;

import android.content.Context;

import com.privetra.common.util.FileUtils;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.utils.FilePaths;

import java.io.File;
import java.util.List;

public class CustomSceneItem extends PhotoItem {

    public CustomSceneItem(String filePath, String displayName) {
        super(filePath, displayName);
    }

    /**
     * True only for plain photos; a CustomSceneItem is also a PhotoItem, so the second test is
     * what excludes it.
     */
    public static boolean isPhotoItem(Object o) {
        return o instanceof PhotoItem && !(o instanceof CustomSceneItem);
    }

    public static boolean saveCustomScene(Context context, List<SortColorItem> items) {
        // Returning false here skips both the asset copy and the registration.
        if (MaterialRepository.startsWithAddIcon(items)) {
            return false;
        }
        File sceneDir = FilePaths.getSceneDir(context);
        sceneDir.mkdirs();
        String dirName = "scene" + File.separator + "aaa_custom_scene";
        FileUtils.copyAssetsRecursive(context, dirName, sceneDir.getAbsolutePath());

        File addIcon = new File(FilePaths.getCustomSceneDir(context), "000_custom_scene_add_icon.png");
        return MaterialRepository.getInstance().addVipCustomItem(addIcon);
    }
}
