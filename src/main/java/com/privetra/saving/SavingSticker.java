/*
 * A sticker is a string id plus a float matrix. Each sticker is serialized as id;m0!m1!..., and a
 * list joins its items with '#'. parser splits the list and parses each item. An item that does
 * not split into exactly two ';' parts becomes a null entry in the returned list instead of being
 * dropped, so callers must handle null elements.
 */
package com.privetra.saving;

import android.text.TextUtils;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.NumberUtils;
import com.privetra.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavingSticker extends com.privetra.saving.Param {

    public static final boolean DEFAULT_ON = true;

    private static final long serialVersionUID = 2L;


    private final String id;

    private float[] matrix;

    public SavingSticker(String id, int autoIncrementId) {
        this.id = id;
    }

    public SavingSticker setMatrix(float[] matrix) {
        this.matrix = matrix;
        return this;
    }

    /**
     * Only stickers whose applyIndex, inherited from Param, is -1 need saving.
     */
    public boolean needSave() {
        return this.applyIndex == -1;
    }

    public String getId() {
        return id;
    }

    public float[] getMatrix() {
        return matrix;
    }

    /**
     * The id must not contain ';' or '#', or parsing this signature splits it in the wrong places.
     */
    private String getSignature() {
        String join = com.privetra.common.util.StringUtil.joinArray(matrix, '!');
        return StringUtil.join(';', id, join);
    }

    private static SavingSticker parserItem(String string) {
        if (string == null) {
            return null;
        }
        String spliter = String.valueOf(';');
        String[] split = string.split(spliter, -1);
        if (split.length != 2) {
            return null;
        }
        SavingSticker sticker = new SavingSticker(split[0], -1);
        String mval = split[1];
        String end = '!' + "";
        // Nine values are expected after splitting on '!'. With any other count the field is split
        // again on '-', and the matrix takes whatever length that gives.
        String[] split1 = mval.split(end, -1);
        if (split1.length != 9) {
            split1 = split[1].split('-' + "", -1);
        }
        float[] matrix = new float[split1.length];
        for (int i = 0; i < split1.length; i++) {
            matrix[i] = NumberUtils.parseFloat(split1[i]);
        }
        sticker.setMatrix(matrix);
        return sticker;
    }

    public static String getSignature(List<com.privetra.saving.SavingSticker> list) {
        if (AppUtils.isEmpty(list)) {
            return "";
        }
        List<String> signatures = new ArrayList<>();
        for (com.privetra.saving.SavingSticker sticker : list) {
            signatures.add(sticker.getSignature());
        }
        return StringUtil.joinList('#', signatures);
    }

    public static List<com.privetra.saving.SavingSticker> parser(String string) {
        // Null or empty input returns null, not an empty list.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String spliter = '#' + "";
        String[] split = string.split(spliter, -1);
        List<com.privetra.saving.SavingSticker> list = new ArrayList<>();
        for (String mString : split) {
            list.add(parserItem(mString));
        }
        return list;
    }

    @Override
    public String toString() {
        return "SavingSticker{" +
                "id='" + id + '\'' +
                ", matrix=" + Arrays.toString(matrix) +
                ", applyIndex=" + applyIndex +
                '}';
    }
}
