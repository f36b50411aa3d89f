/*
 * Lets the user pick a poster template from a horizontal preview strip, edit its texts, images and
 * colors, and then share it or store it as a saved poster. onCreate fills the strip with the
 * built-in templates, loads stored posters on an IO thread and applies the template with id 30471.
 * applyEntity inflates the chosen layout into root and caches the outgoing poster's texts and
 * image paths in paramCache, keyed by getPosterId. Text slots are edited through one shared edit
 * box whose watcher mirrors typing into the tapped view, and picked images arrive through
 * onActivityResult request codes, several of which chain into a crop step. bgColor, textColor,
 * avatarPath and imagePath carry across template switches, and finish stores the two paths so that
 * the next onCreate restores them.
 */
package com.privetra.fui.poster;

import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.privetra.account.AccountManager;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.graphics.Size;
import com.privetra.common.palette.PaletteUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.palette.SwatchCallback;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AnimUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.bz.poster.entity.Entity;
import com.privetra.fui.bz.poster.entity.Param;
import com.privetra.fui.bz.poster.entity.SavingPoster;
import com.privetra.fui.bz.poster.widget.HInput;
import com.privetra.fui.bz.poster.widget.VInput;
import com.privetra.fui.bz.stamp.StampEditActivity;
import com.privetra.fui.bz.stamp.qr.QRCodeActivity;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.utils.ImageExporter;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.listener.More1ClickListener;
import com.privetra.picasso.Callback;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.input.MaxCharEdit;
import com.privetra.w.round.RoundImage;

import java.util.List;

/**
 * The activity is its own click listener for the poster's views, its own text provider for the
 * shared watcher, and its own callback target for preview taps, the More1 toolbar action and image
 * export.
 */
