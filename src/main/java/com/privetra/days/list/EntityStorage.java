/*
 * Saves the list of Entity records to the marker file that DayFiles gives, through PersistUtil,
 * and reads it back. When the stored list is empty, as AppUtils.isEmpty judges it, load returns a
 * fixed set of sample entities instead. load does not write those samples back, so they reach the
 * file only when save is called.
 */
package com.privetra.days.list;

import android.content.Context;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.days.DayFiles;
import com.privetra.days.entity.Entity;

import java.util.ArrayList;
import java.util.List;

class EntityStorage {

  static void save(Context context, List<Entity> entities) {
    PersistUtil.saveList(DayFiles.getMarkerFile(context), entities);
  }

  static List<Entity> load(Context context) {
    List<Entity> list = PersistUtil.loadList(DayFiles.getMarkerFile(context), Entity.class);
    if (AppUtils.isEmpty(list)) {
      return createDefaultEntities();
    }
    return list;
  }

  static List<Entity> createDefaultEntities() {
    List<Entity> data = new ArrayList<>();

    // Each sample id is 600776726779539456 plus the list size at the moment of adding, so the
    // first gets ...456 and the ninth ...464, giving distinct consecutive ids.
    data.add(
        new Entity(1621523490000L, 256L, "他第一次冲我笑", 600776726779539456L + data.size()));
    data.add(new Entity(937843200000L, 2L, "王俊凯出生", 600776726779539456L + data.size()));
    data.add(new Entity(1756739490000L, 32L, "考上大学", 600776726779539456L + data.size()));
    data.add(new Entity(1613833890000L, 8L, "存下1万块", 600776726779539456L + data.size()));
    data.add(new Entity(1466953890000L, 1L, "一幅诞生", 600776726779539456L + data.size()));
    data.add(new Entity(1644851490000L, 256L, "下个情人节", 600776726779539456L + data.size()));
    data.add(new Entity(1611158400000L, 1L, "认识小雨", 600776726779539456L + data.size()));
    data.add(new Entity(1613318400000L, 1L, "和小雨在一起", 600776726779539456L + data.size()));
    data.add(new Entity(1642259490000L, 64L, "去厦门", 600776726779539456L + data.size()));
    return data;
  }
}
