/*
 * Keeps, for each resource type, a map holding a "keep" list and a "remove" list of Local entries.
 * The map is cached in memory after the first read and written back to that type's file after each
 * change. getTypeMap loads lazily through loadTypeMap, and each mutator ends with saveTypeMap.
 * restoreItem moves one entry from the removed list to the kept list.
 */
package com.privetra.fui.resmanage;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.FilePaths;
import com.privetra.track.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceStore {

    private final String keepKey = "keep";
    private final String removeKey = "remove";
    /**
     * Keyed by ResType value. An entry stays for the life of the instance once it is loaded.
     */
    private Map<Integer, Map<String, List<Local>>> typeMaps = new HashMap<>();

    private ResourceStore() {
    }

    public static ResourceStore getInstance() {
        return InstanceHolder.instance;
    }

    public boolean restoreItem(@ResType int type, int id) {
        List<Local> removed = getRemoved(type);
        if(AppUtils.isEmpty(removed)) {
            return false;
        }
        Local found = null;
        // The loop does not break, so when several entries share the id, the last one is the one
        // moved.
        for (Local local : removed) {
            if(local == null) {
                continue;
            }
            if(local.getId() == id) {
                found = local;
            }
        }
        if(found == null) {
            return false;
        }

        // The same Local object, rank included, moves to the kept list.
        removed.remove(found);
        List<Local> kept = getKept(type);
        if(kept == null) {
            kept = new ArrayList<>();
        }
        kept.add(found);
        // Writes the whole map for the type, both lists together.
        saveTypeMap(type, getTypeMap(type));
        return true;
    }

    public void setKept(@ResType int type, List<Local> ids) {
        Map<String, List<Local>> typeMap = getTypeMap(type);
        // Stores the caller's list as the kept list, replacing any earlier one.
        typeMap.put(keepKey, ids);
        saveTypeMap(type, typeMap);
    }

    public List<Local> getKept(@ResType int type) {
        return getTypeMap(type).get(keepKey);
    }

    public void addRemoved(@ResType int type, List<Local> ids) {
        Map<String, List<Local>> typeMap = getTypeMap(type);
        List<Local> locals = typeMap.get(removeKey);
        if (locals == null) {
            locals = new ArrayList<>();
            typeMap.put(removeKey, locals);
        }
        // New removals go in front, so the most recent deletions come first.
        locals.addAll(0, ids);
        saveTypeMap(type, typeMap);
    }

    public List<Local> getRemoved(@ResType int type) {
        return getTypeMap(type).get(removeKey);
    }

    private Map<String, List<Local>> getTypeMap(@ResType int type) {
        Map<String, List<Local>> typedMap = typeMaps.get(type);
        if (typedMap == null) {
            typedMap = loadTypeMap(type);
            typeMaps.put(type, typedMap);
        }
        return typedMap;
    }

    /**
     * Any read failure, such as a missing file or bad data, is logged and yields an empty map,
     * which getTypeMap then caches.
     */
    private Map<String, List<Local>> loadTypeMap(@ResType int type) {
        try {
            return (Map<String, List<Local>>) FileUtils.readFileObject(getStoreFile(type));
        } catch (Exception e) {
            Logger.error(ResManageUtil.TAG, e, "");
        }
        return new HashMap<>();
    }

    private void saveTypeMap(@ResType int type, Map<String, List<Local>> map) {
        // A count of -1 marks an absent list and is used only in the log line.
        int kept = map.get(keepKey) == null ? -1 : map.get(keepKey).size();
        int deleted = map.get(removeKey) == null ? -1 : map.get(removeKey).size();
        Logger.log(ResManageUtil.TAG, "Write type:%d, with:%s, K:%d, R:%d", type, map, kept, deleted);
        PersistUtil.saveObjectNamed(map, getStoreFile(type).getAbsolutePath());
    }

    private File getStoreFile(@ResType int type) {
        File rootDir = FilePaths.getResOrderDir(FuiApplication.getInstance());
        String typeName = PersistUtil.findConstantName(type, ResType.class);
        // Example: Texture is stored in a file named "Texture" under the res-order directory.
        return new File(rootDir, typeName);
    }

    private static class InstanceHolder {
        private static ResourceStore instance = new ResourceStore();
    }
}
