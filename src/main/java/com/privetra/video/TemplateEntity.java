/*
 * Holds one slideshow template: its background drawable resource, the image uris it shows, its
 * grid position, and the selection flag inherited from VipItem. The template id comes from the
 * background's resource name. clone returns the result of super.clone, or null if cloning is
 * refused.
 */
package com.privetra.video;

import android.net.Uri;

import com.privetra.common.util.ActivityUtils;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.saving.item.VipItem;

import java.util.List;

public class TemplateEntity extends VipItem implements Cloneable {
  public final List<Uri> items;
  public final int bg;
  public final int position;

  public TemplateEntity(int bgResId, List<Uri> items, int position) {
    super();
    isSelected = false;
    this.bg = bgResId;
    this.items = items;
    this.position = position;
  }

  @Override
  public String toString() {
    return "Entity{" +
        "bg=" + bg +
        ", position=" + position +
        ", isSelected=" + isSelected +
        '}';
  }

  /**
   * Parses the id out of the background resource's name, so renaming that resource changes the id.
   */
  public int getTemplateId() {
    String bgName = getBgName();
    return ParsedColorItem.parseItemId(bgName);
  }

  public String getBgName() {
    return ActivityUtils.getResName(bg);
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
}
