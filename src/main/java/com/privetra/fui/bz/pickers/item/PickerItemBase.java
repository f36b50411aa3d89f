/*
 * Common base type for picker items; adds no members to VipItem.
 */
package com.privetra.fui.bz.pickers.item;

import com.privetra.saving.item.VipItem;

public abstract class PickerItemBase extends VipItem {

}
