/*
 * Integer ids for frame styles, held as public static final constants in one flat namespace.
 * Values run from 0 to 67 and are spelled in hex up to 0x11 and in decimal after that. Three
 * numbers have no constant: 16, 53 and 54. Any code that stores or compares these ids depends on
 * each value staying unique, so a new constant needs an unused number rather than a renumbering of
 * existing ones.
 */
package com.privetra.fui.border.main.frame;

/**
 * <B>说明：</B>边框类型定义
 */
public class Type {
    /**
     * Ids 0 through 15 are consecutive hex literals; 0x0 is plain zero, so an int field left at
     * its default value already equals this id.
     */
    public static final int FRAME_TYPE_SILVER = 0x0;
    public static final int FRAME_TYPE_WOOD_SMALL = 0x1;
    public static final int FRAME_TYPE_WOOD_LARGE = 0x2;
    public static final int FRAME_TYPE_HUAKA_599 = 0x3;
    public static final int FRAME_TYPE_HUAKA_600 = 0x4;
    public static final int FRAME_TYPE_HUAKA_URBANE = 0x5;
    public static final int FRAME_TYPE_HUAKA_PRAGUES_SILVER = 0x6;
    public static final int FRAME_TYPE_HUAKA_HAMPTON = 0x7;
    public static final int FRAME_TYPE_9PATCH_WOOD_COVENTRY = 0x8;
    public static final int FRAME_TYPE_HUAKA_CONVENTYR = 0x9;
    public static final int FRAME_TYPE_VOUN_NO_FRAME = 0xa;
    public static final int FRAME_TYPE_VOUN_HORIZONTAL_NAIL = 0xb;
    public static final int FRAME_TYPE_VOUN_VERTICAL_NAIL = 0xc;
    public static final int FRAME_TYPE_VOUN_3_ORIGAMI = 0xd;
    public static final int FRAME_TYPE_VOUN_LITTLE_CURVE = 0xe;
    public static final int FRAME_TYPE_GLASS_BLUE = 0xf;
    /**
     * 0x11 is 17, so the sequence jumps over 16 here and no constant in the class takes that
     * value.
     */
    public static final int FRAME_TYPE_GLASS_RED_DOT = 0x11;
    /**
     * From here on the literals are decimal; 18 follows directly after 0x11 (17), so the run
     * carries on without a further gap.
     */
    public static final int FRAME_TYPE_GLASS_RED_HEART = 18;
    public static final int FRAME_TYPE_GLASS_RED_SILVER_LINE = 19;
    public static final int FRAME_TYPE_WOOD_MATTE_DEFAULT = 20;
    public static final int FRAME_TYPE_WOOD_OLD = 21;
    public static final int FRAME_TYPE_WOOD_WIDE_YELLOW = 22;
    public static final int FRAME_TYPE_HUAKA_MESSINA = 23;

    public static final int FRAME_TYPE_9PATCH_WOOD_PLATE = 24;
    public static final int FRAME_TYPE_HUAKA_CHELSEA = 25;
    public static final int FRAME_TYPE_WOOD_MATTE_BIG = 26;
    public static final int FRAME_TYPE_9PATCH_WOOD_MATTE_WHITE = 27;
    public static final int FRAME_TYPE_9PATCH_BULGE_WHITE = 28;
    public static final int FRAME_TYPE_GLASS_YELLOW = 29;
    public static final int FRAME_TYPE_GLASS_GREEN_STRIPE = 30;
    public static final int FRAME_TYPE_GLASS_GREEN_NAIL = 31;
    public static final int FRAME_TYPE_CURVE = 32;
    public static final int FRAME_TYPE_CARD_VIEW = 33;


    /**
     * The two default and none style ids are ordinary members of the sequence, so nothing treats
     * their numeric value specially.
     */
    public static final int FRAME_TYPE_DEFAULT = 34;
    public static final int FRAME_TYPE_CLASSICAL = 35;
    public static final int FRAME_TYPE_9PATCH_HOVER = 36;
    /**
     * 支柱黑
     */
    public static final int FRAME_TYPE_9PATCH_PILLAR_BLACK = 37;
    public static final int FRAME_TYPE_9PATCH_SHELF = 38;
    //小麦
    public static final int FRAME_TYPE_WHEAT = 39;
    /**
     * Two separate ids exist for "none": 40 here and 59 further down, and the two values are not
     * equal.
     */
    public static final int FRAME_TYPE_NONE = 40;
    public static final int FRAME_TYPE_9PATCH_WOOD_NEW_WHITE = 41;
    public static final int FRAME_TYPE_9PATCH_WOOD_GOLDEN = 42;
    public static final int FRAME_TYPE_9PATCH_WOOD_PLATE_WALNUT = 43;
    public static final int FRAME_TYPE_9PATCH_JZ_H_BROWN = 44;
    public static final int FRAME_TYPE_9PATCH_JZ_H_SHADER = 45;
    public static final int FRAME_TYPE_9PATCH_JZ_H_WOOD = 46;
    public static final int FRAME_TYPE_9PATCH_JZ_V_LUXURY = 47;
    public static final int FRAME_TYPE_9PATCH_JZ_V_SILVER = 48;

    public static final int FRAME_TYPE_CLASSICAL_MILK = 49;

    /**
     * 镂空白框
     */
    public static final int FRAME_TYPE_HUAKA_HOLLOW_WHITE = 50;

    /**
     * 古典银框
     */
    public static final int FRAME_TYPE_9PATCH_CLASSICAL_SILVER = 51;

    /**
     * 牛奶线框
     */
    public static final int FRAME_TYPE_9PATCH_MILKER_LINE = 52;

    /**
     * 53 and 54 are skipped, so the sequence goes from 52 straight to 55.
     */
    public static final int FRAME_TYPE_9PATCH_SHINING = 55;


    /**
     * 曲线卡片
     */
    public static final int FRAME_TYPE_9PATCH_CURVE_CARD = 56;
    /**
     * 灰蓝
     */
    public static final int FRAME_TYPE_9PATCH_GRAY_BLUE = 57;

    /**
     * VOUN覆盖边框
     */
    public static final int FRAME_TYPE_VOUN_COVER_LIGHT = 58;
    /**
     * 无边框，真实边框
     */
    public static final int FRAME_TYPE_NONE_REAL = 59;
    /**
     * Ids 60 to 65 form a consecutive run of six constants whose names share one prefix.
     */
    public static final int FRAME_TYPE_9PATCH_BSB1 = 60;
    public static final int FRAME_TYPE_9PATCH_BSB3 = 61;
    public static final int FRAME_TYPE_9PATCH_BSB4 = 62;
    public static final int FRAME_TYPE_9PATCH_BSBVOUN1 = 63;
    public static final int FRAME_TYPE_9PATCH_BSBVOUN2 = 64;
    public static final int FRAME_TYPE_9PATCH_BSBVOUN3 = 65;
    public static final int FRAME_TYPE_BORDER = 66;
    /**
     * 圆角边框
     */
    public static final int FRAME_TYPE_PROUND = 67;

}
