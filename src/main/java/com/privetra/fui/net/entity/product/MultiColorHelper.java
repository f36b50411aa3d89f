/*
 * Static helpers that classify texture codes as multi-color, either by a text prefix or by a
 * numeric range. They also convert prefixed codes to numeric ones and look up a shader item's id
 * by asset path in a lazily loaded default texture list.
 */
package com.privetra.fui.net.entity.product;

import android.text.TextUtils;

import com.privetra.common.util.AppUtils;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SortColorItem;
import com.privetra.fui.data.MaterialRepository;

import java.util.Collection;
import java.util.List;

public class MultiColorHelper {

    public static String colorPrefix = "multi_color";

    /**
     * Any parse failure, including null or non-numeric text, yields 0, which lies outside the
     * multi-color range.
     */
    public static int parseIntOrZero(String code) {
        int colorCode = 0;
        try {
            colorCode = Integer.parseInt(code);
        } catch (Exception e) {
        }
        return colorCode;
    }

    public static boolean isMultiColor(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (code.startsWith(colorPrefix)) {
            return true;
        }
        // Example: "2612" parses to 2612 and is in range; "abc" becomes 0 and is not.
        return isInColorRange(parseIntOrZero(code));
    }

    public static boolean isInColorRange(Integer code) {
        if (code == null) {
            return false;
        }
        return code >= 2500 && code < 3000;
    }

    public static String toColorCode(String itemCode) {
        // Removes every occurrence of the prefix and adds 2500, so "multi_color12" gives "2512"; a
        // remainder that is not an integer throws NumberFormatException.
        return String.valueOf(Integer.parseInt(itemCode.replace(colorPrefix, "")) + 2500);
    }

    private static List<SortColorItem> pickerItems;

    public static String getColorName(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        // Loaded once into a static field; a null result is retried on the next call, but an empty
        // list stays cached and every later lookup returns null.
        if (pickerItems == null) {
            pickerItems = MaterialRepository.getInstance().getDefaultTextures();
        }
        if (AppUtils.isEmpty((Collection) pickerItems)) {
            return null;
        }
        for (int j = 0; j < pickerItems.size(); j++) {
            SortColorItem colorItem = pickerItems.get(j);
            if (colorItem instanceof ShaderItem) {
                ShaderItem si = (ShaderItem) colorItem;
                if (code.equals(si.assetPath)) {
                    return String.valueOf(si.itemId);
                }
            }
        }
        return null;
    }
}
