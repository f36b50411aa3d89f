/*
 * Turns template color entries into Android color ints and a rotating four-color palette.
 * fillLoopColors is the entry point: it calls parseColorAt for four indices and then advances the
 * entry's loopBase, so each call shifts the palette by one step. A static last-seen id resets that
 * rotation whenever a different entry arrives. getColorTitleRes separately maps three type codes
 * to title strings.
 */
package com.privetra.fui.biz.main.bottom.template.color;

import android.graphics.Color;

import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.business.main.bottom.template.color.entity.TMColor;
import com.privetra.saving.item.VipItem;

import java.util.Collection;

public class TemplateColors {

    /**
     * Any type code other than the three listed throws a RuntimeException instead of returning a
     * default.
     */
    public static int getColorTitleRes(int type) {
        switch (type) {
            case 22300:
                return R.string.template_color_c_2;
            case 22600:
                return R.string.template_color_c_3;
            case 22100:
                return R.string.template_color_c_morandy;
            default:
                throw new RuntimeException("unknown type:" + type);
        }
    }

    /**
     * Throws RuntimeException for a non-TMColor item, a list that is empty or shorter than four,
     * or an out-of-range index; a string Color.parseColor cannot read is rethrown with the entry
     * appended.
     */
    public static int parseColorAt(VipItem item, int loopBase) {
        if (!(item instanceof TMColor)) {
            throw new RuntimeException("is Null");
        }
        final TMColor tmColor = (TMColor) item;
        if (AppUtils.isEmpty((Collection) tmColor.item)) {
            throw new RuntimeException("is Empty");
        }
        if (tmColor.item.size() < 4) {
            throw new RuntimeException("is Short");
        }
        if (loopBase < 0 || loopBase > tmColor.item.size() - 1) {
            throw new RuntimeException("out:" + loopBase + ", s:" + tmColor.item.size());
        }
        try {
            return Color.parseColor(tmColor.item.get(loopBase));
        } catch (Exception e) {
            throw new RuntimeException((e + "," + tmColor));
        }
    }

    /**
     * Shared by all callers and starts at 0, so an entry whose id is 0 keeps its loopBase on its
     * first call.
     */
    private static int lastColorId;

    public static void fillLoopColors(TMColor tmColor, int[] loopColors) {
        if (tmColor == null) {
            return;
        }
        int cid = tmColor.id;
        if (cid != lastColorId) {
            lastColorId = cid;
            tmColor.loopBase = 0;
        }
        // Indices wrap by loopColors.length: with length 4 and loopBase 5 they come out as 1, 2,
        // 3, 0. The array needs at least four slots.
        loopColors[0] = parseColorAt(tmColor, (tmColor.loopBase) % loopColors.length);
        loopColors[1] = parseColorAt(tmColor, (tmColor.loopBase + 1) % loopColors.length);
        loopColors[2] = parseColorAt(tmColor, (tmColor.loopBase + 2) % loopColors.length);
        loopColors[3] = parseColorAt(tmColor, (tmColor.loopBase + 3) % loopColors.length);
        tmColor.loopBase ++;
    }
}
