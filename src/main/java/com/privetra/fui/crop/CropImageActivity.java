/*
 * Loads one image named by the launching intent, shows it in a CropImageView with a single
 * CropOverlay, and returns or saves the cropped result. onCreate wires the view and bottom
 * buttons, then initFromIntent runs parseIntent, loadSource and setSource, and onSourceReady
 * builds or reuses the overlay through updateCropRegion. The ratio and shape popups write the
 * shared fields aspectX, aspectY, fixedRatio, gridRows and gridCols, and applyCropRect turns them
 * into a centred frame through computeCropRect. On Done, saveResult either splits the crop into
 * gridRows by gridCols tiles on a background thread (request code 5110) or builds a result intent
 * whose save target comes from the saving_file extra. Palette generation runs on the current crop
 * after changes and feeds setCachedResult, which recolours the UI.
 */
package com.privetra.fui.crop;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.activity.LifecycleActivity;
import com.privetra.common.graphics.Size;
import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.image.BitmapLoader;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.MathUtils;
import com.privetra.common.palette.PaletteUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.palette.SwatchCallback;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.popup.BottomMenuPopup;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.fui.bz.pickers.cache.PickerCache;
import com.privetra.fui.bz.pickers.item.PhotoItem;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.bz.social.main.profile.ProfileEditActivity;
import com.privetra.fui.bz.stamp.qr.QrCodeGenerator;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.poster.PosterHelper;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.UiHelper;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.track.Logger;
import com.msb.ARDetectionlib.ARDetection;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CropImageActivity extends DefaultAnimCompatActivity implements View.OnClickListener {
    /**
     * Passed as the last argument of BitmapLoader.decodeUriWithSize when parseIntent decodes the
     * image.
     */
    private static final int MAX_BITMAP_DIM = 2;
    private CropImageView cropView;
    /**
     * Image currently on screen together with its rotation; replaced by setSource and recycled by
     * releaseSource in handleNewIntent and onDestroy.
     */
    private RotatedBitmap source;

    private BottomMenuPopup ratioBarView;

    /**
     * Last palette swatch that passed ImageUtils.isReady; it is packed into the ShapeBundle of the
     * result and cleared again in buildResultIntent.
     */
    public Swatch cachedResult;
    /**
     * True unless parseIntent had to take the URI from ClipData; when false, saving also opens
     * MainActivity with the result and initFromIntent sets skipResult.
     */
    private boolean directPick;

    /**
     * Copy of the last intent whose image decoded successfully; onMoreAction retargets it to
     * AdjustImageActivity.
     */
    private Intent pendingIntent;

    private BottomMenuPopup shapeBarView;
    /**
     * aspectX and aspectY give the frame ratio used when fixedRatio is zero; both zero means no
     * fixed ratio in hasAspectRatio.
     */
    private int aspectX;
    private int aspectY;
    /**
     * When not approximately zero, computeCropRect ignores the aspect fields and makes the frame
     * this fraction of the image's width and height; 0.9 gives a frame at 90 percent of each side.
     */
    private float fixedRatio;
    /**
     * Set when AdjustImageActivity was started without a result request, so onResume knows to pick
     * up its output.
     */
    private boolean returnedFromAdjust;
    /**
     * Blocks a second saveResult and makes the back key go through handleKeyDown with true.
     */
    private boolean saving;

    private final int defaultMode;
    /**
     * Tile counts for the grid split in choose mode; zero in free ratio mode, and saveResult
     * finishes without tiles when both are below 1.
     */
    private int gridRows;
    private int gridCols;
    /**
     * First overlay, set only once onSourceReady sees exactly one item; while null, selectShape,
     * saveResult and palette refresh do nothing.
     */
    private CropOverlay currentCrop;
    /**
     * Decided once per instance by FrequencyLimiter.tryConsume; when false the text under the
     * bottom buttons is hidden.
     */
    private final boolean showButtonText;

    /**
     * From the keep_original_width_height_ratio extra; when true readImageBounds sets the aspect
     * fields to the image's pixel size.
     */
    private boolean keepOriginalRatio;
    /**
     * Static, so it outlives this instance; initFromIntent sets it whenever the image arrived
     * through ClipData.
     */
    private static boolean skipResult = false;

    public CropImageActivity() {
        defaultMode = 0;

        cachedResult = null;
        fixedRatio = 0.9F;
        directPick = true;

        // tryConsume is called once per activity instance, so the result is fixed for the screen's
        // lifetime.
        showButtonText = FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.CropBtnText);
    }

    /**
     * Called with each generated palette through saveCallback; swatches that are not ready are
     * dropped so the current scheme stays, otherwise the scheme is applied globally and every
     * overlay redraws its colours.
     */
    private void setCachedResult(final Swatch swatch) {
        if (!ImageUtils.isReady(swatch)) {
            return;
        }
        this.cachedResult = swatch;

        UiHelper.setColorScheme(this.cachedResult);

        for (CropOverlay crop : cropView.items) {
            crop.refreshColors();
        }
    }

    /**
     * Cleared in onDestroy. A palette generation already started keeps the reference it was given,
     * so only later refreshPalette calls see null.
     */
    private SwatchCallback saveCallback = swatch -> setCachedResult(swatch);

    /**
     * The crop view must be wired before initFromIntent because setSource loads into it, and the
     * ratio bar is built afterwards because its default selection applies a crop rect against the
     * source that was just set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.crop_title);
        setContentView(R.layout.activity_crop);

        initCropView();
        initFromIntent(getIntent());

        // Request code 5110 marks the grid split mode; it swaps the ratio bar to grid symbols and
        // makes the shape button toggle a single frame instead of opening the shape bar.
        boolean shouldShowSymbolRatios = isChooseRequest();
        //阿拉伯数字
        ratioBarView = buildRatioBar(shouldShowSymbolRatios);
        //图形
        shapeBarView = buildShapeBar(this::onShapeClick);

        if (shouldShowSymbolRatios) {
            // In grid mode buildRatioBar has just set a 3 by 3 grid; refreshShapeIcon then sets
            // aspect 1:1 from defaultCols and defaultRows and reapplies the frame, which stays
            // square.
            refreshShapeIcon();
        }
    }

    /**
     * The tag was set in buildShapeBar and holds the CropShapeItem whose type selectShape applies.
     */
    private void onShapeClick(View v) {
        onTrackTrigger(v);
        CropShapeItem item = (CropShapeItem) v.getTag(R.id.crop_button_bean_tag);
        selectShape(item.type);
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleNewIntent(intent);
    }

    /**
     * An existing overlay has its rect updated and is removed, and the old bitmap is recycled,
     * before the new intent's image is loaded, so onSourceReady creates a fresh overlay.
     */
    private void handleNewIntent(Intent intent) {
        if (cropView.items.size() == 1) {
            cropView.items.get(0).updateCropRect();
            cropView.items.clear();
            releaseSource(source);
        }
        initFromIntent(intent);
    }

    /**
     * The activity finishes when no URI was found, decoding failed or the bitmap is not valid; the
     * intent is copied only on success.
     */
    private void loadFromIntent(Intent intent) {
        final RotatedBitmap rotated = parseIntent(intent);
        if (rotated != null && ImageUtils.isValidBitmap(rotated.getBitmap())) {
            setSource(rotated);
            pendingIntent = new Intent(intent);
        } else {
            finish();
        }
    }

    private void initFromIntent(Intent intent) {
        loadFromIntent(intent);
        // directPick is decided inside parseIntent, so this check must run after loading.
        if(!directPick){
            skipResult = true;
        }
    }

    /**
     * Ratio strings are "x:y" for a fixed ratio, "1" to fit the image's own ratio and "0" for a
     * free frame; the label is the button text.
     */
    private static class CropRatioItem {
        private String ratio;
        private String label;

        private CropRatioItem(String ratio, String label) {
            this.ratio = ratio;
            this.label = label;
        }

        private String getRatio() {
            return ratio;
        }

        private String getLabel() {
            return label;
        }
    }

    /**
     * type is the shape code given to CropOverlay.setShape: cropSource treats 1 and 2 as oval
     * crops, 3 as a point polygon, 4 as an arc path, 5 as the overlay's crop path and 0 and 6 as
     * rectangles.
     */
    private static class CropShapeItem {
        private int type;
        private int icon;

        private CropShapeItem(int type, int icon) {
            this.type = type;
            this.icon = icon;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled; repeats go straight to the superclass
        // with false.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (saving) {
                        return super.handleKeyDown(true, keyCode, event);
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // A NullPointerException from openOptionsMenu is caught and the key press
                    // carries on to the superclass.
                    try {
                        openOptionsMenu();
                    } catch (NullPointerException npe) {}
                    break;
                default:
                    break;
            }
        }
        return super.handleKeyDown(false, keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The view size is only known after the next layout pass, so the overlay update and popup
        // dismissal wait for it while the popup column widths are adjusted right away.
        super.onConfigurationChanged(newConfig);

        cropView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on the first callback, so only the first layout after the change is
                // examined, even when its size is unchanged.
                cropView.removeOnLayoutChangeListener(this);

                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
                    return;
                }

                if (cropView != null && (cropView.items != null && cropView.items.size() == 1)) {
                    // The overlay recomputes its placement from the resized view.
                    cropView.items.get(0).onImageChanged(cropView);
                }

                /***
                 * 隐藏Crop操作栏
                 */
                if (ratioBarView != null) {
                    ratioBarView.dismissNow();
                }

                if (shapeBarView != null) {
                    shapeBarView.dismissNow();
                }
            }
        });

        equalizeChildWidths(ratioBarView);
        equalizeChildWidths(shapeBarView);
    }

    /**
     * Sets each popup item's width to the column width for the current child count, stopping at
     * the first item whose laid out width already matches; it changes the existing LayoutParams
     * objects in place.
     */
    private void equalizeChildWidths(BottomMenuPopup popup) {
        if (popup == null) {
            return;
        }
        LinearLayout parent = popup.getMenuWrapper();
        if (parent == null) {
            return;
        }

        int width = UiHelper.getColumnWidth(parent.getChildCount());
        for (int position = 0; position < parent.getChildCount(); position++) {
            View itemView = parent.getChildAt(position);
            if (itemView.getWidth() == width) {
                break;
            }
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = width;
        }
    }

    /***
     * 创建底部比例栏并设定每个item点击动作
     * @param shouldShowSymbolRatios 是否使用多切符号比例
     * @return 返回创建一个BottomMenuPopup
     */
    private BottomMenuPopup buildRatioBar(boolean shouldShowSymbolRatios) {
        //创建底部工具popup弹窗
        final BottomMenuPopup popup = new BottomMenuPopup(getApplicationContext());

        final LinearLayout ratioBar = popup.getMenuWrapper();
        if (ratioBar == null) {
            Logger.warn("JoeyFui", "Ratio parent view null, CropRatioRootView will null either.");
            return null;
        }

        final CropRatioItem[] ratioArray;

        if (shouldShowSymbolRatios) {
            ratioArray = ratioSymbols();

        } else {
            ratioArray = freeRatios();
        }

        // 给popup添加每个子view的click事件
        View.OnClickListener bl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackTrigger(v);

                CropRatioItem ratioItem = (CropRatioItem) v.getTag(R.id.crop_button_bean_tag);

                applyRatio(ratioItem);
            }

            private void applyRatio(CropRatioItem ratioItem) {
                // Get the crop rectangle overlays
                ArrayList<CropOverlay> crops = cropView.items;

                //菜单先显示，点击后对crops已经初始化
                if (!(crops == null || crops.isEmpty())) {
                    String[] xy = ratioItem.getRatio().split(":");
                    boolean fix = true;

                    // Restores fixedRatio from the intent extra if one is set, so the "1" and "0"
                    // choices start from that ratio; the "x:y" branch then clears it to use the
                    // aspect numbers.
                    readInitialRatio();
                    if (xy.length == 2) {//比例：x:y
                        // Aspect ratio option selected
                        fixedRatio = 0.0F;
                        if (shouldShowSymbolRatios) {
                            aspectY = Integer.parseInt(xy[1]);
                            aspectX = Integer.parseInt(xy[0]);
                            gridRows = aspectY;
                            gridCols = aspectX;
                            // Kept so refreshShapeIcon can return to this grid's ratio when the
                            // single frame toggle is switched off.
                            defaultCols = aspectX;
                            defaultRows = aspectY;

                            refreshShapeIcon();

                            updateSelection(ratioItem, ratioBar);
                            return;
                        } else {
                            gridRows = 0;
                            gridCols = 0;
                            aspectX = Integer.parseInt(xy[0]);
                            aspectY = Integer.parseInt(xy[1]);
                        }
                    } else if ("1".equals(xy[0])) {
                        // Fit option selected
                        aspectX = source.getDisplayWidth();
                        aspectY = source.getDisplayHeight();
                    } else {
                        // "0", i.e. the free option
                        fix = false;
                    }

                   // gridRows and gridCols are both zero here in free mode, so setCropFrame gets
                   // no grid.
                   applyCropRect(crops, source, fix, gridRows, gridCols);
                }

                updateSelection(ratioItem, ratioBar);

                if (!shouldShowSymbolRatios) {
                    refreshPalette(currentCrop, source);
                }
            }


            // Selection is matched on the ratio string, which relies on the bar's children being
            // added in the same order as ratioArray.
            private void updateSelection(CropRatioItem ratioItem, LinearLayout ratioBar) {
                for (int i = 0; i < ratioArray.length; i++) {
                    View childView = ratioBar.getChildAt(i);
                    CropRatioItem itemData = ratioArray[i];
                    boolean selected = ratioItem.getRatio().equals(itemData.getRatio());
                    childView.setSelected(selected);
                }
            }
        };

        // One LayoutParams object is created and every button receives the same instance.
        LinearLayout.LayoutParams lp = UiHelper.createColumnParams(this, ratioArray.length);

        //清除容器所有view
        ratioBar.removeAllViews();

        for (CropRatioItem ratioItem : ratioArray) {
            addRatioButton(ratioItem, lp, ratioBar, bl);
        }

        /**
         * 判断容器是创建了多少个子item,并从容器中选中某个item
         */
        selectRatioItem(ratioBar, shouldShowSymbolRatios);

        return popup;
    }

    /***
     *
     * @param ratioItem 底部比例Item类对象
     * @param lp 用来给创建的子itemview添加适当的布局参数
     * @param ratioBar 容器
     * @param bl 给某个itemview添加点击事件
     * 创建子view并添加到容器中
     */
    private void addRatioButton(
            CropRatioItem ratioItem,
            LinearLayout.LayoutParams lp,
            LinearLayout ratioBar,
            View.OnClickListener bl) {

        // The first button gets the left background and all later ones the middle background.
        TextView buttonView = new TextView(this);

        //将所有的ratios设定背景,左，中间 两个样式
        int child_item_type;
        if (ratioBar.getChildCount() > 0) {
            child_item_type = R.drawable.crop_ratio_item_middle;
        } else {
            child_item_type = R.drawable.crop_ratio_item_left;
        }

        buttonView.setOnClickListener(bl);
        buttonView.setLayoutParams(lp);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        buttonView.setText(ratioItem.getLabel());
        buttonView.setTag(R.id.crop_button_bean_tag, ratioItem);
        buttonView.setBackgroundResource(child_item_type);

        ratioBar.addView(buttonView);
    }

    /**
     * Static and built with the application context; it has the same left and middle backgrounds
     * as the ratio bar and starts with its first item, shape type 0, selected.
     */
    private static BottomMenuPopup buildShapeBar(View.OnClickListener bl) {
        FuiApplication app = FuiApplication.getInstance();

        final BottomMenuPopup popup = new BottomMenuPopup(app);
        final LinearLayout ratioBar = popup.getMenuWrapper();
        if (ratioBar == null) {
            Logger.warn("JoeyFui", "Shape parent view null, CropRatioRootView will null either.");
            return null;
        }

        CropShapeItem[] shapeItems = shapeItems();
        LinearLayout.LayoutParams lp = UiHelper.createColumnParams(app, shapeItems.length);

        ratioBar.removeAllViews();

        for (CropShapeItem shapeItem : shapeItems) {
            ImageView buttonView = new ImageView(app);

            int shapeType;
            if (ratioBar.getChildCount() > 0) {
                shapeType = R.drawable.crop_ratio_item_middle;
            } else {
                shapeType = R.drawable.crop_ratio_item_left;
            }

            buttonView.setBackgroundResource(shapeType);
            buttonView.setScaleType(ImageView.ScaleType.CENTER);
            buttonView.setOnClickListener(bl);
            buttonView.setLayoutParams(lp);
            buttonView.setImageResource(shapeItem.icon);
            buttonView.setTag(R.id.crop_button_bean_tag, shapeItem);

            ratioBar.addView(buttonView);
        }

        View childAt = ratioBar.getChildAt(0);
        childAt.setSelected(true);

        return popup;
    }

    /**
     * Reads initial_with_original_width_height_ratio; a missing extra or a negative value leaves
     * fixedRatio as it is, while 0 is accepted and turns the fraction mode off.
     */
    private void readInitialRatio() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle paramsBundle = intent.getExtras();
        if (paramsBundle == null) {
            return;
        }

        float initialWidth = paramsBundle.getFloat("initial_with_original_width_height_ratio", -1f);
        if (initialWidth < 0) {
            return;
        }

        fixedRatio = initialWidth;
    }

    /**
     * Grid last chosen in grid mode, starting at 1 by 1; refreshShapeIcon uses it as the aspect
     * when the single frame toggle is off.
     */
    private int defaultCols = 1;
    private int defaultRows = 1;

    /**
     * Grid mode selects the last child, the 3:3 item, and applies a 3 by 3 frame; free mode only
     * selects the first child, the free item. Returns false when the bar has no children.
     */
    private boolean selectRatioItem(LinearLayout ratioBar, boolean defaultRatioItem) {
        if (ratioBar.getChildCount() > 0) {
            if (defaultRatioItem) {
                View ratio = ratioBar.getChildAt(ratioBar.getChildCount() - 1);
                ratio.setSelected(true);

                gridCols = 3;
                gridRows = 3;

                //3*3的九宫格
                aspectY = 3;
                aspectX = 3;
                fixedRatio = 0;

                applyCropRect(cropView.items, source, true, this.gridRows, this.gridCols);
            } else {
                View ratio = ratioBar.getChildAt(0);
                ratio.setSelected(true);
            }
            return true;
        }
        return false;
    }

    /***
     * @param fix 是否按aspectX:aspectY计算裁剪框
     */
    private void applyCropRect(ArrayList<CropOverlay> crops, RotatedBitmap source,
                               boolean fix, int rowMaxSize, int colMaxSize) {

        if (this.source == null) {
            return;
        }
        if(!ActivityUtils.isActivityAlive(this)){
            return;
        }

        //从中间开始裁剪
        RectF intersectRect = computeCropRect(
                source.getDisplayWidth(),
                source.getDisplayHeight(),
                fix);

        for (CropOverlay cropOverlay : crops) {
            cropOverlay.setCropFrame(intersectRect, fix, rowMaxSize, colMaxSize);
            cropOverlay.updateCropRect();
        }
    }

    /**
     * The field fixedRatio is checked before the parameter of the same name. Example on a 1000 by
     * 800 image: fraction 0.9 gives 900 by 720 at (50, 40); aspect 16:9 gives height 9*800/16 =
     * 450, so 800 by 450 at (100, 175); aspect 3:4 gives width 600, so 600 by 800 at (200, 0); no
     * fraction and no fixed ratio gives an 800 square at (100, 0).
     */
    private RectF computeCropRect(int srcWidth, int srcHeight, boolean fixedRatio) {
        int squareSize = Math.min(srcWidth, srcHeight);
        int overlayWidth = squareSize;
        int overlayHeight = squareSize;

        if (!MathUtils.approximatelyEqual(this.fixedRatio, 0.0F)) {
            overlayWidth = Math.round(srcWidth * this.fixedRatio);
            overlayHeight = Math.round(srcHeight * this.fixedRatio);
        } else if (fixedRatio) {
            if (aspectX > aspectY) {
                overlayHeight = aspectY * squareSize / aspectX;
            } else {
                overlayWidth = aspectX * squareSize / aspectY;
            }
        }

        int left = (srcWidth - overlayWidth) / 2;
        int top = (srcHeight - overlayHeight) / 2;

        return new RectF(left, top, overlayWidth + left, overlayHeight + top);
    }

    /**
     * Index 2 must stay "1:1" because selectDefaultRatio clicks the child at that position.
     */
    private CropRatioItem[] freeRatios() {
        return new CropRatioItem[]{
                new CropRatioItem("0", getString(R.string.crop_free)),
                new CropRatioItem("1", getString(R.string.crop_fix)),
                new CropRatioItem("1:1", "1:1"),
                new CropRatioItem("4:3", "4:3"),
                new CropRatioItem("3:4", "3:4"),
                new CropRatioItem("5:4", "5:4"),
                new CropRatioItem("4:5", "4:5"),
                new CropRatioItem("16:9", "16:9"),
                new CropRatioItem("9:16", "9:16")
        };
    }

    /**
     * Each ratio is read as columns:rows by applyRatio, so "3:1" is three tiles in one row; the
     * last item, 3:3, is the default selection.
     */
    private CropRatioItem[] ratioSymbols() {
        return new CropRatioItem[]{
                new CropRatioItem("2:1", "··"),
                new CropRatioItem("1:2", ":"),
                new CropRatioItem("3:1", "···"),
                new CropRatioItem("1:3", "┆"),
                new CropRatioItem("2:2", "∷"),
                new CropRatioItem("3:2", "\u2236\u2236\u2236"),
                new CropRatioItem("2:3", "┆┆"),
                new CropRatioItem("3:3", "▦")
        };
    }

    /**
     * Array order is the bar order; applyAdjustResult checks child 0, which is type 0.
     */
    private static CropShapeItem[] shapeItems() {
        return new CropShapeItem[]{
                new CropShapeItem(0, R.drawable.crop_ic_shape_juxing),
                new CropShapeItem(6, R.drawable.crop_ic_shape_square),
                new CropShapeItem(1, R.drawable.crop_ic_shape_tuoyuan),
                new CropShapeItem(2, R.drawable.crop_ic_shape_yuan),
                new CropShapeItem(3, R.drawable.crop_ic_shape_ziyuan),
                new CropShapeItem(4, R.drawable.crop_ic_shape_shanzi),
                new CropShapeItem(5, R.drawable.crop_ic_shape_xin)
        };
    }

    /**
     * Both arguments hide the bar: true goes through showRatioBar(false), which uses the animated
     * dismiss only when the bar is showing, and false dismisses at once. Returns false only when
     * the bar was never built.
     */
    public boolean hideRatioBar(boolean visible) {
        if (ratioBarView == null) {
            return false;
        }

        if (visible) {
            return showRatioBar(false);
        } else {
            ratioBarView.dismissNow();
        }

        return true;
    }

    /**
     * Like hideRatioBar: true uses the animated dismiss when the bar is showing and false
     * dismisses at once; false is returned only when the bar is missing.
     */
    public boolean hideShapeBar(boolean show) {
        if (shapeBarView == null) {
            return false;
        }

        if (show) {
            return showShapeBar(false);
        } else {
            shapeBarView.dismissNow();
            return true;
        }
    }

    private boolean toggleRatioBar() {
        if (ratioBarView == null) {
            return false;
        }

        // 弹窗如果正在被现实则隐藏弹窗
        boolean isBottomBarVisible = ratioBarView.isShowing();

        return showRatioBar(!isBottomBarVisible);
    }

    /**
     * Showing one popup first dismisses the other, so at most one bar is open; both anchor to the
     * bottom_button container.
     */
    private boolean showRatioBar(boolean show) {
        if (ratioBarView == null) {
            return false;
        }

        if (show) {
            shapeBarView.dismissNow();
            ratioBarView.showAnchored(findViewById(R.id.bottom_button), 1, 4, false);
        } else if (ratioBarView.isShowing()) {
            ratioBarView.dismiss();
        }

        return true;
    }

    private boolean showShapeBar(boolean show) {
        if (shapeBarView == null) {
            return false;
        }

        if (show) {
            ratioBarView.dismissNow();
            shapeBarView.showAnchored(findViewById(R.id.bottom_button), 1, 4, false);
        } else if (shapeBarView.isShowing()) {
            shapeBarView.dismiss();
        }

        return true;
    }

    /**
     * Registers a releaser that recycles bitmaps the view gives up and a getter that regenerates
     * the palette from the current crop, then starts palette polling every 50 ms until the first
     * crop exists.
     */
    private void initCropView() {
        cropView = (CropImageView) findViewById(R.id.crop_image);
        cropView.setCropImageActivity(this);
        cropView.setReleaser(bitmap -> recycleBitmap(bitmap));
        cropView.setImageGetter(() -> refreshCurrentPalette());

        postPaletteRefresh(50);

        initBottomButtons();
    }

    private static void recycleBitmap(Bitmap bitmap) {
        ImageUtils.recycleBitmapArray(new Bitmap[]{bitmap});
    }

    private void refreshCurrentPalette() {
        refreshPalette(currentCrop, source);
    }

    /**
     * The bottom bar is inflated with an explicit height from crop_bottom_height; the visibility
     * of the ratio and shape buttons then depends on the saving_file extra.
     */
    private void initBottomButtons() {
        int bottomHeight = DisplayUtil.getDimen(R.dimen.crop_bottom_height, this.getApplication());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.bottom_button);
        viewGroup.addView(LayoutInflater.from(this).inflate(R.layout.activity_crop_bottom_buttons, null), layoutParams);

        if (!showButtonText) {
            View txt = viewGroup.findViewById(R.id.crop_btn_txt);
            txt.setVisibility(View.GONE);
        }

        updateRatioVisibility();
        updateShapeVisibility();

        setClickListeners(R.id.btn_cancel, R.id.btn_done, R.id.btn_ratio, R.id.btn_shape_img, R.id.btn_rotate);
    }

    /**
     * Ids missing from the inflated layout are skipped.
     */
    private void setClickListeners(int... ids) {
        for (int id : ids) {
            View btn = findViewById(id);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        int event = -1;

        switch (view.getId()) {
            case R.id.btn_cancel:
                event = 200;
                launchPicker();
                break;
            case R.id.btn_done:
                event = 203;
                saveResult(source);
                break;
            case R.id.btn_ratio:
                event = 201;
                toggleRatioBar();
                break;
            case R.id.btn_rotate:
                event = 204;

                // The rotation grows by 90 on each press, and reloading through setSource makes
                // onSourceReady recompute the frame for the rotated size.
                source.setRotation(source.getRotation() + 90);
                setSource(source);


                break;
            case R.id.btn_shape_img:
                event = 202;
                if (isChooseRequest()) {
                    toggleMultiShape();
                } else {
                    showShapeBar(!shapeBarView.isShowing());
                }
                break;
            default:
                break;
        }
        EventTracker.trackClick(this, event);
    }


    // 自定义、圆形、扇形、心形不支持比例；自定义、扇形、心形不支持旋转
    private void updateRatioButtonState(int type) {
        // Disabling the ratio button also closes the ratio bar if it is open.
        boolean ratioDisabled = type == 3
                || type == 4
                || type == 2
                || type == 5;

        boolean rotateDisabled = type == 3
                || type == 4
                || type == 5;

        setRatioButtonEnabled(!ratioDisabled);
        setRotateEnabled(!rotateDisabled);

        if (ratioDisabled) {
            hideRatioBar(false);
        }
    }

    /***
     * 圆形和正方形默认选中1:1
     */
    private void selectDefaultRatio() {
        // Shapes 2 and 6 select the 1:1 item by clicking it, so the same listener path updates the
        // aspect, the selection and the palette.
        if (currentCrop.getShape() == 2 || currentCrop.getShape() == 6) {
            if (ratioBarView == null) {
                return;
            }

            LinearLayout container = ratioBarView.getMenuWrapper();
            if (container == null) {
                return;
            }

            View item = container.getChildAt(2);// 1:1
            if (item == null) {
                return;
            }

            item.performClick();
        }
    }

    private boolean multiShape;

    /**
     * 多切图形状变更
     */
    private void toggleMultiShape() {
        // Each press switches between a full-image frame and the last grid's ratio.
        multiShape = !multiShape;
        refreshShapeIcon();
    }

    /**
     * With the toggle on, fixedRatio 1 makes computeCropRect cover the whole image at (0, 0). With
     * it off the aspect becomes defaultCols:defaultRows, e.g. a 2:1 grid on a 1000 by 800 image
     * gives an 800 by 400 frame at (100, 200). The current grid is reapplied in both cases.
     */
    private void refreshShapeIcon() {
        int multiResId = multiShape ? R.string.crop_multi_square : R.string.crop_multi_o;

        TextView textView = ((TextView) findViewById(R.id.btn_shape_txt));
        textView.setText(multiResId);

        int shapeIcon = multiShape ? R.drawable.crop_ic_shape_square : R.drawable.crop_ic_shape_juxing;

        ImageView shapeBtn = ((ImageView) findViewById(R.id.btn_shape_img));
        shapeBtn.setImageBitmap(BitmapFactory.decodeResource(getResources(), shapeIcon));

        if (multiShape) {
            fixedRatio = 1.0F;
            aspectX = source.getDisplayWidth();
            aspectY = source.getDisplayHeight();
        } else {
            fixedRatio = 0.0F;
            aspectX = defaultCols;
            aspectY = defaultRows;
        }

        applyCropRect(cropView.items, source, true, this.gridRows, this.gridCols);
    }

    /**
     * Shapes 3 and 4 are refused with a toast while the image is rotated. Shape 1 resets the frame
     * to the whole image; shape 0 uses the intent's initial ratio when positive and otherwise
     * keeps fixedRatio, then reapplies. Other shapes keep the current frame before the default
     * ratio, hint toast, palette and button state are updated.
     */
    private void selectShape(int shape) {
        if (currentCrop == null) {
            return;
        }

        if (isRotateUnsupported(shape)) {
            ToastUtils.show(R.string.this_shape_not_support_rotate);
            return;
        }

        LinearLayout shapeParent = shapeBarView.getMenuWrapper();
        for (int i = 0; i < shapeParent.getChildCount(); i++) {
            View child = shapeParent.getChildAt(i);
            Object bean = child.getTag(R.id.crop_button_bean_tag);
            if (bean instanceof CropShapeItem) {
                CropShapeItem shapeItem = (CropShapeItem) bean;
                boolean selected = shapeItem.type == shape;
                child.setSelected(selected);
            }

        }

        currentCrop.setShape(shape);
        // Touch mode 1 is set for every shape choice.
        currentCrop.setTouchMode(1);
        if (shape == 1) {
            fixedRatio = 1.0F;
            aspectX = source.getDisplayWidth();
            aspectY = source.getDisplayHeight();

            applyCropRect(cropView.items, source, false, this.gridRows, this.gridCols);
        } else if (shape == 0) {
            Bundle paramsBundle = getIntent().getExtras();
            float ratio = paramsBundle == null
                    ? -1f : paramsBundle.getFloat("initial_with_original_width_height_ratio", -1f);
            if (ratio > 0.0F) {
                fixedRatio = ratio;
            }
            aspectX = source.getDisplayWidth();
            aspectY = source.getDisplayHeight();
            applyCropRect(cropView.items, source, false, this.gridRows, this.gridCols);
        }

        selectDefaultRatio();

        currentCrop.updateCropRect();
        if (shape == 3) {
            ToastUtils.show(FuiApplication.getInstance(), R.string.crop_custom_hint);
        } else if (shape == 2 || shape == 1) {
            ToastUtils.show(FuiApplication.getInstance(), R.string.crop_oval_hint);
        } else if (shape == 4) {
            ToastUtils.show(FuiApplication.getInstance(), R.string.crop_sector_hint);
        }

        refreshPalette(currentCrop, source);
        updateRatioButtonState(shape);
    }

    /**
     * True only when the rotation is not a multiple of 360 and the shape is 3 or 4; e.g. 90
     * degrees with shape 3 gives true, while 360 degrees gives false because rotations keep
     * growing by 90.
     */
    private boolean isRotateUnsupported(int shape) {
        if (source == null) {
            return false;
        }

        //有旋转角度 并且 在特殊的图形上面起作用
        return !(source.getRotation() % 360 == 0) && (shape == 3 || shape == 4);

    }

    /**
     * Returns the applied state, or its opposite when the button is not in the layout.
     */
    private boolean setRatioButtonEnabled(boolean enabled) {
        View ratioBtn = findViewById(R.id.btn_ratio);
        if (ratioBtn == null) {
            return !enabled;
        }

        ratioBtn.setEnabled(enabled);

        return enabled;
    }

    private boolean setRotateEnabled(boolean enabled) {
        View ratioBtn = findViewById(R.id.btn_rotate);
        if (ratioBtn == null) {
            return !enabled;
        }

        ratioBtn.setEnabled(enabled);

        return enabled;
    }

    private boolean setRatioButtonVisible(boolean visible) {
        View ratioBtn = findViewById(R.id.btn_ratio);
        if (ratioBtn == null) {
            return !visible;
        }

        ratioBtn.setVisibility(visible ? View.VISIBLE : View.GONE);

        View ratioText = findViewById(R.id.btn_ratio_txt);
        ratioText.setVisibility(visible ? View.VISIBLE : View.GONE);

        return visible;
    }

    /**
     * The ratio button is hidden for saving_file values 1, 3, 4, 5 and 6; values 2 and 7 and a
     * missing extra keep it.
     */
    private boolean updateRatioVisibility() {
        boolean result = !(isPickerSaving() || isProfileSaving()
                || isQrSaving() || isStampSaving() || isPosterParamSaving());

        return setRatioButtonVisible(result);
    }

    /**
     * Shapes are hidden for every saving target in hasSavingTarget, i.e. saving_file 1, 3 to 7;
     * value 2 keeps them visible.
     */
    private boolean updateShapeVisibility() {
        boolean visible = !hasSavingTarget();

        View shapeBtn = findViewById(R.id.btn_shape_img);
        shapeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);

        View shapeText = findViewById(R.id.btn_shape_txt);
        shapeText.setVisibility(visible ? View.VISIBLE : View.GONE);

        return visible;
    }

    /**
     * Launch picker with current settings.
     */
    private void launchPicker() {
        // Set cancelation result
        setResult(RESULT_CANCELED);

        int requestCode = getChooseRequestCode();

        if (requestCode > 0) {
            int pickType = getIntent().getIntExtra("pick_type_key", 0);
            Intent intent;
            if (10 == pickType) {
                intent = CropBuilder.createPickerIntent();
            } else {
                intent = CropBuilder.createBatchPickerIntent();
            }
            intent = intent
                    .putExtra("pick_mode_key", 2)
                    .putExtra("pick_type_key", pickType);

            CropBuilder.startPicker(this, intent, requestCode);
        }
    }

    /**
     * Covers saving_file 1 and 3 to 7; value 2, the bmp target, is not included.
     */
    private boolean hasSavingTarget() {
        return isPickerSaving()
                || isProfileSaving()
                || isQrSaving()
                || isStampSaving()
                || isPosterSaving()
                || isPosterParamSaving();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both popups are dismissed without animation so none stays attached while the activity is
        // paused.
        hideRatioBar(false);
        hideShapeBar(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reschedules itself every retryDelay ms until refreshPalette succeeds, i.e. until a valid
     * source, currentCrop and crop rect exist. Nothing in this class stops it otherwise.
     */
    private void postPaletteRefresh(final int retryDelay) {
        postDelayed(() -> {
                    if (!refreshPalette(currentCrop, source)) {
                        postPaletteRefresh(retryDelay);
                    }
                },
                retryDelay);
    }

    /**
     * Requires a valid source bitmap, an overlay and a crop rect that starts at non-negative
     * coordinates and is at least 1 by 1.
     */
    private boolean canCrop(CropOverlay current, RotatedBitmap source) {
        return source != null && ImageUtils.isValidBitmap(source.getBitmap())
                && current != null
                && !isInvalidRect(current.getCropRectF());
    }

    /**
     * safeCrop runs with trackError true, so a failed crop falls back to the full source instead
     * of finishing. The bitmap is marked for recycling only when it differs from the source, so
     * the displayed bitmap is never handed over for recycling; after onDestroy the callback passed
     * is null.
     */
    private boolean refreshPalette(CropOverlay current, RotatedBitmap source) {
        if (!canCrop(current, source)) {
            return false;
        }

        current.hasPoints();
        Bitmap croppedBitmap = safeCrop(source, true, current);
        boolean recycle = croppedBitmap != source.getBitmap();
        PaletteUtils.generate(croppedBitmap, recycle,
                saveCallback
        );

        return true;
    }

    /**
     * The result intent is reused as is and only retargeted, so all its extras reach MainActivity.
     */
    private void openMainActivity(Intent intent) {
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Aspect extras only override when positive, and keepOriginalRatio is read before decoding
     * because readImageBounds depends on it. The URI comes from getData, or else from the first
     * ClipData item, which also clears directPick; null is returned when neither gives one.
     */
    private RotatedBitmap parseIntent(Intent intent) {
        Bundle paramsBundle = intent.getExtras();
        if (paramsBundle != null) {
            int x = paramsBundle.getInt("aspect_x", -1);
            int y = paramsBundle.getInt("aspect_y", -1);

            if (x > 0) {
                aspectX = x;
            }
            if (y > 0) {
                aspectY = y;
            }
            //获取图片长宽比例
            readInitialRatio();

            keepOriginalRatio = paramsBundle.getBoolean("keep_original_width_height_ratio", false);
        }

        Uri uri = intent.getData();

        if (uri == null) {
            ClipData data = intent.getClipData();

            if (data != null) {
                uri = data.getItemAt(0).getUri();
                directPick = false;
            }
        }

        if (uri != null) {
            return loadSource(uri, MAX_BITMAP_DIM);
        }

        return null;
    }

    /**
     * EXIF rotation is read from the file before decoding. Any exception sets the error result and
     * returns null, after which loadFromIntent finishes the activity.
     */
    private RotatedBitmap loadSource(Uri uri, int factor) {
        int orientation = BitmapUtils.getExifRotation(FileUtils.getFileFromUri(this, uri));
        Exception ex;

        try {
            // Retrieve appropriate size Bitmap
            Bitmap bitmap = BitmapLoader.decodeUriWithSize(this, uri, -1, factor);

            readImageBounds(uri);
            return new RotatedBitmap(bitmap, orientation, uri);

        } catch (Exception e) {
            ex = e;
        }

        setErrorResult(ex);
        return null;
    }

    private int getChooseRequestCode() {
        return getIntent().getIntExtra("choose_image_request_code_key", -1);
    }

    private boolean isChooseRequest() {
        return getChooseRequestCode() == 5110;
    }

    /**
     * A bounds-only decode reads the stored pixel size without loading pixels; BitmapFactory does
     * not apply EXIF rotation, so these are the dimensions as stored. Failures are ignored and the
     * stream is always closed.
     */
    private void readImageBounds(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(stream);
        }

        if (keepOriginalRatio) {
            aspectX = options.outWidth;
            aspectY = options.outHeight;
        }
    }

    /**
     * The field is set before loading begins, so later clicks see the new source even before
     * onSourceReady runs.
     */
    private void setSource(final RotatedBitmap source) {
        if (isFinishing()) {
            return;
        }

        this.source = source;

        ((CropImageLoader) cropView).load(source, true, () -> {
            onSourceReady(source);
        });
    }

    /**
     * Runs after the view has loaded the bitmap. A failed crop region finishes the activity;
     * currentCrop is bound only when exactly one overlay exists.
     */
    private void onSourceReady(RotatedBitmap source) {
        if (MathUtils.approximatelyEqual(cropView.getScale(), 1.0F)) {
            cropView.resetScale();
        }

        if (!updateCropRegion(source)) {
            finish();
            return;
        }

        applyGridSettings();
        cropView.invalidate();

        if (cropView.items.size() == 1) {
            currentCrop = cropView.items.get(0);
            currentCrop.setEnabled(true);
        }
    }

    /***
     *
     * @param source
     * @return 是否成功设置裁剪区域
     */
    private boolean updateCropRegion(RotatedBitmap source) {
        if (source == null || !ImageUtils.isValidBitmap(source.getBitmap())) {
            return false;
        }

        int srcWidth = source.getDisplayWidth();
        int srcHeight = source.getDisplayHeight();

        Rect imageRect = new Rect(0, 0, srcWidth + 0, srcHeight);

        boolean fixedRatio = hasAspectRatio();

        if(!ActivityUtils.isActivityAlive(this)){
            return false;
        }

        RectF intersectRect = computeCropRect(srcWidth, srcHeight, fixedRatio);

        CropOverlay cropOverlay;
        if (AppUtils.isEmpty(cropView.items)) {
            cropOverlay = new CropOverlay(cropView);
            cropOverlay.prepareBlur();
            cropView.addItem(cropOverlay);
        } else {
            cropOverlay = cropView.items.get(0);
        }

        cropOverlay.setup(getUiHandler(), cropView.getUnrotatedMatrix(), imageRect, intersectRect, fixedRatio);
        return true;
    }

    /**
     * Grid settings apply only in choose mode.
     */
    private void applyGridSettings() {
        if (!isChooseRequest()) {
            return;
        }

        for (CropOverlay crop : cropView.items) {
            crop.setAspect(gridRows, gridCols);
        }
    }

    /**
     * Each call starts a new thread that runs the action through LoadingTask with the given
     * handler.
     */
    public static void startLoading(final LifecycleActivity act, Runnable action, TimingHandler handler) {
        new Thread(new LoadingTask(act, action, handler)).start();
    }

    /**
     * Overlay animation is switched off while saving and back on when saving is cleared.
     */
    private void setSaving(boolean saving) {
        this.saving = saving;
        for (CropOverlay crop : cropView.items) {
            crop.setAnimating(!saving);
        }
    }

    /**
     * In grid mode the tiles are written on the loading thread. Tile size uses integer division,
     * so a 1000 by 800 crop in a 3 by 3 grid gives 333 by 266 tiles and the leftover right and
     * bottom pixels are dropped. Each tile is named from the base name followed by its row and
     * column index, e.g. row 1, column 2 gives base + "12". Otherwise the result intent is built,
     * MainActivity is opened for ClipData input, and the activity finishes.
     */
    private void saveResult(final RotatedBitmap rotated) {
        if (currentCrop == null || saving) {
            return;
        }

        setSaving(true);

        Bitmap result = safeCrop(rotated, false, currentCrop);
        // If safeCrop already finished with an error, isFinishing stops the save here.
        if (!ImageUtils.isValidBitmap(result) || isFinishing()) {
            return;
        }

        if (isChooseRequest()) {
            if (gridRows < 1 && gridCols < 1) {
                finish();
            } else {
                final Bitmap cropped = result;
                startLoading(this, new Runnable() {
                    @Override
                    public void run() {
                        String path;
                        final Uri uri = rotated.getUri();
                        if (uri == null) {
                            // Without a source URI the current time in milliseconds becomes the
                            // base file name.
                            path = String.valueOf(System.currentTimeMillis());
                        } else {
                            File f = FileUtils.getFileFromUri(CropImageActivity.this, uri);
                            path = FileUtils.getBaseName(f);
                        }

                        int width = cropped.getWidth();
                        int height = cropped.getHeight();
                        int eleW = width / gridCols;
                        int eleH = height / gridRows;

                        for (int x = 0; x < gridRows; x++) {
                            for (int y = 0; y < gridCols; y++) {
                                Bitmap element = cropSubBitmap(cropped, y * eleW, x * eleH, eleW, eleH);
                                if (element != null) {
                                    File resFile = ImageUtils.saveImage(CropImageActivity.this, uri, false, path + x + y, element);
                                    if (resFile != null) {
                                        ActivityUtils.scanFile(CropImageActivity.this, resFile);
                                        ImageUtils.recycleBitmapArray(new Bitmap[]{element});
                                    }
                                }
                            }
                        }
                        finishWithCount(gridCols * gridRows);
                    }

                    // Returns null when the area falls outside the bitmap; if createBitmap rejects
                    // it, width and height are both reduced by 1 and the call is retried until it
                    // succeeds or the size drops below 1.
                    private Bitmap cropSubBitmap(Bitmap cropped, int x, int y, int subWidth, int subHeight) {
                        if (subWidth < 1 || subHeight < 1 || x < 0 || y < 0
                                || x + subWidth > cropped.getWidth() || y + subHeight > cropped.getHeight()) {
                            return null;
                        }
                        Bitmap bitmap;
                        try {
                            bitmap = Bitmap.createBitmap(cropped, x, y, subWidth, subHeight);
                        } catch (IllegalArgumentException e) {
                            bitmap = cropSubBitmap(cropped, x, y, subWidth - 1, subHeight - 1);
                        }
                        return bitmap;
                    }

                    // Reports how many tiles were attempted and the app directory they were saved
                    // to, then finishes.
                    private void finishWithCount(int count) {
                        Intent result = new Intent()
                                .putExtra("crop_count", count)
                                .putExtra("crop_saving_path",
                                        FilePaths.getFuiDir(FuiApplication.getInstance()).toString());

                        setResult(RESULT_OK, result);
                        finish();
                    }
                }, getUiHandler());
            }
        } else {
            Intent saved = buildResultIntent(result, rotated.getUri());

            if (!directPick) {
                openMainActivity(saved);
            }

            finish();
        }
    }

    /**
     * The source bitmap is the fallback result. With trackError false, an invalid bitmap,
     * OutOfMemoryError or IllegalArgumentException sets the error result and finishes; with true
     * those failures just return the fallback. Any other Throwable is swallowed the same way.
     */
    private Bitmap safeCrop(RotatedBitmap rotated, boolean trackError, CropOverlay currentCrop) {
        Bitmap croppedBitmap = rotated.getBitmap();
        try {
            try {
                if (ImageUtils.isValidBitmap(rotated.getBitmap())) {
                    croppedBitmap = cropSource(rotated, currentCrop);
                } else if (!trackError) {
                    Exception error = new Exception("Invalid bitmap");
                    finishWithError(error);
                }
            } catch (OutOfMemoryError e) {
                if (!trackError) {
                    finishWithError(e);
                }
            } catch (IllegalArgumentException e) {
                if (!trackError) {
                    finishWithError(e);
                }
            }
        } catch (Throwable throwable) {
            // 其他异常忽略，返回原图
        }

        return croppedBitmap;
    }

    private void finishWithError(Throwable err) {
        setErrorResult(err);
        finish();
    }

    private boolean isInvalidRect(RectF rect) {
        return rect == null
                || rect.left < 0
                || rect.top < 0
                || rect.height() < 1
                || rect.width() < 1;
    }

    /**
     * A missing or too-small crop rect returns a full copy of the rotated source. Rotated images
     * map the rect back into unrotated bitmap space. Unrotated images are cut by shape: ovals for
     * 1 and 2, a point polygon for 3, the overlay path for 5, the arc path for 4 and a rectangle
     * for 0 and 6; any other code returns the source.
     */
    private Bitmap cropSource(RotatedBitmap rotated, CropOverlay currentCrop) {
        Bitmap source = rotated.getBitmap();

        if (!ImageUtils.isValidBitmap(source)) {
            return source;
        }

        RectF cropRectF = currentCrop.getCropRectF();
        if (isInvalidRect(cropRectF)) {
            return copyRotated(rotated);
        }

        Bitmap croppedBitmap;

        int degrees = rotated.getRotation();
        if (degrees % 360 != 0) {//图片存在旋转角度
            Matrix matrix = new Matrix();
            matrix.setRotate(-degrees);

            //实际Rect
            RectF imageRect = new RectF();
            // Rotating by -degrees about the origin pushes the rect to negative coordinates. For
            // example, at 90 degrees (100, 200, 300, 400) becomes (200, -300, 400, -100); the
            // offset below adds the bitmap height 800 to give (200, 500, 400, 700).
            matrix.mapRect(imageRect, new RectF(cropRectF));
            float left = imageRect.left < 0 ? source.getWidth() : 0;
            float top = imageRect.top < 0 ? source.getHeight() : 0;
            imageRect.offset(left, top);

            // This RectF holds left, top, width and height rather than four edges.
            RectF bounds = new RectF(imageRect.left, imageRect.top, imageRect.width(), imageRect.height());

            matrix.setRotate(degrees);

            if (currentCrop.getShape() != 3) {
                croppedBitmap = BitmapUtils.cropWithMatrix(source, bounds, matrix);
            } else {
                croppedBitmap = source;
            }

            if (currentCrop.getShape() == 1 || currentCrop.getShape() == 2) {
                // The oval is cut from the already rotated crop, so no rect is passed.
                croppedBitmap = BitmapUtils.cropOval(croppedBitmap, (RectF) null);
            }
        } else if (currentCrop.getShape() == 1 || currentCrop.getShape() == 2) {
            croppedBitmap = BitmapUtils.cropOval(source, cropRectF);
        } else if (currentCrop.getShape() == 3) {
            croppedBitmap = BitmapUtils.cropToPoints(source, currentCrop.getPointsInImageSpace());
        } else if (currentCrop.getShape() == 5) {
            croppedBitmap = BitmapUtils.clipToPath(source, currentCrop.getCropPath(), currentCrop.getImageMatrix(), 0);
        } else if (currentCrop.getShape() == 4) {
            croppedBitmap = BitmapUtils.clipToPath(source, currentCrop.appendArcPath(null), currentCrop.getImageMatrix(), currentCrop.getArcOffsetY());
        } else if (currentCrop.getShape() == 0 || currentCrop.getShape() == 6) {
            // The rect is rounded and clamped to the bitmap: left -0.3 rounds to 0, and a width of
            // 1000.6 on a 1000-pixel bitmap becomes min(1001, 1000) = 1000.
            int x = Math.max(0, Math.round(cropRectF.left));
            int y = Math.max(0, Math.round(cropRectF.top));
            int width = Math.min(Math.round(cropRectF.width()), source.getWidth() - x);
            int height = Math.min(Math.round(cropRectF.height()), source.getHeight() - y);

            croppedBitmap = Bitmap.createBitmap(source, x, y, width, height);
            // createBitmap can hand back the source itself when the area covers the whole bitmap;
            // a copy is made then so the result is a separate bitmap from the source.
            if (source == croppedBitmap) {
                croppedBitmap = copyRotated(rotated);
            }
        } else {
            croppedBitmap = source;
        }

        return croppedBitmap;
    }

    /**
     * Copies and rotates the source bitmap
     *
     * @return the copied bitmap
     */
    private Bitmap copyRotated(RotatedBitmap rotated) {
        Bitmap source = rotated.getBitmap();
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }

        int degrees = rotated.getRotation();

        Bitmap result;
        if (degrees % 360 == 0) {
            result = source.copy(config, true);
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate(-degrees);
            result = Bitmap.createBitmap(source.getHeight(), source.getWidth(), config);
            Canvas canvas = new Canvas(result);
            FrameRenderer.drawBitmapMatrixDefault(canvas, source, matrix);
        }
        return result;
    }

    /**
     * The view's image is cleared first, then the bitmap is recycled.
     */
    private void releaseSource(RotatedBitmap src) {
        cropView.clearImage();

        if (src != null) {
            src.recycle();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared before releasing, so refreshPalette calls from here on pass a null callback.
        saveCallback = null;
        releaseSource(source);
        releaseCropItems();
    }

    /**
     * Overlays release their own bitmaps; the local copy lets the null check and the loop use the
     * same view reference.
     */
    private void releaseCropItems() {
        CropImageView cropView = this.cropView;
        if (cropView == null) {
            return;
        }

        for (CropOverlay cropOverlay : cropView.items) {
            if (cropOverlay != null) {
                cropOverlay.releaseBitmaps();
            }
        }
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Forwards the through_* extras and batch images, and packs the palette, shape, shape helper
     * and normalised points into a ShapeBundle. The bitmap is written according to saving_file: 3
     * profile, 1 JPEG, 7 poster cache, 6 poster scaled to the Size in through_crop_param, 5
     * saveQrToCache, 4 saveThumbnailToCache, 2 bmp; otherwise it is passed in the static
     * CropBuilder.lastBitmap. The saved path goes in crop_image_saving_path_key.
     */
    private Intent buildResultIntent(Bitmap croppedBitmap, Uri originUri) {
        Intent intent = getIntent();
        Serializable cropParam = intent.getSerializableExtra("through_crop_param");
        Serializable mediaParam = intent.getSerializableExtra("through_media_param");
        ArrayList<SelectedImage> images = FrameBatchHelper.getBatchImages(intent);
        Intent saved = new Intent();
        FrameBatchHelper.setBatchImages(saved, images);
        saved.putExtra("through_crop_param", cropParam)
                .putExtra("through_media_param", mediaParam)
                //原始路径
                .putExtra("crop_image_original_uri", originUri)
                .putExtra("crop_image_bundle", new ShapeBundle(cachedResult, currentCrop.getShape(), currentCrop.getShapeHelper(),
                        ImageUtils.normalizePoints(currentCrop.getPointsInImageSpace())));

        if (isProfileSaving()) {
            String path = ProfileEditActivity.saveBitmapToFile(this, croppedBitmap);
            saved.putExtra("crop_image_saving_path_key", path);
        } else if (isPickerSaving()) {
            String path = PhotoItem.saveBitmapAsJpeg(this, croppedBitmap);
            saved.putExtra("crop_image_saving_path_key", path);
        } else if (isPosterSaving()) {
            String path = PosterHelper.saveBitmapToCache(this, croppedBitmap);
            saved.putExtra("crop_image_saving_path_key", path);
        } else if (isPosterParamSaving()) {
            Serializable param = getIntent().getSerializableExtra("through_crop_param");
            String path = PosterHelper.saveScaledPoster(this, croppedBitmap, (Size) param);
            saved.putExtra("crop_image_saving_path_key", path);
        } else if (isStampSaving()) {
            String path = QrCodeGenerator.saveQrToCache(this, croppedBitmap);
            saved.putExtra("crop_image_saving_path_key", path);
        } else if (isQrSaving()) {
            String path = QrCodeGenerator.saveThumbnailToCache(this, croppedBitmap);
            saved.putExtra("crop_image_saving_path_key", path);
        } else if (isBmpSaving()) {
            String path = PickerCache.getInstance().saveBitmap(this, croppedBitmap, "bmp");
            saved.putExtra("crop_image_saving_path_key", path);
        } else {
            CropBuilder.lastBitmap = croppedBitmap;
        }

        // Cleared after it has been put into the bundle, so a later result does not carry this
        // palette.
        cachedResult = null;
        setResult(RESULT_OK, saved);

        return saved;
    }

    /**
     * Each saving target is one value of the int extra saving_file, checked with hasExtra first so
     * a missing extra never matches; this one is value 3.
     */
    private boolean isProfileSaving() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra("saving_file")
                    && i.getIntExtra("saving_file", -1) == 3;
        }
    }

    /**
     * saving_file value 1.
     */
    private boolean isPickerSaving() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra("saving_file")
                    && i.getIntExtra("saving_file", -1) == 1;
        }
    }

    /**
     * saving_file value 2.
     */
    private boolean isBmpSaving() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra("saving_file")
                    && i.getIntExtra("saving_file", -1) == 2;
        }
    }

    /**
     * saving_file value 4.
     */
    private boolean isQrSaving() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra("saving_file")
                    && i.getIntExtra("saving_file", -1) == 4;
        }
    }

    /**
     * saving_file value 5.
     */
    private boolean isStampSaving() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra("saving_file")
                    && i.getIntExtra("saving_file", -1) == 5;
        }
    }

    /**
     * saving_file value 6.
     */
    private boolean isPosterParamSaving() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra("saving_file")
                    && i.getIntExtra("saving_file", -1) == 6;
        }
    }

    /**
     * saving_file value 7.
     */
    private boolean isPosterSaving() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra("saving_file")
                    && i.getIntExtra("saving_file", -1) == 7;
        }
    }

    /**
     * Errors are reported with result code 404 and the Throwable in the "error" extra; finish is
     * left to the caller.
     */
    private void setErrorResult(Throwable err) {
        Intent ret = new Intent().putExtra("error", err);
        setResult(404, ret);
    }

    /**
     * The int fields are compared as floats, so any nonzero pair, negative values included, counts
     * as a fixed ratio.
     */
    private boolean hasAspectRatio() {
        return !MathUtils.approximatelyEqual(aspectX, 0.0F) && !MathUtils.approximatelyEqual(aspectY, 0.0F);
    }

    @Override
    public void onBackPressed() {
        super.handleBack(false);
    }

    @Override
    protected boolean onHomeAction(View v) {
        finish();
        return true;
    }

    @Override
    protected boolean isMoreHidden() {
        // The adjust action is shown only when ARDetection.load() returns true.
        return !ARDetection.load();
    }

    /**
     * The source and the overlay's cached bitmap are handed over through static fields of
     * AdjustImageActivity. Android does not allow FLAG_ACTIVITY_FORWARD_RESULT together with a
     * result request, so that case starts the activity directly and onResume applies the result on
     * return; otherwise request 13000 brings it back through onActivityResult.
     */
    @Override
    protected boolean onMoreAction(View v) {
        EventTracker.trackClick(this, ButtonType.Adjust);


        if (pendingIntent == null) return false;
        if (source == null) return false;

        AdjustImageActivity.params = source;
        AdjustImageActivity.sourceBitmap = cropView.items.get(0).getCachedBitmap();
        pendingIntent.setClass(this, AdjustImageActivity.class);

        if ((pendingIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            startActivity(pendingIntent);
            returnedFromAdjust = true;
            return true;
        }
        startActivityForResult(pendingIntent, 13000);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before applying so the result is taken only once.
        if (returnedFromAdjust) {
            returnedFromAdjust = false;
            applyAdjustResult();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Cancelled or failed results are ignored. The listed request codes carry a newly picked
        // image in the result intent and replace the current one, and 13000 applies the adjusted
        // bitmap.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 5000:
            case 5110:
            case 5400:
            case 5500:
            case 6100:
            case 6110:
            case 6160:
            case 5310:
            case 6000:
            case 6200:
            case 5100:
                handleNewIntent(result);
                break;
            case 13000:
                applyAdjustResult();
                break;
        }
    }

    /**
     * Reads the static AdjustImageActivity.resultBitmap. Shape 0 is selected first if it is not
     * already. With no aspect set, fixedRatio 1 makes the new frame cover the whole image. The new
     * bitmap keeps the old URI, and the existing overlay's blur is prepared again after loading.
     */
    private void applyAdjustResult() {
        if (ImageUtils.isValidBitmap(AdjustImageActivity.resultBitmap)) {
            View btn = shapeBarView.getMenuWrapper().getChildAt(0);
            if (!btn.isSelected()) {
                selectShape(0);
            }
            if (aspectX <= 0 || aspectY <= 0) {//裁剪框铺满图片
                fixedRatio = 1.0F;
            }
            setSource(new RotatedBitmap(AdjustImageActivity.resultBitmap, source.getUri()));
            if (!AppUtils.isEmpty(cropView.items)) {
                cropView.items.get(0).prepareBlur();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSearchRequested() {
        // Returning false starts no search UI for this screen.
        return false;
    }

    @Override
    protected int getMoreIconResId() {
        return R.drawable.ic_v_polygon;
    }

}
