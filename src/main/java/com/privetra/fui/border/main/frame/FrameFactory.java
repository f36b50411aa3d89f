/*
 * Turns a numeric frame type code into a new FrameStyle. The three `from…` methods read the code
 * from a menu item, a saved record or an existing style. Codes for which `FrameStyle.isOverlay` is
 * true are built straight away with the source's name. Every other code goes through
 * `createByType`, which maps each code to one constructor call with fixed drawable ids and
 * numbers. All methods are static and share no state, so calls can come in any order, and each
 * call returns a fresh object.
 */
package com.privetra.fui.border.main.frame;

import android.util.Pair;

import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.FrameDrawablePair;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.saving.SavingFrame;

/**
 * Holds only static factory methods and keeps no fields, so callers use the class name directly
 * and the shown code never creates an instance.
 */
public class FrameFactory {

    /**
     * The type code is read from `item.resId`, so that field must hold a frame type code for this
     * to work. For overlay codes, `item.label` must be non-null, because `toString()` is called on
     * it.
     */
    public static FrameStyle fromItem(LabeledDrawableItem item) {
        int type = item.resId;
        // The label is used only for overlay codes; on the other path the name comes from
        // `createByType`, which passes an empty string in every case.
        if (FrameStyle.isOverlay(type)) {
            return new FrameStyle(item.label.toString(), type);
        } else {
            // An unrecognised code on this path still returns a frame, but `createByType` also
            // shows a toast for it.
            return createByType(type);
        }
    }

    /**
     * Rebuilds a style from a saved record, using only `majorType` and `name` from it.
     */
    public static FrameStyle fromSavingFrame(SavingFrame frame) {
        // A missing record is not an error here; it falls back to code 34. That code is an
        // explicit case, so no toast is shown.
        if (frame == null) {
            // Code 34 shares its branch with 32, giving an empty-named frame built with `(type,
            // "", true, true)`.
            return createByType(34);
        }
        // The saved `name` matters only on the overlay branch; for the other codes it is dropped
        // and the table values win.
        final int type = frame.majorType;
        if (FrameStyle.isOverlay(type)) {
            return new FrameStyle(frame.name, type);
        } else {
            return createByType(type);
        }
    }

    /**
     * Makes a new style from an existing one instead of returning the argument. Only `getType()`
     * and `getName()` are read, so a caller that changes the result does not touch the input.
     */
    public static FrameStyle fromFrame(FrameStyle frame) {
        // Null behaves the same as in `fromSavingFrame`: it yields the code 34 frame.
        if (frame == null) {
            return createByType(34);
        }
        final int type = frame.getType();
        if (FrameStyle.isOverlay(type)) {
            // `getType()` is called again instead of reusing `type`, which gives the same value
            // unless `getType()` can change between calls.
            return new FrameStyle(frame.getName(), frame.getType());
        } else {
            // For non-overlay codes the given frame's name is discarded, and the result is exactly
            // what `createByType` builds for that code.
            return createByType(type);
        }
    }