public class PosterActivity extends DefaultAnimCompatActivity
    implements View.OnClickListener, TextSyncWatcher.TextProvider, PosterPreviewAdapter.PreviewListener,
    More1ClickListener, ImageExporter.SaveCallback {

    @BindView(R.id.root) ViewGroup root;
    @BindView(R.id.preview) RecyclerView previewList;
    @BindView(R.id.text_colors) RecyclerView textColors;
    @BindView(R.id.bg_colors) RecyclerView bgColors;
    @BindView(R.id.setting) RoundImage setting;
    @BindView(R.id.tools) ViewGroup tools;
    @BindView(R.id.input_root) View inputRoot;
    @BindView(R.id.edit) MaxCharEdit edit;
    @BindView(R.id.animation) LottieAnimationView animationView;
    /**
     * Created in onCreate, so every method other than the static starters runs after it is set.
     */
    @Nullable private PosterPreviewAdapter previewAdapter;
    /**
     * Both paths survive template switches because applyEntity reloads them into each new layout,
     * and finish persists them through PosterStorage.save.
     */
    @Nullable private String avatarPath, imagePath;
    /**
     * Comes from the "key_image" extra at start and is replaced after a crop result, which deletes
     * the previous file; finish deletes whatever file it holds last.
     */
    @Nullable private String mainImagePath;

    /**
     * These five slots are the editable texts; the same list drives applyTextColor and the click
     * listeners set in applyEntity, and onClick routes each of them to openTextInput.
     */
    private final Integer[] textViewIds = new Integer[] {//
        R.id.brand, //
        R.id.brand_des, //
        R.id.title,//
        R.id.describe, //
        R.id.describe_summary};//
    /**
     * Built with this activity as its TextProvider, so the text it reads comes from getText, which
     * returns the shared edit box contents.
     */
    private final TextSyncWatcher textWatcher = new TextSyncWatcher(this);
    private final com.privetra.share.ShowcaseController shareHelper = new com.privetra.share.ShowcaseController(false, 2, 4);

    /**
     * The Current selected template Id
     *
     * @see Entity#id
     */
    private int selectedId;
    /**
     * Counts how often the change hint toast has been shown; onWelcomeDone stops showing it once
     * the count reaches 3.
     */
    private int changeHintCount;
    /**
     * A cache container to hold values of per-template
     */
    @NonNull private final SparseArray<Param> paramCache = new SparseArray<>();
    /**
     * Transparent means no background has been chosen yet, which is the one case where
     * mainImageCallback derives colors from the loaded main image.
     */
    private int bgColor = Color.TRANSPARENT;
    private int textColor = 0xFF444444;
    /**
     * Runs after the main image loads. Skipping when bgColor is already set keeps a color the user
     * picked, while a new crop resets bgColor to transparent so the palette runs again.
     */
    private final Callback.EmptyCallback mainImageCallback = new Callback.EmptyCallback() {
        @Override
        public void onSuccess() {
            if (bgColor != Color.TRANSPARENT) {
                return;
            }
            PaletteUtils.generate(PosterActivity.this.getBitmap(R.id.main_image), false, new SwatchCallback() {
                @Override
                public void onBitmapColorGenerated(@Nullable Swatch swatch) {
                    if (swatch == null || !swatch.isValid()) {
                        return;
                    }
                    // The swatch title color becomes the background, and the text color is its
                    // inverse turned to grayscale, so the text contrasts with the background it
                    // sits on.
                    int titleColor = ColorUtils.adjustHsv(swatch.getTitleColor(), 0.8f);
                    applyTextColor(ColorUtils.toGrayscale(ColorUtils.invertColor(titleColor)));
                    setBgColor(titleColor);
                }
            });
        }
    };

    /**
     * Passes no size, so the crop screen is not told a target size.
     */
    public static void startWithCrop(@Nullable final Activity context, Uri uri, int requestCode) {
        startCrop(context, uri, requestCode, null);
    }

    private static void startCrop(@Nullable final Activity context, Uri uri, int requestCode,
                                  @Nullable Size size) {
        CropBuilder.startCropResult(context, uri, requestCode, size);
    }

    /**
     * The path travels in the "key_image" extra, which onCreate reads into mainImagePath; an
     * invalid context starts nothing.
     */
    public static void startWithImage(Activity context, @NonNull String path) {
        if (!ActivityUtils.isValid(context)) {
            return;
        }
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("key_image", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.p_t_poster);
        setContentView(R.layout.activity_poster);
        mainImagePath = getIntent().getStringExtra("key_image");

        previewAdapter = new PosterPreviewAdapter(this);
        previewList.setAdapter(previewAdapter);
        previewList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        previewList.setHasFixedSize(true);

        List<Entity> entities = PosterHelper.loadEntityList();
        previewAdapter.setEntities(entities);
        // loadSavedPosters is marked @WorkerThread. Its list is handed to showSavedPosters, which
        // prepends the stored posters to the defaults set above.
        Observable.fromCallable(PosterActivity::loadSavedPosters)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((Consumer<List>) this::showSavedPosters, (Consumer<Throwable>) (throwable) ->
                Logger.warn(PosterHelper.TAG, throwable, "Failed to load saved posters"));
        // The initial selection is the template with id 30471, the same id that isDesignerTemplate
        // checks.
        Entity entity = previewAdapter.getEntity(30471);

        // Paths must be restored before applyEntity, which loads avatarPath and imagePath into the
        // new poster. The assignment inside the condition always takes paths[0]. An empty saved
        // avatar falls back to the account avatar URL.
        String[] paths = PosterStorage.load();
        if (paths != null) {
            if (paths.length > 0 && TextUtils.isEmpty(avatarPath = paths[0])) {
                avatarPath = AccountManager.getInstance().getAvatarUrl();
            }
            if (paths.length > 1) {
                imagePath = paths[1];
            }
        }
        applyEntity(entity);
        // Lottie visibility tracks the selected template id; onWelcomeDone refreshes it on every
        // later switch.
        PosterHelper.updateLottieVisibility(animationView, entity.id);
        animationView.setOnClickListener(this::playLottie);
        // Color grid taps go to applyColor, where the boolean chooses background (true) or text
        // (false).
        PosterHelper.bindColorGrids(bgColors, textColors, this::applyColor);
        PosterHelper.attachScrollListener(previewList);
    }

    @WorkerThread
    private static List loadSavedPosters() {
        return PosterStorage.loadList();
    }

    /**
     * prependPosters returns the position to scroll to; zero or a negative value means there is
     * nothing to scroll to and the strip stays where it is.
     */
    private void showSavedPosters(List posters) {
        int index = previewAdapter.prependPosters(posters);
        if (index <= 0) {
            return;
        }
        previewList.smoothScrollToPosition(index);
    }

    private void playLottie(View view) {
        PosterHelper.playLottieIfVisible(animationView);
    }

    private void applyColor(boolean parent, int color) {
        if (parent) {
            setBgColor(color);
        } else {
            applyTextColor(color);
        }
    }

    /**
     * Returning false leaves the click for the caller to handle after this activity has finished.
     */
    @Override
    protected boolean onHomeAction(View view) {
        finish();
        //don't consume click event
        return false;
    }

    /**
     * The template with id 30471 is captured from its inner root with rounded corners of 15 over
     * the current background color, and every other template is shared through the Lottie view;
     * both paths then report the current texts and image paths.
     */
    @Override
    protected boolean onMoreAction(View view) {
        EventTracker.track(this, ButtonType.PoSave);
        if (isDesignerTemplate()) {
            Bitmap backgroundBitmap = PosterHelper.captureLuckyRoot(this, 15.0F, bgColor);
            PosterHelper.shareBitmapPoster(this, this, shareHelper, backgroundBitmap,
                (ViewGroup) findViewById(R.id.poster_main));
        } else {
            PosterHelper.shareLottiePoster(this, this, shareHelper, animationView,
                (ViewGroup) findViewById(R.id.poster_main));
        }
        PosterHelper.reportParam(buildParam());
        return false;
    }

    /**
     * Because applyEntity updates selectedId before it builds views, this reflects the template
     * being shown as soon as a switch starts.
     */
    private boolean isDesignerTemplate() {
        return selectedId == 30471;
    }

    @Override
    public void onLongPress(Entity entity) {
        PosterHelper.deleteSavedPoster(previewAdapter, entity);
    }

    /**
     * Trigger show welcome page for a specific type of the template
     */
    @Override
    public void onEntityClick(Entity entity) {
        if (entity == null) {
            return;
        }
        if (entity.isSelected) {
            return; //skip selecting a selected entity
        }
        int id = entity.id;
        // The switch happens only after the welcome flow calls back, so a tap that never completes
        // the flow leaves the current poster in place.
        WelcomeFlow.showTemplateWelcome(this, id, (skipDiscorver, skipCalc) -> {
            onWelcomeDone(id, entity, skipDiscorver, skipCalc);
        });
    }

    /**
     * The two boolean flags from the welcome flow take no part in the switch. With changeHintCount
     * starting at 0, the hint shows on the first three switches (count 0, 1, 2) and then stops.
     */
    private void onWelcomeDone(int id, Entity entity, boolean result, boolean aBoolean) {
        PosterHelper.updateLottieVisibility(animationView, id);
        showEntity(entity);
        if (changeHintCount >= 3) {
            return;
        }
        ++changeHintCount;
        ToastUtils.showShortRes(R.string.poster_txt_change_hint);
    }

    /**
     * The cached Param for this poster is written back over the texts of the fresh layout; on a
     * first visit the cache holds nothing and fillParams returns without touching the layout.
     */
    private void showEntity(Entity entity) {
        applyEntity(entity);
        fillParams(paramCache.get(getPosterId(entity)));
    }

    /**
     * Reads the current texts and image URI paths out of the live poster views, so it has to run
     * before the old view is removed.
     */
    @CheckResult
    @NonNull
    private Param buildParam() {
        Param param = new Param(selectedId);
        fillTexts(param);
        fillAvatarImages(param);
        return param;
    }

    private void applyEntity(Entity entity) {
        previewAdapter.selectEntity(previewList, entity);

        // A layout value of 404 is treated as having no layout: nothing is inflated and the entity
        // goes down the long-press deletion path.
        int resId = PosterRegistry.getInstance().getLayoutRes(entity.id);
        if (resId == 404) {
            onLongPress(entity);
            return;
        }

        // selectedId changes before the views are built, so isDesignerTemplate already reflects
        // the new entity in applyTextColor and showLuckyHint below.
        selectedId = entity.id;
        //save current poster state
        View oldView = findViewById(R.id.poster_main);
        if (oldView != null && oldView.isAttachedToWindow()) {
            // The tag holds the getPosterId value set when this view was inflated, so the cache
            // entry matches the key showEntity looks up later.
            Integer uid = (Integer) oldView.getTag(R.id.poster_uid);
            paramCache.put(uid, buildParam());
            root.removeView(oldView);
        }
        //load new poster
        View newPosterView = UiHelper.inflater.inflate(resId, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.preview);
        newPosterView.setId(R.id.poster_main);
        newPosterView.setTag(R.id.poster_uid, getPosterId(entity));
        // Index 0 puts the poster behind root's other children, such as the tools and input
        // panels.
        root.addView(newPosterView, 0, layoutParams);
        //setup poster views' content
        newPosterView.setBackgroundColor(bgColor);
        applyTextColor(textColor);
        loadImage(R.id.avatar, avatarPath, new Callback.EmptyCallback());
        loadImage(R.id.image, imagePath, new Callback.EmptyCallback());
        // Only the main image carries the palette callback; avatar and image loads use empty
        // callbacks.
        loadImage(R.id.main_image, mainImagePath, this.mainImageCallback);
        ViewUtil.setClickListeners(this, this, textViewIds, //
            R.id.avatar, R.id.image, R.id.lucky_switch);
        showLuckyHint(entity);
    }

    /**
     * Rounds the inner lucky root and shows a long toast, but only for the template with id 30471
     * and only when its layout contains that view.
     */
    private void showLuckyHint(Entity entity) {
        View luckyRoot = findViewById(R.id.lucky_root_inner);
        if (luckyRoot == null || !isDesignerTemplate()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtil.setRoundCorners(luckyRoot, 15.0F);
        }
        ToastUtils.showLongText("一直点\"開\"\n切换偶像天团");
    }

    /**
     * Saved posters are keyed by their cid and templates by their id, so a saved poster built on a
     * template caches its texts apart from that template.
     */
    private int getPosterId(Entity entity) {
        if (entity instanceof SavingPoster) {
            return ((SavingPoster) entity).cid;
        }
        return entity.id;
    }

    /**
     * The field changes only when the color is actually applied, so a pick made on the designer
     * template, or with no poster view present, is neither stored nor shown.
     */
    private void setBgColor(int bgColor) {
        if (isDesignerTemplate()) {
            return;
        }
        View poster_main = findViewById(R.id.poster_main);
        if (poster_main == null) {
            return;
        }
        this.bgColor = bgColor;
        poster_main.setBackgroundColor(bgColor);
    }

    /**
     * Unlike setBgColor, the field is stored even when none of the five views exist in the current
     * layout. Only HInput and VInput views are recolored; other view types are skipped.
     */
    private void applyTextColor(int textColor) {
        if (isDesignerTemplate()) {
            return;//Not apply text-color to template
        }
        this.textColor = textColor;
        for (Integer textViewId : textViewIds) {
            View view = findViewById(textViewId);
            if (view == null) {
                continue;
            }
            if (view instanceof HInput) {
                ((HInput) view).setTextColor(textColor);
            } else if (view instanceof VInput) {
                ((VInput) view).setTextColor(textColor);
            }
        }
    }

    /**
     * A null value keeps whatever text the layout already shows, which is how fillParams leaves
     * slots untouched when the cached Param has no value for them.
     */
    private void setTextValue(int id, String value) {
        if (value == null) {
            return;
        }
        View view = this.findViewById(id);
        if (view == null) {
            return;
        }
        if (view instanceof HInput) {
            ((HInput) view).setText(value);
        } else if (view instanceof VInput) {
            ((VInput) view).setText(value);
        }
    }

    /**
     * A null param means this poster has no cached state, so the freshly inflated texts stay as
     * they are.
     */
    private void fillParams(Param param) {
        if (param == null) {
            return;
        }
        setTextValue(R.id.brand, param.brand);
        setTextValue(R.id.brand_des, param.brandDes);
        setTextValue(R.id.title, param.title);
        setTextValue(R.id.describe, param.describe);
        setTextValue(R.id.describe_summary, param.describeSummary);
    }

    private void loadImage(int id, String path, Callback callback) {
        View view = findViewById(id);
        PosterHelper.loadPosterImageWithCallback(view, path, callback);
    }

    private Bitmap getBitmap(int id) {
        View view = findViewById(id);
        return PosterHelper.getDrawableBitmap(view);
    }

    private String readText(int id) {
        View view = this.findViewById(id);
        return PosterHelper.getInputText(view);
    }

    /**
     * Saved posters are prepended to the strip, so position 0 is where they start; without any
     * saved poster a hint toast is shown instead.
     */
    @OnClick
    public void me(View view) {
        if (dismissInputOrTools()) {
            return;
        }
        if (previewAdapter.hasSavedPosters()) {
            scrollTo(0);
        } else {
            ToastUtils.showLongRes(R.string.no_template_hint);
        }
    }

    @OnClick
    public void child(View view) {
        if (dismissInputOrTools()) {
            return;
        }
        // indexOfId may return a negative value when the id is not in the strip, and scrollTo
        // ignores that.
        scrollTo(previewAdapter.indexOfId(30423));
    }

    @OnClick
    public void designer(View view) {
        if (dismissInputOrTools()) {
            return;
        }
        scrollTo(previewAdapter.indexOfId(30471));
    }

    @OnClick
    public void setting(View view) {
        AnimUtils.toggle(tools);
    }

    @OnClick
    public void root(View view) {
        dismissInputOrTools();
    }

    /**
     * A negative index, meaning not found, leaves the strip where it is.
     */
    private void scrollTo(int index) {
        if (index < 0) {
            return;
        }
        previewList.smoothScrollToPosition(index);
    }

    /**
     * Each step runs every time: resetEdit is called before the OR so it cannot be skipped, the
     * keyboard is always hidden, and the result is true if the share panel, the input or the tools
     * panel had been open.
     */
    private boolean dismissInputOrTools() {
        boolean fromBackPress = shareHelper.hide();
        fromBackPress = this.resetEdit() || fromBackPress;

        if (tools.getVisibility() == View.VISIBLE) {
            AnimUtils.hide(tools);
            fromBackPress = true;
        }
        hideKeyboard();
        return fromBackPress;
    }

    private void hideKeyboard() {
        AppUtils.hideKeyboard(this, getCurrentFocus());
    }

    /**
     * Exit confirmation is asked only when there was nothing open to dismiss, so one back press
     * closes one layer first.
     */
    @Override
    public void onBackPressed() {
        if (!dismissInputOrTools()) {
            confirmExit();
        }
    }

    @Override
    public void showGallery() {
        // The extra asks the gallery to restore the last image; a null intent means there is no
        // gallery to open.
        Intent intent = GalleryActivity.createIntent((Context) this, "");
        if (intent == null) {
            return;
        }
        intent.putExtra("gallery_recovery_last_image", true);
        startActivity(intent);
    }

    /**
     * The copy and the avatar and image bitmaps are taken on the main thread, before the save
     * moves to the IO thread.
     */
    @Override
    public void onPosterSaving(final Bitmap bitmap) {
        final Bitmap targetBitmap = BitmapUtils.copyBitmap(bitmap);
        final SavingPoster poster = new SavingPoster(selectedId);
        fillTexts(poster);
        final Bitmap avatarBitmap = getBitmap(R.id.avatar);
        final Bitmap imageBitmap = getBitmap(R.id.image);
        Observable.fromCallable(() ->
            this.savePoster(poster, avatarBitmap, imageBitmap, targetBitmap))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((Consumer<PosterActivity>) (saved) -> {
                onPosterSaved(poster, saved);
            }, (Consumer<Throwable>) PosterActivity::showSaveError);
    }

    /**
     * The class lock makes reading the highest cid and adding the new poster one step, so two
     * saves running together cannot get the same cid. With nothing stored, getMaxCid returns
     * 110825 and the new poster gets cid 110826.
     */
    @WorkerThread
    private PosterActivity savePoster(SavingPoster poster, Bitmap avatarBitmap, Bitmap imageBitmap,
                                      Bitmap targetBitmap) {
        synchronized (PosterActivity.class) {
            int cid = PosterStorage.getMaxCid() + 1;
            poster.setAvatar(PosterStorage.saveLogo(cid, avatarBitmap));
            poster.setImage(PosterStorage.saveQrcode(cid, imageBitmap));
            poster.setThumb(PosterStorage.saveThumb(cid, targetBitmap));
            poster.setCid(cid);
            Logger.debug(PosterHelper.TAG, "Saving: %s at: %s", poster, Thread.currentThread());
            PosterStorage.addPoster(poster);
        }
        // Only the copy made in onPosterSaving is recycled; the avatar and image bitmaps still
        // come from the live views.
        ImageUtils.recycleBitmapArray(new Bitmap[]{targetBitmap});
        // Returns the activity so the callable yields a non-null value, which RxJava 2 requires of
        // fromCallable.
        return this;
    }

    private void onPosterSaved(SavingPoster poster, @SuppressWarnings("UnusedParameters")
        PosterActivity posterActivity) {
        // A negative index means the adapter did not add the poster, so neither scroll nor success
        // hint follows.
        int index = previewAdapter.addPosterFirst(poster);
        if (index < 0) {
            return;
        }
        previewList.smoothScrollToPosition(index);
        PosterHelper.showErrorOrHint((Throwable) null);
    }

    /**
     * Any failure while saving is shown through PosterHelper.showErrorOrHint.
     */
    private static void showSaveError(Throwable throwable) {
        PosterHelper.showErrorOrHint(throwable);
    }

    /**
     * Stores the URI paths of the images currently shown, not the avatarPath and imagePath fields.
     */
    private void fillAvatarImages(Param param) {
        param.setAvatar(PosterHelper.getImageUriPath((ImageView) findViewById(R.id.avatar)));
        param.setImage(PosterHelper.getImageUriPath((ImageView) findViewById(R.id.image)));
    }

    private void fillTexts(Param params) {
        params.setBrand(readText(R.id.brand));
        params.setBrandDes(readText(R.id.brand_des));
        params.setTitle(readText(R.id.title));
        params.setDescribe(readText(R.id.describe));
        params.setDescribeSummary(readText(R.id.describe_summary));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DialogHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // DialogHelper receives every result, including cancelled ones, before this check.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 5000) {
            // Picking an avatar chains into a saving crop whose result returns as 5310.
            CropBuilder.startCropSaving(this, data.getData(), 5310);
        } else if (requestCode == 5310) {
            String savedPath = data.getStringExtra("crop_image_saving_path_key");
            // The old avatar file is deleted before the new path replaces it, so each replacement
            // leaves one file on disk.
            FileUtils.deletePaths(this.avatarPath);
            avatarPath = savedPath;
            loadImage(R.id.avatar, savedPath, null);
        } else if (requestCode == 16000) {
            setImagePath(data.getStringExtra("ret_image"));
        } else if (requestCode == 6160) {
            // The main image is cropped to the current on-screen size of its view.
            startCrop(this, data.getData(), requestCode, getViewSize(R.id.main_image));
        } else if (requestCode == 6161) {
            // Resetting to transparent makes mainImageCallback derive new background and text
            // colors from the new image.
            bgColor = Color.TRANSPARENT;
            final String savedPath = data.getStringExtra("crop_image_saving_path_key");
            FileUtils.deletePaths(this.mainImagePath);
            mainImagePath = savedPath;
            loadImage(R.id.main_image, savedPath, mainImageCallback);
        } else if (requestCode == 17000) {
            setImagePath(data.getStringExtra("ret_image"));
        } else if (requestCode == 6110) {
            // The image slot is cropped to the size of its view.
            CropBuilder.startCropWithParam(this, data.getData(), getViewSize(R.id.image),
                requestCode);
        } else if (requestCode == 6151) {
            setImagePath(//
                data.getStringExtra("crop_image_saving_path_key"));
        }
    }

    /**
     * Deletes the previous image file before replacing it; results 16000, 17000 and 6151 all end
     * here.
     */
    private void setImagePath(String path) {
        FileUtils.deletePaths(this.imagePath);
        imagePath = path;
        loadImage(R.id.image, path, null);
    }

    /**
     * Reads the view's laid-out size, which is 0 by 0 until layout has run.
     */
    @NonNull
    private Size getViewSize(int id) {
        View view = findViewById(id);
        return new Size(view.getWidth(), view.getHeight());
    }

    @Override
    public void onMore1Clicked(View view) {
        WelcomeFlow.startCropPickType16(this);
    }

    /**
     * Returns whether the input panel was visible before it was hidden. The watcher target is
     * cleared and the watcher removed before the text is emptied, so clearing the box does not
     * sync an empty string into the last edited view.
     */
    private boolean resetEdit() {
        boolean fromBackPress = inputRoot.getVisibility() == View.VISIBLE;
        textWatcher.setTarget(null);
        edit.removeTextChangedListener(textWatcher);
        edit.setText("");
        inputRoot.setVisibility(View.GONE);
        return fromBackPress;
    }

    /**
     * A null value from PosterHelper means the view holds no editable text, and no input opens.
     */
    private void openTextInput(View v) {
        String value = PosterHelper.getInputText(v);
        if (value == null) {
            return;
        }
        int maxLength = PosterHelper.getMaxLength(v);
        // A length of 0 or less leaves the previous limit and hint in place.
        if (maxLength > 0) {
            edit.setMaxChar(maxLength);
            edit.setHint(String.format(getString(R.string.max_length_hint), maxLength));
        }
        inputRoot.setVisibility(View.VISIBLE);
        edit.requestFocus();
        AppUtils.showKeyboard(this, edit);
        // The watcher comes off before the current value is loaded, so filling the box does not
        // write back into a view. It goes back on with v as its target only afterwards, so later
        // typing is mirrored into v.
        edit.removeTextChangedListener(textWatcher.setTarget(null));
        edit.setText(value);
        ViewUtil.setCursorAtText(edit, value);
        edit.addTextChangedListener(textWatcher.setTarget(v));
    }

    @OnClick
    public void resetInput() {
        resetEdit();
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                CropBuilder.pickFrame(this);
                break;
            case R.id.brand:
            case R.id.brand_des:
            case R.id.describe:
            case R.id.describe_summary:
            case R.id.title:
                openTextInput(v);
                break;
            case R.id.image:
                DialogHelper dialogHelper = DialogHelper.getInstance();
                dialogHelper.showAnimated(this, v, 10040);
                // The dialog's selection arrives through this listener, and onImageAction clears
                // it again.
                dialogHelper.setListener((last, id, items) -> {
                    onImageAction(dialogHelper, last, id, items);
                });
                break;
            case R.id.lucky_switch:
                // Each tap loads the next cover image into the main image and puts its title in
                // the describe slot.
                final PosterRegistry.LuckyCover cover = PosterRegistry.getInstance().nextCover();
                final View imageView = this.findViewById(R.id.main_image);
                PosterHelper.loadPosterImage(imageView, cover.url);
                setTextValue(R.id.describe, cover.title);
                break;
        }
    }

    private void onImageAction(DialogHelper dialogHelper, boolean last2, int id,
                               @Nullable String[] items) {
        // The listener is cleared first, so each image dialog delivers at most one action.
        dialogHelper.setListener((DialogHelper.DismissListener) null);
        if (AppUtils.isEmpty(items)) {
            return;
        }
        String item = items[0];
        // The choice is matched by its displayed label against string resources; only the first
        // selected item counts, and a label matching none of the three does nothing.
        if (getString(R.string.poster_image_stamp).equals(item)) {
            StampEditActivity.launchNew(this);
        } else if (getString(R.string.poster_image_qrcode).equals(item)) {
            QRCodeActivity.start(this, 16000, getViewSize(R.id.image));
        } else if (getString(R.string.poster_image_logo).equals(item)) {
            WelcomeFlow.startCropPickType13((Activity) this);
        }
    }

    /**
     * Stores the avatar and image paths that onCreate restores next time, and deletes the current
     * main image file.
     */
    @Override
    public void finish() {
        super.finish();
        PosterStorage.save(avatarPath, imagePath);
        FileUtils.deletePaths(this.mainImagePath);
        hideKeyboard();
    }

    /**
     * Supplies the edit box contents to textWatcher, which was built with this activity as its
     * provider.
     */
    @Override
    public String getText() {
        return edit.getText().toString();
    }

    @Override
    protected int getMore1IconResId() {
        return R.drawable.ic_v_rotate;
    }

    @Override
    protected boolean isMore1Hidden() {
        return false;
    }

}
