/*
 * Keeps a map from integer ids to SavingStampX in one serialized file, stamps/local under the
 * app's files directory. Every get or set reads the whole map from disk. setStamp then changes one
 * entry and writes the whole map back, and removeStamp is setStamp with null. A read that throws
 * yields an empty map, so a following set writes a file holding only that entry.
 */
package com.privetra.stamp.edit;

import android.content.Context;

import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.saving.SavingStampX;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StampStorage {

  public static SavingStampX getStamp(int cacheId) {
    Map<Integer, SavingStampX> all = loadStamps();
    // The map read from the file may be null, and that case reads as no stamp.
    return null == all ? null : all.get(cacheId);
  }

  public static void removeStamp(int cacheId) {
    setStamp(cacheId, null);
  }

  public static void setStamp(int cacheId, SavingStampX stamp) {
    Map<Integer, SavingStampX> all = loadStamps();
    if (null == all) {
      all = new HashMap<>();
    }
    if (null == stamp) {
      all.remove(cacheId);
    } else {
      all.put(cacheId, stamp);
    }
    PersistUtil.saveObjectNamed(all, getStorageFile().getAbsolutePath());
  }

  private static Map<Integer, SavingStampX> loadStamps() {
    try {
      return (Map<Integer, SavingStampX>) FileUtils.readFileObject(getStorageFile());
    } catch (Exception e) {
      return new HashMap<>();
    }
  }

  private static File getStorageFile() {
    File dir = getStampsDir(ContextHolder.getContext());
    File storageFile = new File(dir, "local");
    // Creates the stamps directory on first use so the save has a parent directory to write into.
    File p = storageFile.getParentFile();
    if (!p.exists()) {
      p.mkdirs();
    }
    return storageFile;
  }

  private static File getStampsDir(Context context) {
    return new File(context.getFilesDir(), "stamps");
  }
}
