/*
 * Contract that maps a VipItem to an integer product type.
 */
package com.privetra.fui.editor.main.bottom;

import com.privetra.saving.item.VipItem;

public interface ProductTypeProvider {

    int getProductType(VipItem item);

}
