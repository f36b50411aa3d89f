/*
 * Drives the filter panel: it builds one fixed, ordered list of adjustable GPU filters, chains
 * every item's filter into a single shared group, and binds the items to a vertical list whose
 * adapter reports slider events back here. While a slider is dragged, a GPUImageView is laid over
 * the photo and redrawn live. On commit its frame is captured, cropped to an oval for some shapes,
 * and sent with the current values to the callback. Value lists are positional: index i belongs to
 * the i-th item of createItems, and setValues and the render paths rely on the items, adapter and
 * context that setupList stores.
 */
package com.privetra.fui.biz.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.MathUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ViewGroupAnimator;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.BundleData;
import com.privetra.fui.bz.main.history.HistoryManager;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

public class FilterPresenter implements FilterAdapter.FilterListener {
    /**
     * Created once from the application context and reused for every drag. It is attached only
     * between tryShowPreview and removePreview, and that attachment decides how renderPreview
     * draws.
     */
    private final GPUImageView previewView = new GPUImageView(FuiApplication.getInstance());
    /**
     * Holds the same filter objects as filterItems, so setting an item's value changes what this
     * group renders.
     */
    private final GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
    private List<FilterItem> filterItems;
    private FilterAdapter adapter;
    private FilterCallback callback;
    private Context context;

    void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化并显示滤镜列表
     */
    void setupList(Context context, RecyclerView rvFilters) {
        if (rvFilters == null) {
            return;
        }

        filterItems = createItems(context);
        if (AppUtils.isEmpty(filterItems)) {
            return;
        }

        this.context = context;
        buildFilterGroup(filterGroup, filterItems);
        bindList(context, rvFilters, filterItems);
    }

    /**
     * 应用滤镜bundle
     */
    void applyState(BundleData bundle) {
        if (bundle == null) {
            return;
        }

        if (AppUtils.isEmpty(filterItems)) {
            return;
        }

        // The current values are copied into savedValues, which is cleared first, before
        // targetValues overwrite the items. The bundle therefore keeps both the previous and the
        // applied state.
        collectValues(bundle.savedValues);

        setValues(bundle.targetValues);
        previewView.requestRender();
    }

    /**
     * 收集列表中的滤镜值
     */
    void collectValues(List<Double> filterValues) {
        // The caller's list is cleared and refilled in item order, so it must be mutable. With
        // untouched items it ends as fifteen zeros.
        filterValues.clear();
        for (FilterItem item : filterItems) {
            filterValues.add(item.getValue());
        }
    }

    /**
     * 恢复默认滤镜值并记录到历史
     */
    void resetValues() {
        List<Double> values = new ArrayList<>();
        // setValues fills this empty list in place with each item's default. The same list, now
        // fifteen zeros, is what gets recorded in history.
        setValues(values);
        HistoryManager.getInstance().replaceValues(values);
    }

    /**
     * 对图片应用滤镜并显示结果
     */
    void renderPreview() {
        // While the preview is attached it renders the shared group itself.
        if (previewView.isAttachedToWindow()) {
            previewView.requestRender();
            return;
        }

        // Offscreen path: with no preview attached, the shared group is applied to the source
        // bitmap on a temporary GPUImage. The result goes straight to setResultBitmap, without the
        // oval crop that deliverBitmap applies.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filterGroup);

        Bitmap bmpResult = gpuImage.getBitmapWithFilterApplied(callback.getOriginImage());
        callback.setResultBitmap(bmpResult);

        // Releases the temporary GPUImage's image once the filtered bitmap has been read back.
        gpuImage.deleteImage();
    }

    /**
     * 指定滤镜值并执行滤镜
     */
    void renderWithValues(List<Double> values) {
        Bitmap bitmap = callback.getOriginImage();
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return;
        }

        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(bitmap);

        // Values are set before the group is attached, and the group holds the items' own filters,
        // so the render uses exactly these values. This call also refreshes the adapter.
        setValues(values);
        gpuImage.setFilter(filterGroup);

