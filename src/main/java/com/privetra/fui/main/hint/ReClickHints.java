/*
 * Shows short toast hints after the user selects frames, pickers or colours. Most hints are gated
 * by FrequencyLimiter.tryConsume with a per-hint LimitKey. That call comes only after the other
 * conditions pass, so a case that shows no hint uses none of its quota. The matte and transparent
 * hints have no limiter and toast every time their condition holds.
 */
package com.privetra.fui.main.hint;

import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;
import com.privetra.fui.bz.pickers.item.RatioItemGroup;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;

/**
 * <B>说明：</B>
 * 操作提示展示
 *
 */
public class ReClickHints {
    /**
     * 显示多框选择提示语
     */
    public static void showSubframeHint(FrameStyle currFrameStyle) {
        // A null style exits silently instead of throwing.
        if (currFrameStyle == null)
            return;
        int frameCount = currFrameStyle.getCount();
        // Only styles with more than one sub-frame qualify. A count of 1 or 0 returns without
        // consuming the limiter.
        if (frameCount > 1) {
            if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickFrameHint)) {
                ToastUtils.show(R.string.reclick_switch_subframe_hint);
            }
        }
    }

    /**
     * 蒙版描边时的提示
     *
     * @param drawableDeleteVisible 蒙版删除是否可用
     * @param drawableChangeVisible 是否显示更改蒙版
     * @param currSpaceCount        当前内框数量
     * @param currentPickerMode     当前picker模式
     */
    public static void showMatteHint(boolean drawableDeleteVisible, boolean drawableChangeVisible, int currSpaceCount, int currentPickerMode) {
        // Only picker mode 8 can produce this hint; every other mode does nothing.
        if (currentPickerMode == 8) {
            // 没有内框时提示蒙版不显示
            if (currSpaceCount < 1) {
                ToastUtils.show(R.string.matte_not_show_hint);
            }
        }
    }

    /**
     * 根据选中的picker项显示再次点击提示
     */
    public static void showHintForPicker(PickerItemBase pickerItem, int pickerMode) {
        // The instanceof chain takes the first matching branch. An item matching several of these
        // types therefore gets the earliest branch's hint, and reordering the branches changes
        // which hint appears.
        if (pickerItem instanceof GradientItem) {
            if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickGradientColorHint)) {
                ToastUtils.show(R.string.reclick_can_change_hint);
            }
        } else if (pickerItem instanceof ColorItem) {
            // 提示再次点击可打开取色器
            if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReColorPickerHint)) {
                ToastUtils.show(R.string.reclick_open_color_picker_hint);
            }
        } else if (pickerItem instanceof ShaderItem) {
            // A ShaderItem gives a hint only in picker mode 2; in any other mode nothing is shown.
            if (pickerMode == 2) {
                if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickBlurBgHint)) {
                    ToastUtils.show(R.string.reclick_blur_bg_hint);
                }
            }
        } else if (pickerItem instanceof ParsedColorItem) {
            // SpecialSceneItem and RatioItemGroup are tested only inside the ParsedColorItem
            // branch. This one reuses the gradient hint's text under its own limiter key, so the
            // two quotas are counted separately.
            if (pickerItem instanceof SpecialSceneItem) {
                // 提示还可以修改
                if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickSpecialImageBgHint)) {
                    ToastUtils.show(R.string.reclick_can_change_hint);
                }
            } else if (pickerItem instanceof RatioItemGroup) {
                RatioItemGroup ratioItemGroup = (RatioItemGroup) pickerItem;
                // 提示可更换背景颜色
                if (ratioItemGroup.isVersion()) {
                    if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickBgColorChangeHint)) {
                        ToastUtils.show(R.string.reclick_bg_color_change_hint);
                    }
                } else {
                    if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickBlurBgHint)) {
                        ToastUtils.show(R.string.reclick_blur_bg_hint);
                    }
                }
            } else {
                // Any other ParsedColorItem falls back to the blur-background hint on the shared
                // key.
                if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.ReClickBlurBgHint)) {
                    ToastUtils.show(R.string.reclick_blur_bg_hint);
                }
            }
        }
    }

    /**
     * 选中透明色时显示提示
     */
    public static void showTransparentHint(int index) {
        // Only index 0 shows a toast, with no frequency limit; every other index does nothing.
        switch (index) {
            case 0:
                ToastUtils.show(FuiApplication.getInstance(), R.string.color_transparent);
                break;
        }
    }
}
