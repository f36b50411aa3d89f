/*
 * Holds one profile tab's index, type, title resource and order, and finds a tab's index by its
 * type in a list.
 */
package com.privetra.fui.bz.social.main.profile;

import java.util.List;

public class ProfileTab {
  int index;
  int type;
  int titleRes;
  int order;

  public ProfileTab(int index, int type, int titleRes, int order) {
    this.index = index;
    this.type = type;
    this.titleRes = titleRes;
    this.order = order;
  }

  /**
   * Scans the list in order and returns the index of the first tab whose type matches, so with
   * duplicate types the earliest one wins. A null list or no match returns -1.
   */
  public static int findTabIndex(int type, List<ProfileTab> all) {
    if (all == null) return -1;
    for (ProfileTab tab : all) {
      if (tab.type == type) {
        return tab.index;
      }
    }
    return -1;
  }
}