        Bitmap bmpResult = gpuImage.getBitmapWithFilterApplied();
        deliverBitmap(bmpResult);
    }

    /**
     * 设置values到滤镜列表项中,values为空则设置默认值
     */
    void setValues(List<Double> values) {
        // An empty list is filled in place with one default per item, so callers must pass a
        // mutable list.
        if (AppUtils.isEmpty(values)) {
            //恢复默认列表
            for (int i = 0; i < filterItems.size(); ++i) {
                values.add(filterItems.get(i).getDefaultValue());
            }
        }

        // Values map to items by index. A shorter list leaves the remaining items as they were,
        // and a longer one fails on filterItems.get.
        for (int i = 0; i < values.size(); ++i) {
            filterItems.get(i).setValue(values.get(i));
        }

        // Needs the adapter created in bindList, so setupList must have bound a list first.
        adapter.notifyDataSetChanged();
    }

    private void bindList(Context context, RecyclerView rvFilters, List<FilterItem> filterItems) {
        if (AppUtils.isEmpty(filterItems)) {
            return;
        }

        LinearLayoutManager mgr = new LinearLayoutManager(context);
        mgr.setOrientation(RecyclerView.VERTICAL);
        rvFilters.setLayoutManager(mgr);

        adapter = new FilterAdapter(context, filterItems).setListener(this);
        rvFilters.setAdapter(adapter);
    }

    /**
     * 从列表中建立滤镜组
     */
    private void buildFilterGroup(GPUImageFilterGroup filterGroup, List<FilterItem> filterItems) {
        if (AppUtils.isEmpty(filterItems)) {
            return;
        }

        // Clearing first keeps a repeated setupList from chaining each filter twice.
        filterGroup.getFilters().clear();
        for (FilterItem item : filterItems) {
            filterGroup.addFilter(item.filter);
        }

        // The preview renders this same group, so item value changes show on its next
        // requestRender.
        previewView.setFilter(filterGroup);
    }

    static List<FilterItem> createItems(Context context) {
        // The order below fixes the index used by every value list across the app, with fifteen
        // items. Centered items take -50 to 50 and the rest 0 to 100, and each call builds new
        // filter objects.
        List<FilterItem> items = new ArrayList<>();

        //gamma:1.8
        items.add(new FilterItem(R.string.f_gamma, new GPUImageGammaFilter(1.8f), true));

        //hls:0,1
        items.add(new FilterItem(R.string.f_hls, new GPUImageHighlightShadowFilter(0f, 1f)));

        //饱和度
        items.add(new FilterItem(R.string.f_vibrance, new GPUImageVibranceFilter(), true));

        //锐化
        items.add(new FilterItem(R.string.f_sharp, new GPUImageSharpenFilter()));

        //暗角
        items.add(new FilterItem(R.string.f_vignette, createVignetteFilter()));

        //饱和度
        items.add(new FilterItem(R.string.f_satura, new GPUImageSaturationFilter(1.2f), true));

        //缩放模糊
        items.add(new FilterItem(R.string.f_zb, new GPUImageZoomBlurFilter()));

        //亮度
        items.add(new FilterItem(R.string.f_bright, new GPUImageBrightnessFilter(1.5f), true));

        //对比度
        items.add(new FilterItem(R.string.f_contrast, new GPUImageContrastFilter(1.8f), true));

        //笔画
        items.add(new FilterItem(R.string.f_kuwahaha, new GPUImageKuwaharaFilter()));

        //加载LUT
        items.add(new FilterItem(R.string.f_lookup, createLookupFilter(context)));

        //色温
        items.add(new FilterItem(R.string.f_wb, new GPUImageWhiteBalanceFilter(4000, 0)));

        //色阶
        items.add(new FilterItem(R.string.f_level, new GPUImageLevelsFilter(), false));

        //颜色扭曲
        items.add(new FilterItem(R.string.f_swirl, new GPUImageSwirlFilter(), true));

        //凸起变形
        items.add(new FilterItem(R.string.f_bd, new GPUImageBulgeDistortionFilter(), true));


        return items;
    }

    /**
     * Returns false while the preview is already attached, so a second drag start cannot add the
     * view twice. The view is added only after every check passes. The result is what
     * onItemAllowChange returns.
     */
    private boolean tryShowPreview() {
        if (previewView.isAttachedToWindow()) {
            return false;
        }

        if (callback == null) {
            return false;
        }

        if (!callback.isReady()) {
            return false;
        }

        ViewGroup filterCoverRoot = callback.getFilterCoverRoot();
        if (filterCoverRoot == null) {
            return false;
        }

        Rect photoRect = callback.getPhotoRect();
        if (photoRect == null) {
            return false;
        }

        Bitmap originImage = callback.getOriginImage();
        if (!ImageUtils.isValidBitmap(originImage)) {
            return false;
        }

        previewView.setImage(originImage);
        filterCoverRoot.addView(previewView);
        // addView gives the view layout params from the parent. They are cast to RelativeLayout
        // params, so the cover root must supply that type, and are then sized and offset to the
        // photo rect so the preview lies exactly over the photo.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(photoRect.width(), photoRect.height());
        }
        layoutParams.width = photoRect.width();
        layoutParams.height = photoRect.height();
        layoutParams.topMargin = photoRect.top;
        layoutParams.leftMargin = photoRect.left;
        // The show animation starts only after placement, so the preview appears already aligned.
        ViewGroupAnimator.show(previewView);

        return true;
    }

    private void hidePreview() {
        if (!previewView.isAttachedToWindow()) {
            return;
        }

        ViewGroup filterCoverRoot = callback.getFilterCoverRoot();
        if (filterCoverRoot == null) {
            return;
        }

        // Removal waits for the hide animation to end, so the preview stays attached until then
        // and renderPreview keeps redrawing it.
        ViewGroupAnimator.hide(previewView, () -> removePreview(filterCoverRoot));
    }

    private void removePreview(ViewGroup filterCoverRoot) {
        // Detaches the view, then releases its filter, which is the shared filterGroup, and the
        // preview's image.
        filterCoverRoot.removeView(previewView);
        // 回收内存
        previewView.getFilter().destroy();
        previewView.getGPUImage().deleteImage();
    }

    /**
     * PointF  icenter: the center point of the vignette, in normalized coordinates
     * float[] avignettecolor: the color of the vignette
     * float vignettestart: the normalized distance from the center where the vignette effect starts
     * float vignetteend: the normalized distance from the center where the vignette effect ends
     */
    private static GPUImageFilter createVignetteFilter() {
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{
                0.0f,
                0.0f,
                0.0f
        }, 0.0f, 1.2f);
    }

    private static GPUImageFilter createLookupFilter(Context context) {
        GPUImageLookupFilter lutFilter = new GPUImageLookupFilter();
        // The LUT is decoded from resources on every call, so each createItems call holds its own
        // lookup bitmap.
        Bitmap lutBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.lookup_amatorka);
        lutFilter.setBitmap(lutBitmap);

        return lutFilter;
    }

    @Override
    public void onProgress(double value) {
        // The value argument is unused; the preview redraws with whatever the items' filters
        // currently hold.
        previewView.requestRender();
    }

    @Override
    public void onItemProgress(FilterItem item, double progress) {
        // Delegates to renderPreview, which redraws the live preview when it is attached and
        // otherwise renders offscreen to the callback.
        renderPreview();
    }

    @Override
    public boolean onItemAllowChange(FilterItem item, double progress) {
        // A change may start only if the preview can be shown now. The result is false when the
        // preview is already shown, the callback is missing or not ready, or any needed input is
        // missing.
        return tryShowPreview();
    }

    @Override
    public void onItemCommit(FilterItem item, double progress) {
        try {
            // The committed frame is read from the live preview. Any failure is logged, and the
            // preview is still hidden in finally.
            Bitmap bitmap = previewView.capture();
            deliverBitmap(bitmap);
        } catch (Throwable e) {
            Logger.error("PhotoLab", e, "");
        } finally {
            hidePreview();
        }

        // Values are delivered even when the capture failed, after the hide animation has started.
        deliverValues();
    }

    private void deliverBitmap(Bitmap originImage) {
        if (callback == null) {
            return;
        }

        int shape_mode = callback.getBitmapShape();
        // Shapes 1 and 2 get an oval crop over the whole bitmap (null rect). The uncropped input
        // is then recycled, so the caller must not reuse the bitmap it passed in. Any other shape
        // passes the bitmap through unchanged.
        if (shape_mode == 1 || shape_mode == 2) {
            Bitmap bmpResult = BitmapUtils.cropOval(originImage, (RectF) null);
            callback.setResultBitmap(bmpResult);
            ImageUtils.recycleBitmapArray(originImage);
        } else {
            callback.setResultBitmap(originImage);
        }
    }

    private void deliverValues() {
        if (callback == null) {
            return;
        }

        List<Double> values = new ArrayList<>();
        collectValues(values);
        callback.setResultValues(values);
    }

    /**
     * 获取和默认值不一样的滤镜数量
     *
     * @return 相对于默认值不同的滤镜数量
     */
    public static int countDifferences(Context context, List<Double> values) {
        // Builds a fresh item list only to read the defaults; this also creates the filters and
        // decodes the LUT bitmap.
        List<FilterItem> items = FilterPresenter.createItems(context);
        return countDifferences(values, items);
    }

    private static int countDifferences(List<Double> values, List<FilterItem> items) {
        if (AppUtils.isEmpty(values)) {
            return 0;
        }

        if (AppUtils.isEmpty(items)) {
            return 0;
        }

        // A size mismatch throws instead of comparing part of the list, so values need exactly one
        // entry per item.
        if (values.size() != items.size()) {
            throw new RuntimeException("filter count not same.");
        }

        int differCount = 0;
        for (int i = 0; i < items.size(); i++) {
            double defaultValue = items.get(i).getDefaultValue();
            double value = values.get(i);
            // Each value is compared with its item's default, which is always 0, using approximate
            // equality. For example, values 0, 12.5, -3 followed by twelve zeros give 2.
            if (MathUtils.approximatelyEqual(defaultValue, value)) {
                continue;
            }

            differCount++;
        }

        return differCount;
    }
}
