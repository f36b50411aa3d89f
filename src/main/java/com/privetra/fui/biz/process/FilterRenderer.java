/*
 * Applies a saved list of filter values to a bitmap offscreen. It builds its own fresh filter
 * items, so it shares no filter state with the presenter's live panel.
 */
package com.privetra.fui.biz.process;

import android.graphics.Bitmap;

import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.FuiApplication;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterRenderer {

    /**
     * 构造滤镜组并设置滤镜值
     */
    private static GPUImageFilterGroup buildGroup(List<Double> values, List<FilterItem> items) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // The loop runs over values, not items. Fewer values chain only the first filters, while
        // more than the fifteen items fail on items.get.
        for (int i = 0; i < values.size(); ++i) {
            FilterItem item = items.get(i);
            item.setValue(values.get(i));
            group.addFilter(item.filter);
        }
        return group;
    }

    public static Bitmap applyFilters(List<Double> values, Bitmap originImage) {
        if (!ImageUtils.isValidBitmap(originImage)) {
            // Invalid or empty input returns the same bitmap object, not a copy, so no filtering
            // has happened in those cases.
            return originImage;
        }

        if (AppUtils.isEmpty(values)) {
            // 没有滤镜值,直接返回原图
            return originImage;
        }

        FuiApplication app = FuiApplication.getInstance();
        GPUImage gpuImage = new GPUImage(app);

        //构造滤镜
        List<FilterItem> items = FilterPresenter.createItems(app);
        // Setting each item's value configures its filter before the filter joins the group, so
        // the group renders the saved values.
        GPUImageFilterGroup group = buildGroup(values, items);

        //执行处理
        Bitmap bmpNew = renderBitmap(group, gpuImage, originImage);

        return bmpNew;
    }

    private static Bitmap renderBitmap(GPUImageFilterGroup group, GPUImage gpuImage, Bitmap originImage) {
        if (!ImageUtils.isValidBitmap(originImage)) {
            return originImage;
        }
        gpuImage.setImage(originImage);
        gpuImage.setFilter(group);

        return gpuImage.getBitmapWithFilterApplied();
    }
}
