/*
 * Builds a photo-mosaic screen from the image URIs passed in the "data" extra and lets the user
 * save it. There are two layouts: wholeMode stacks the photos vertically in orderParent, and the
 * other mode lays them out as cells in voronoiView. rebuildLayout shows one container, hides the
 * other, and fills the visible one. The colour seek bar and the ruler change the border colour and
 * width. Both values are stored in the static PuzzleSettings, so they carry over to later screens.
 * The rotate action switches modes and then reshuffles. The check action captures whichever
 * container is visible and saves it.
 */
package com.privetra.fui.splash.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import com.privetra.activity.SlideAnimActivity;
import com.privetra.common.image.BitmapLoader;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.ColorSeekBar;
import com.privetra.common.widget.vorolay.VoronoiView;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.bundle.main.IndexHolder;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.bz.puzzle.RulerView;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.image.ImageSaver;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w_puzzle.PuzzleSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MosaicActivity extends SlideAnimActivity implements View.OnLongClickListener {

    @BindView(R.id.voronoi)
    VoronoiView voronoiView;
    @BindView(R.id.order)
    LinearLayout orderParent;
    @BindView(R.id.activity_mosaic_root)
    ViewGroup root;
    @BindView(R.id.color_seek)
    ColorSeekBar colorSeekBar;
    @BindView(R.id.rulerView)
    RulerView rulerView;

    private List<Uri> photos;
    /**
     * Half the shorter screen side, e.g. 1080x2340 gives 540. populateItems decodes each cell
     * image to this square size.
     */
    private final int imageSize = Math.min(DisplayUtil.screenHeight, DisplayUtil.screenWidth) / 2;
    private boolean useColor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);

        // May be null if the extra is absent. fitVoronoiHeight and rebuildLayout then
        // return early and nothing is built.
        photos = getIntent().getParcelableArrayListExtra("data");
        setTitle(R.string.puzzle_long);
        // Runs before rebuildLayout so the Voronoi container already has its final height when its
        // cells are added.
        fitVoronoiHeight();

        rebuildLayout(false);

        colorSeekBar.setOnColorChangeListener(this::onColorChanged);
        applyBorderColor(PuzzleSettings.borderColor);
        colorSeekBar.setBackgroundColor(UiHelper.getColor(R.color.puzzle_panel));

        // The ruler spans 0 to twice the base border width.
        rulerView.setMinScale(0);
        rulerView.setMaxScale(PuzzleSettings.baseBorderWidth * 2);
        // A stored width below 1 counts as unset and is replaced by the view's current width
        // before it is shown on the ruler.
        if (PuzzleSettings.borderWidth < 1) {
            PuzzleSettings.borderWidth = voronoiView.getBorderWidth();
        }
        rulerView.setValue(PuzzleSettings.borderWidth);
        rulerView.setOnChooseResultListener(new RulerView.ResultListener() {
            @Override
            public void onResult(String result) {
                // The chosen value becomes the shared width. In stacked mode the list is rebuilt
                // with reuse so that margins and widths change without reloading images.
                PuzzleSettings.borderWidth = Float.parseFloat(result);
                voronoiView.setBorderWidth(PuzzleSettings.borderWidth);
                if (wholeMode) {
                    rebuildLayout(true);
                }
            }

            @Override
            public void onChanging(String result) {
            }
        });
        EventTracker.track(this, ButtonType.PMosaic);
    }

    /**
     * Logs only the final colour of a drag. The colour is stored and applied only when a change is
     * neither from the user nor the final one.
     */
    private void onColorChanged(int id, boolean fromUser, boolean ending, int position, int colorR) {
        if (ending) {
            logMessage("c:" + colorR);
        }
        if (!fromUser && !ending) {
            PuzzleSettings.borderColor = colorR;
            applyBorderColor(colorR);
        }
    }

    /**
     * Does nothing until photos and the bound views both exist. needRebuild only affects the
     * stacked image path, where true means resize the existing children in place.
     */
    private void rebuildLayout(boolean needRebuild) {
        if (photos == null || voronoiView == null) {
            return;
        }
        updateVisibility();
        if (wholeMode) {
            // Repainted on every rebuild so the gaps between stacked items show the current border
            // colour.
            orderParent.setBackgroundColor(voronoiView.getBorderColor());
            if (useColor) {
                fillRandomColors();
            } else {
                populateImages(photos, needRebuild);
            }
        } else {
            populateItems();
        }
    }

    /**
     * Sets the height from the image bounds so the item keeps its aspect ratio before Picasso
     * loads it. For example, an image 800 wide and 600 high at width 1000 gives height 750. If
     * reading the bounds throws, the height stays WRAP_CONTENT.
     */
    private LinearLayout.LayoutParams createItemParams(Uri uri, int width, int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = margin;
        params.leftMargin = margin;
        params.topMargin = margin;
        params.width = width;
        try {
            BitmapFactory.Options options = BitmapLoader.readBounds(MosaicActivity.this, uri);
            params.height = (int) ((float) options.outHeight / options.outWidth * width);
        } catch (IOException e) {
        }
        return params;
    }

    /**
     * Clears each bitmap so the random opaque background shows instead. Every child of orderParent
     * is assumed to be an ImageView.
     */
    private void fillRandomColors() {
        for (int i = 0; i < orderParent.getChildCount(); i++) {
            ImageView view = (ImageView) orderParent.getChildAt(i);
            view.setImageBitmap(null);
            view.setBackgroundColor(ColorUtils.randomColorWithAlpha(255));
        }
    }

    /**
     * True means the stacked list is shown. Each press of the rotate action flips it.
     */
    private boolean wholeMode = true;

    private void updateVisibility() {
        orderParent.setVisibility(wholeMode ? View.VISIBLE : View.GONE);
        voronoiView.setVisibility(wholeMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Each item has a margin equal to the border on its left, right and top. The same border goes
     * on the container's bottom padding so the last item has an equal gap beneath it.
     */
    private void populateImages(List<Uri> uris, boolean reuse) {
        int border = voronoiView.hasBorder() ? (int) voronoiView.getBorderWidth() : 0;
        orderParent.setPadding(orderParent.getPaddingLeft(),
                orderParent.getPaddingTop(),
                orderParent.getPaddingRight(), border);
        // Example: a 1080-px screen with a 6-px border and a 20-px whole margin gives 1080 - 12 -
        // 40 = 1028 px per item.
        final int width = DisplayUtil.screenWidth - border * 2 - DisplayUtil.getDimen(R.dimen.mosaic_whole_margin) * 2;
        // The reuse path only recomputes margins and sizes. A child whose bitmap has not loaded
        // yet keeps its old params.
        if (reuse) {
            for (int i = 0; i < orderParent.getChildCount(); i++) {
                ImageView imageView = (ImageView) orderParent.getChildAt(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.rightMargin = border;
                layoutParams.leftMargin = border;
                layoutParams.topMargin = border;
                layoutParams.width = width;

                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        // The height keeps the loaded bitmap's aspect ratio at the new width.
                        layoutParams.height = (int) ((float) width / bitmap.getWidth() * bitmap.getHeight());
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            }
        } else {
            // A full rebuild discards every child and creates one ImageView per URI in list order.
            // This is why shuffleOrder, which reorders the list, requests this path.
            orderParent.removeAllViews();
            //populate new
            for (int i = 0; i < uris.size(); i++) {
                Uri uri = uris.get(i);
                ImageView imageView = new ImageView(this);
                orderParent.addView(imageView, createItemParams(uri, width, border));
                PicassoHolder.picasso
                        .load(uri).config(Bitmap.Config.RGB_565)
                        .fit()
                        .into(imageView);
            }
        }
    }

    /**
     * Replaces every Voronoi cell with one inflated item per photo. Each item shows either a
     * random colour block or the image decoded at imageSize square.
     */
    private void populateItems() {
        voronoiView.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        for (int i = 0; i < photos.size(); i++) {
            Uri uri = photos.get(i);
            View itemView = layoutInflater.inflate(R.layout.activity_mosaic_item, null, false);
            voronoiView.addView(itemView);
            ImageView imageView = itemView.findViewById(R.id.image);
            View color = itemView.findViewById(R.id.color);
            if (useColor) {
                imageView.setVisibility(View.GONE);
                color.setVisibility(View.VISIBLE);
                color.setBackgroundColor(ColorUtils.randomColorWithAlpha(255));
            } else {
                color.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                PicassoHolder.picasso
                        .load(uri)
                        .placeholder(R.drawable.lib_gallery_image_loading)
                        .error(R.drawable.lib_gallery_image_loading)
                        .resize(imageSize, imageSize)
                        .config(Bitmap.Config.RGB_565)
                        .into(imageView);
            }
        }
    }

    @Override
    protected boolean onHomeAction(View actionView) {
        EventTracker.track(this, ButtonType.PMBack);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean onMoreAction(View actionView) {
        EventTracker.track(this, ButtonType.PMSave);
        // Captures whichever container is currently visible, at scale 1.
        Bitmap bitmap = ViewCapture.captureScaled(wholeMode ? orderParent : voronoiView, 1.f);
        ImageSaver.saveMosaic(this,
                findViewById(R.id.activity_mosaic_root),
                Color.RED,
                bitmap,
                imageBundle -> onSaveResult(bitmap, imageBundle));
        return true;
    }

    /**
     * Returns false without further work when saving produced no bundle. On success it has the
     * media scanner index the file, recycles the captured bitmap, shows the save directory, and
     * opens the gallery flagged to show the last image.
     */
    private boolean onSaveResult(final Bitmap bitmap,
                                 final ImageBundle imageBundle) {
        if (imageBundle == null) {
            return false;
        }
        ActivityUtils.scanFile(MosaicActivity.this, imageBundle.getFile());
        ImageUtils.recycleBitmapArray(bitmap);
        ToastUtils.showShort(String.format(getString(R.string.stamp_saved_hint), " " + FilePaths.getFuiDir(this)));
        Intent intent = GalleryActivity.createIntent(this, "");
        if (intent == null) {
            return false;
        }
        intent.putExtra("gallery_recovery_last_image", true);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // The long-pressed view's tag must be an IndexHolder. Its index is used as a string
        // resource id for the toast text.
        ToastUtils.showLong(this, getString(((IndexHolder) v.getTag(R.id.main_ray_menu_tag)).getIndex()));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the Voronoi height to the larger of 160 dp per photo and the space left after the
     * status bar, the action bar and a further 100 dp. Many photos therefore make it taller than
     * the screen.
     */
    private void fitVoronoiHeight() {
        if (photos == null) {
            return;
        }
        int visible = Math.max(photos.size() * DisplayUtil.dpToPx(160),
                DisplayUtil.screenHeight -
                        DisplayUtil.getStatusBarHeight(this) -
                        getActionBarHeight() -
                        DisplayUtil.dpToPx(100));

        ViewGroup.LayoutParams layoutParams = voronoiView.getLayoutParams();
        layoutParams.height = visible;
        voronoiView.setLayoutParams(layoutParams);
    }

    private int getActionBarHeight() {
        // The result is 0 when there is no support action bar, or before it has been laid out.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            return supportActionBar.getHeight();
        }
        return 0;
    }

    private void applyBorderColor(int color) {
        // Read back from the view rather than passed straight on, so the list background matches
        // whatever colour the view kept.
        voronoiView.setBorderColor(color);
        orderParent.setBackgroundColor(voronoiView.getBorderColor());
    }

    @Override
    protected int getHomeIconResId() {
        return R.drawable.ic_v_arrow_back;
    }

    @Override
    protected int getMoreIconResId() {
        return R.drawable.ic_v_check_white;
    }

    @Override
    protected int getMore1IconResId() {
        return R.drawable.ic_v_rotate;
    }

    @Override
    protected boolean isMore1Hidden() {
        return false;
    }

    @Override
    public void onMore1Clicked(View view) {
        EventTracker.track(this, ButtonType.PMSwitch);
        // The toggle comes first, so shuffleOrder tests the new mode. Entering stacked mode
        // reorders the photos and rebuilds the list from scratch. Entering Voronoi mode resets
        // that view.
        toggleMode();
        shuffleOrder();
    }

    private void shuffleOrder() {
        if (!wholeMode) {
            voronoiView.reset();
            return;
        }
        Collections.shuffle(photos);
        rebuildLayout(false);
    }

    private void toggleMode() {
        wholeMode = !wholeMode;
        rebuildLayout(true);
    }
}