    /**
     * The switch is the only table from code to construction arguments. Five constructor shapes
     * are used: an int array with three floats, with or without two leading booleans; one or more
     * `FrameDrawablePair` values; one drawable with a float and an integer `Pair`; and a name with
     * or without two booleans. Codes with no case (16, 53, 54, negatives, and anything above 67)
     * end up in `default`.
     */
    public static FrameStyle createByType(int type) {
        // Declared `final` and assigned once per case. A new case that forgets its assignment, or
        // falls through into another assignment, fails to compile instead of returning a
        // half-built frame.
        final FrameStyle frame;

        switch (type) {
            case 0:
                // The int-array shape hands over every id in the array: here two, in case 1 three,
                // and in case 38 seven. The three floats come before the array, in the same order
                // as in every other case of this shape.
                frame = new FrameStyle(type, "", 1f, 1f, 2f,
                        new int[]{
                                R.drawable.frame_9patch_silver,
                                R.drawable.frame_9patch_silver_b,
                        });
                break;
            case 1:
                frame = new FrameStyle(type, "", 0f, 0f, 4f,
                        new int[]{
                                R.drawable.frame_9patch_wood_small_light,
                                R.drawable.frame_9patch_wood_small_yellow,
                                R.drawable.frame_9patch_wood_small_black,
                        });
                break;
            case 2:
                frame = new FrameStyle(type, "", 0f, 0f, 6f,
                        new int[]{
                                R.drawable.frame_9patch_wood_large_light,
                                R.drawable.frame_9patch_wood_large_yellow,
                                R.drawable.frame_9patch_wood_large_black,
                        });
                break;
            case 3:
                // The pair-array shape takes one or more `FrameDrawablePair` objects, each holding
                // two drawable ids; cases 3, 4, 5, 9 and 23 use it with two to four pairs.
                frame = new FrameStyle(type, "", new FrameDrawablePair[]{
                        new FrameDrawablePair(R.drawable.frame_huaka_599_farmhousegray_b,
                                R.drawable.frame_huaka_599_farmhousegray_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_599_arberbrown_b,
                                R.drawable.frame_huaka_599_arberbrown_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_599_farmhousebrown_b,
                                R.drawable.frame_huaka_599_farmhousebrown_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_599_sohothinespresso_b,
                                R.drawable.frame_huaka_599_sohothinespresso_c),
                });
                break;
            case 4:
                frame = new FrameStyle(type, "", new FrameDrawablePair[]{
                        new FrameDrawablePair(R.drawable.frame_huaka_600_confetticarbon_b,
                                R.drawable.frame_huaka_600_confetticarbon_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_600_confettisky_b,
                                R.drawable.frame_huaka_600_confettisky_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_600_confettilime_b,
                                R.drawable.frame_huaka_600_confettilime_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_600_confettigrassthin_b,
                                R.drawable.frame_huaka_600_confettigrassthin_c),
                });
                break;
            case 5:
                frame = new FrameStyle(type, "", new FrameDrawablePair[]{
                        new FrameDrawablePair(R.drawable.frame_huaka_urbane_b,
                                R.drawable.frame_huaka_urbane_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_restorationgray_b,
                                R.drawable.frame_huaka_restorationgray_c),
                });
                break;
            case 6:
                // A single pair goes through a separate overload instead of a one-element array;
                // cases 6, 7, 25 and 50 use it.
                frame = new FrameStyle(type, "", new FrameDrawablePair(
                        R.drawable.frame_huaka_praguesilver_b,
                        R.drawable.frame_huaka_praguesilver_c));
                break;
            case 7:
                frame = new FrameStyle(type, "", new FrameDrawablePair(
                        R.drawable.frame_huaka_hampton_b,
                        R.drawable.frame_huaka_hampton_c));
                break;
            case 8:
                frame = new FrameStyle(type, "", 10f, 10f, 11f,
                        new int[]{R.drawable.frame_9patch_wood_coventry});
                break;
            case 9:
                frame = new FrameStyle(type, "", new FrameDrawablePair[]{
                        new FrameDrawablePair(R.drawable.frame_huaka_coventry_b,
                                R.drawable.frame_huaka_coventry_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_rhapsody_b,
                                R.drawable.frame_huaka_rhapsody_c),
                });
                break;
            case 10:
                // The single-drawable shape takes one drawable id, a float (about 0.72 to 0.85
                // across the cases) and an integer `Pair`. Case 10 passes (0, 0), while case 11
                // passes (-1, -6), so the pair values vary per drawable.
                frame = new FrameStyle(type, "", R.drawable.frame_voun_no_frame,
                        0.7369792f, new Pair<>(0, 0));
                break;
            case 11:
                frame = new FrameStyle(type, "", R.drawable.frame_voun_paper_nail_horizonal,
                        0.74088544f, new Pair<>(-1, -6));
                break;
            case 12:
                frame = new FrameStyle(type, "", R.drawable.frame_voun_paper_nail_vertical,
                        0.74348956f, new Pair<>(2, -5));
                break;
            case 13:
                frame = new FrameStyle(type, "", R.drawable.frame_voun_paper_3_origami,
                        0.72591144f, new Pair<>(-1, -1));
                break;
            case 14:
                frame = new FrameStyle(type, "", R.drawable.frame_voun_paper_little_curve,
                        0.73502606f, new Pair<>(-1, -5));
                break;
            case 15:
                // Here two booleans sit between the type and the name, and the floats follow the
                // name. That is a different overload from the four-argument `(type, name, bool,
                // bool)` form, so swapping the argument order changes which constructor runs.
                frame = new FrameStyle(type, true, false, "", 10f, 10f,9f,
                        new int[]{
                                R.drawable.frame_9patch_glass_blue,
                                R.drawable.frame_9patch_shining_blue,
                                R.drawable.frame_9patch_shining_silver,
                                R.drawable.frame_9patch_white_board,
                        });
                break;
            case 17:
                // Case 17 has no leading booleans, unlike 15 and 18 around it, so it goes through
                // the plain int-array overload.
                frame = new FrameStyle(type, "", 16f, 16f, 7f,
                        new int[]{R.drawable.frame_9patch_glass_red_dot});
                break;
            case 18:
                frame = new FrameStyle(type, true, false,"", 30f, 30f, 12f,
                        new int[]{R.drawable.frame_9patch_glass_red_heart});
                break;
            case 19:
                frame = new FrameStyle(type, "", 20f, 20f, 9f,
                        new int[]{R.drawable.frame_9patch_glass_red_silver_line});
                break;
            case 20:
                // Code 20 is the first case with the boolean pair set to (false, true); 26 uses
                // the same setting, while 27 and the 35–37 group pass (true, true).
                frame = new FrameStyle(type, false, true, "", 60f, 60f, 29f,
                        new int[]{R.drawable.frame_9patch_wood_matte_default});
                break;
            case 21:
                frame = new FrameStyle(type, "", 28f, 28f, 21f,
                        new int[]{R.drawable.frame_9patch_wood_old});
                break;
            case 22:
                frame = new FrameStyle(type, "", 10f, 10f, 15f,
                        new int[]{R.drawable.frame_9patch_wood_wide_yellow});
                break;
            case 23:
                frame = new FrameStyle(type, "", new FrameDrawablePair[]{
                        new FrameDrawablePair(R.drawable.frame_huaka_messinabronze_b,
                                R.drawable.frame_huaka_messinabronze_c),
                        new FrameDrawablePair(R.drawable.frame_huaka_restorationbrown_b,
                                R.drawable.frame_huaka_restorationbrown_c),
                });
                break;
            case 24:
                frame = new FrameStyle(type, true, false, "", 16f, 16f, 11f,
                        new int[]{
                                R.drawable.frame_9patch_wood_plate_yellow,
                                R.drawable.frame_9patch_wood_plate_black,
                        });
                break;
            case 25:
                frame = new FrameStyle(type, "", new FrameDrawablePair(
                        R.drawable.frame_huaka_chelseablack_b,
                        R.drawable.frame_huaka_chelseablack_c));
                break;
            case 26:
                frame = new FrameStyle(type, false, true, "", 30f, 30f, 22f,
                        new int[]{R.drawable.frame_9patch_wood_matte_big});
                break;
            case 27:
                frame = new FrameStyle(type, true, true, "", 32f, 32f, 19f,
                        new int[]{R.drawable.frame_9patch_wood_matte_white});
                break;
            case 28:
                frame = new FrameStyle(type, true, false, "", 28f, 28f, 14.6f,
                        new int[]{R.drawable.frame_9patch_bulge_white});
                break;
            case 29:
                frame = new FrameStyle(type, true, false, "", 35f, 35f, 20f,
                        new int[]{R.drawable.frame_9patch_glass_yellow});
                break;
            case 30:
                frame = new FrameStyle(type, "", 34f, 34f, 12f,
                        new int[]{R.drawable.frame_9patch_glass_green_stripe});
                break;
            case 31:
                frame = new FrameStyle(type, "", 26f, 26f, 13.5f,
                        new int[]{R.drawable.frame_9patch_glass_green_nail});
                break;
            // Codes 32 and 34 share this branch, but the resulting objects still differ in type,
            // because `type` is passed through unchanged.
            case 32:
            case 34:
                frame = new FrameStyle(type, "", true, true);
                break;
            case 33:
                // Code 33 is the only case using the two-argument `(type, name)` constructor.
                frame = new FrameStyle(type, "");
                break;
            case 35:
                frame = new FrameStyle(type, true, true, "", 30f, 30f, 23f,
                        new int[]{R.drawable.frame_9patch_classical});
                break;
            case 36:
                frame = new FrameStyle(type, true, true, "", 28f, 28f, 17f,
                        new int[]{
                                R.drawable.frame_9patch_hover_grey,
                                R.drawable.frame_9patch_hover_golden,
                                R.drawable.frame_9patch_hover_white,
                        });
                break;
            case 37:
                frame = new FrameStyle(type, true, true, "", 28f, 28f, 19f,
                        new int[]{R.drawable.frame_9patch_pillar_black});
                break;
            case 38:
                frame = new FrameStyle(type, "", 20f, 20f, 34f,
                        new int[]{
                                R.drawable.frame_9patch_shelf_black_gralsss,
                                R.drawable.frame_9patch_shelf_black_grey,
                                R.drawable.frame_9patch_shelf_black_golden,
                                R.drawable.frame_9patch_shelf_black_black,
                                R.drawable.frame_9patch_shelf_white_golden,
                                R.drawable.frame_9patch_shelf_white_blue,
                                R.drawable.frame_9patch_shelf_white_shilver,
                        });
                break;
            case 39:
                frame = new FrameStyle(type, "", 15f, 15f, 30f,
                        new int[]{R.drawable.frame_9patch_wheat});
                break;
            // Codes 40, 59, 66 and 67 share this branch. They use the same four-argument
            // constructor as 32/34, but with both flags false.
            case 40:
            case 59:
            case 66:
            case 67:
                frame = new FrameStyle(type, "", false, false);
                break;
            case 41:
                frame = new FrameStyle(type, true, false, "", 20f, 20f, 15f,
                        new int[]{R.drawable.frame_9patch_wood_new_white});
                break;
            case 42:
                frame = new FrameStyle(type, true, false, "", 28f, 28f, 17f,
                        new int[]{R.drawable.frame_9patch_wood_golden});
                break;
            case 43:
                frame = new FrameStyle(type, true, false, "", 28f, 28f, 17f,
                        new int[]{R.drawable.frame_9patch_wood_plate_walnut});
                break;
            case 44:
                frame = new FrameStyle(type, "", 30f, 30f, 32f,
                        new int[]{R.drawable.frame_9patch_jz_h_brown});
                break;
            case 45:
                frame = new FrameStyle(type, "", 30f, 30f, 32f,
                        new int[]{R.drawable.frame_9patch_jz_h_shader});
                break;
            case 46:
                frame = new FrameStyle(type, "", 28f, 28f, 42f,
                        new int[]{R.drawable.frame_9patch_jz_h_wood});
                break;
            case 47:
                frame = new FrameStyle(type, "", 30f, 30f, 30f,
                        new int[]{R.drawable.frame_9patch_jz_v_luxury});
                break;
            case 48:
                frame = new FrameStyle(type, "", 28f, 28f, 40f,
                        new int[]{R.drawable.frame_9patch_jz_v_silver});
                break;
            case 49:
                frame = new FrameStyle(type, true, true, "", 42f, 42f, 26f,
                        new int[]{R.drawable.frame_9patch_classical_milk});
                break;
            case 50:
                frame = new FrameStyle(type, "", new FrameDrawablePair(
                        R.drawable.frame_huaka_raminoiiwhite_b,
                        R.drawable.frame_huaka_raminoiiwhite_c));
                break;
            case 51:
                frame = new FrameStyle(type, true, false, "", 20f, 20f, 22f,
                        new int[]{R.drawable.frame_9patch_classic_silver});
                break;
            // Code 52 passes 0f for both of its first two floats, as cases 1, 2, 56 and 57 do,
            // while its third float (22f) is non-zero.
            case 52:
                frame = new FrameStyle(type, true, false, "", 0f, 0f, 22f,
                        new int[]{R.drawable.frame_9patch_milk_line});
                break;
            // Codes 53 and 54 have no case, so they reach `default` and show the not-found toast.
            case 55:
                frame = new FrameStyle(type, true, false, "", 16f, 16f, 15f,
                    new int[]{R.drawable.frame_9patch_shining_red});
                break;
            case 56:
                frame = new FrameStyle(type, "", 0f, 0f, 15f,
                    new int[]{R.drawable.frame_9patch_curve_card});
                break;
            case 57:
                frame = new FrameStyle(type, true, false, "", 0f, 0f, 24f,
                        new int[]{R.drawable.frame_9patch_grey_blue});
                break;
            case 58:
                // Code 58 uses the single-drawable shape again, with the largest float in that
                // group and a (0, 0) offset pair.
                frame = new FrameStyle(type, "", R.drawable.frame_voun_cover_light,
                        0.84985834f, new Pair<>(0, 0));
                break;
            // Codes 60 to 65 all use the int-array overload with leading booleans and one drawable
            // each; only 64 sets the second boolean to false.
            case 60:
                frame = new FrameStyle(type, true, true, "", 28f, 28f, 22f,
                        new int[]{R.drawable.frame_9patch_msb_1});
                break;
            case 61:
                frame = new FrameStyle(type, true, true, "", 30f, 30f, 18f,
                        new int[]{R.drawable.frame_9patch_msb_3});
                break;
            case 62:
                frame = new FrameStyle(type, true, true, "", 26f, 26f, 6f,
                        new int[]{R.drawable.frame_9patch_msb_4});
                break;
            case 63:
                frame = new FrameStyle(type, true, true, "", 26f, 26f, 16f,
                        new int[]{R.drawable.frame_9patch_msb_voun_1});
                break;
            case 64:
                frame = new FrameStyle(type, true, false, "", 26f, 26f, 3f,
                        new int[]{R.drawable.frame_9patch_msb_voun_2});
                break;
            case 65:
                frame = new FrameStyle(type, true, true, "", 30f, 30f, 10f,
                        new int[]{R.drawable.frame_9patch_msb_voun_3});
                break;
            default:
                // Unknown type: tell the user and fall back to a plain frame
                ToastUtils.show(FuiApplication.getInstance(), R.string.frame_not_found);
                // The unknown code itself is stored, not replaced with 34. For example,
                // `createByType(16)` returns a frame whose type is 16 but which is built the same
                // way as 32/34.
                frame = new FrameStyle(type, "", true, true);
                break;
        }

        // Every path through the switch assigns `frame`, so with the constructors shown this
        // method does not return null for any input code.
        return frame;
    }
}
