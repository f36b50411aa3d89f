package com.privetra.fui.bz.social.main.list;

/**
 * Cursor state of the status lists with the "fresh" flag of the main feed.
 */
class StatusListParam extends ListParam {
  private boolean fresh;

  public boolean isFresh() {
    return fresh;
  }

  public void setFresh(boolean fresh) {
    this.fresh = fresh;
  }
}
