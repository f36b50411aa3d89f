/*
 * Shows a list of image URIs in two modes: a pager for single images and a flow grid. Both are
 * driven by controllers that call back into this activity through GalleryView. onCreate builds the
 * list from intent extras, a scanned directory or saved state, picks the start index, binds both
 * controllers and then chooses a mode. A posted task then runs the shared
 * "main_gallery_transition" entry animation, or shows the action bar if that transition is not
 * found. imageUris and currentIndex are the shared state read by the title, share, EXIF and
 * template actions. finish stores the current URI as the exit path, so a later open or
 * getDefaultImage can start there.
 */
package com.privetra.fui.bz.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privetra.activity.ToolbarActivity;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.transition.Transition;
import com.privetra.common.widget.transition.TransitionCallback;
import com.privetra.common.widget.transition.TransitionHolder;
import com.privetra.common.widget.transition.TransitionManager;
import com.privetra.common.widget.transition.TransitionUtils;
import com.privetra.common.widget.transition.WarpView;
import com.privetra.fui.R;
import com.privetra.fui.browse.gallery.flow.FlowController;
import com.privetra.fui.browse.gallery.pager.PagerController;
import com.privetra.fui.bz.main.bottom.template.TemplateStore;
import com.privetra.fui.bz.social.model.StringHolder;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.share.ShareIntents;
import com.privetra.share.ShareType;
import com.privetra.track.analytics.EventTracker;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GalleryActivity extends ToolbarActivity implements GalleryView {

    /**
     * Declared final and returned as the same reference by getImageUris, so the controllers see
     * every in-place change; setImageUris and onDelete change its contents but never replace the
     * list.
     */
    private final ArrayList<String> imageUris = new ArrayList<>();
    /**
     * Bundle keys used by onSaveInstanceState and the restore branch of onCreate; pageKey holds
     * flowMode.
     */
    private final String imagesKey = "images_key";
    private final String indexKey = "index_key";
    private final String pageKey = "page_key";
    /**
     * Kept as one instance so scheduleHideBars can remove a pending copy before posting it again.
     */
    private final Runnable hideRunnable = () -> onTransitionDone();
    /**
     * True while the flow grid is shown and the pager is hidden; it drives the title prefix, the
     * home icon, menu visibility and back-key handling.
     */
    private boolean flowMode;
    /**
     * Index into imageUris, which can fall out of range (for example after a delete), so readers
     * go through isValidIndex before using it.
     */
    private int currentIndex;

    private FlowController flowController = new FlowController();
    private PagerController pagerController = new PagerController();
    /**
     * URI at currentIndex, captured when flow mode opens, or empty if the index was invalid; the
     * back key in flow mode maps it back to an index.
     */
    private String currentImageUri;
    /**
     * Read from the "key_to_flow" extra on every create, because it is not saved in the bundle;
     * when true, back skips the mode-specific handling in onKeyDown.
     */
    private boolean openedFromFlow;


    private void onTransitionDone() {
        hideActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(pageKey, flowMode);
        outState.putInt(indexKey, currentIndex);
        outState.putStringArrayList(imagesKey, imageUris);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature must be requested before setContentView; the overlay lets content draw under
        // the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_gallery_activity);

        if (savedInstanceState == null) {
            ArrayList<String> uris = getIntent().getStringArrayListExtra("gallery_image_uris");

            // With no explicit list, the "sub_path" directory is scanned, or the app directory
            // when that extra is empty.
            if (uris == null) {
                setImageUris(loadImagesFromDir(this, getIntent().getStringExtra("sub_path")));
            } else {
                setImageUris(uris);
            }

            // setImageUris leaves the index on the last item; unless the recovery extra is set, it
            // moves to the saved exit path when that path is in the list. With 10 images and the
            // path at position 3, the index becomes 3; if the path is not found, it stays at 9.
            if (!isRecoveringLastImage()) {
                findCurrentIndex();
            }

            initViews();

            openedFromFlow = getIntent().getBooleanExtra("key_to_flow", false);
            if (openedFromFlow) {
                showFlow();
            } else {
                showPager();
            }
        } else {
            // If the bundle has no list, currentIndex and flowMode keep their field defaults of 0
            // and false, so the pager is shown.
            ArrayList<String> uris = savedInstanceState.getStringArrayList(imagesKey);

            if (uris != null) {
                setImageUris(uris);

                currentIndex = savedInstanceState.getInt(indexKey);
                flowMode = savedInstanceState.getBoolean(pageKey);
            }

            initViews();

            openedFromFlow = getIntent().getBooleanExtra("key_to_flow", false);
            if (flowMode) {
                showFlow();
            } else {
                showPager();
            }
        }

        // Runs after the mode is set, because updateTitle reads flowMode for its prefix.
        setupActionBar();

        postTask(() -> startTransitionIn());
    }

    private void startTransitionIn() {
        // When opened from publish the bar is always shown; otherwise it is shown here only when
        // no transition ran, and a running transition shows it from its callback.
        boolean showBar = isFromPublish() ? true : !startTransition(this);

        if (showBar) {
            showActionBar();
        }
    }

    /**
     * Returns false when no transition is registered under the key. Otherwise it installs a hook
     * factory that builds the warp texture and a callback: a reverse end hides the bar, a reverse
     * back finishes the activity, and a forward back shows the bar after 500 ms.
     */
    private boolean startTransition(Activity activity) {
        Transition trans = TransitionManager.getInstance().
                find("main_gallery_transition");

        if (trans == null) {
            return false;
        }

        trans.getHolder().setHookFactory(findViewById(R.id.id_content), (holder) -> {
            applyTransitionTexture(activity, holder);
        });

        trans.setCallback(new TransitionCallback() {
            @Override
            public void onTransitionEnd(Transition transition, boolean reverse) {
                if (reverse) {
                    onTransitionDone();
                }
            }

            @Override
            public void onTransitionBack(boolean reverse) {
                if (reverse) {
                    finishTransition(activity);
                } else {
                    postDelayed(() -> showBars(), 500);
                }
            }

            private void showBars() {
                GalleryActivity.this.showActionBar();
            }
        });
        trans.setDuration(ScaledSizes.scaled700Second());
        trans.start();
        return true;
    }

    /**
     * Builds a WarpView whose texture is the content view captured over the "gallery_bg_color"
     * extra, gray by default; with a null holder the view is built but not attached.
     */
    private void applyTransitionTexture(Activity activity, TransitionHolder holder) {
        WarpView wv = new WarpView(activity);

        wv.setDirection(1);
        wv.setTexture(createBackground(getIntent().
                getIntExtra("gallery_bg_color", Color.GRAY)));

        if (holder != null) {
            holder.setHook(wv);
        }
    }

    private Bitmap createBackground(int color) {
        return ViewCapture.captureWithBackground(findViewById(R.id.id_content), color);
    }

    /**
     * Suppresses the activity's exit animation and removes the shared transition, so later lookups
     * by the key return null.
     */
    private void finishTransition(Activity activity) {
        finish();
        TransitionUtils.suppressAnimation(activity);
        TransitionManager.getInstance().remove("main_gallery_transition");
    }

    /**
     * Both controllers must be bound before showFlow or showPager runs, because setFlowMode calls
     * into both.
     */
    private void initViews() {
        pagerController.bind(this, this, findViewById(R.id.vp));
        flowController.bind(this, this, findViewById(R.id.flow_view_container));
    }

    /**
     * Matches by exact string; when the path is absent, currentIndex keeps its value and the
     * method returns false.
     */
    private boolean findCurrentIndex() {
        String path = AppPreferences.getGalleryExitPath(this);

        int index = imageUris.indexOf(path);
        if (index > -1) {
            currentIndex = index;
            return true;
        }

        return false;
    }

    /**
     * Only the pager's visibility changes here; showFlow makes the flow container visible.
     * Entering flow also starts the 3 second bar-hide countdown.
     */
    private void setFlowMode(boolean show) {
        super.setTitleText(show ? "Flow" : "Pager");

        flowController.restoreScroll(show);
        pagerController.setListening(!show);

        findViewById(R.id.vp).setVisibility(show ? View.GONE : View.VISIBLE);

        // Set before setupOptions() so that the reload happens with the new mode.
        flowMode = show;

        if (show) {
            scheduleHideBars();
        }

        setupOptions();
    }

    private void showPager() {
        setFlowMode(false);
    }

    /**
     * Records the current URI for the back key, then gives the content view the dialog background
     * color.
     */
    private void showFlow() {
        setFlowMode(true);

        currentImageUri = isValidIndex(imageUris, currentIndex, false) ?
                imageUris.get(currentIndex) : "";

        findViewById(R.id.id_content).
                setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_bg));

        findViewById(R.id.flow_view_container).setVisibility(View.VISIBLE);
    }

    /**
     * Pairs with onStart, so the flow scroll listener is attached only while the activity is
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        flowController.removeScrollListener();
    }

    private boolean isRecoveringLastImage() {
        return getIntent().getBooleanExtra("gallery_recovery_last_image", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        flowController.addScrollListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        flowController.onConfigurationChanged(newConfig);
    }

    /**
     * Removing before posting makes repeated calls restart the 3 second countdown instead of
     * stacking several hides.
     */
    @Override
    public void scheduleHideBars() {
        removeTask(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }

    /**
     * Always rescans the "sub_path" directory, even when the activity was launched with an
     * explicit list; setImageUris then moves the index to the last item.
     */
    @Override
    public void reloadImages() {
        setImageUris(loadImagesFromDir(this, getIntent().getStringExtra("sub_path")));
        updateTitle();
    }

    /**
     * Copies the given URIs into the shared list and puts the index on the last item, so 4 URIs
     * give index 3; a null or empty input leaves the list empty and the index at 0.
     */
    private void setImageUris(ArrayList<String> uris) {
        imageUris.clear();
        currentIndex = 0;
        if (uris != null && !uris.isEmpty()) {
            imageUris.addAll(uris);
            currentIndex = Math.max(0, imageUris.size() - 1);
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public ArrayList<String> getImageUris() {
        return imageUris;
    }

    @Override
    public void onFlowAtTop() {
        showActionBar();
    }

    /**
     * Tries to hide first; returns false after a successful hide, and otherwise returns whatever
     * showActionBar returns.
     */
    @Override
    public boolean toggleActionBar() {
        if (hideActionBar()) {
            return false;
        }

        return showActionBar();
    }

    /**
     * Exposes the inherited bar methods through the public GalleryView contract.
     */
    @Override
    public boolean showActionBar() {
        return super.showActionBar();
    }

    @Override
    public boolean hideActionBar() {
        return super.hideActionBar();
    }

    /**
     * The format resource receives currentIndex + 1 and the size, so index 2 of 5 passes 3 and 5.
     * The toolbar text gets an "F:" or "P:" prefix; the window title gets the same formatted text,
     * or "0" for an empty list.
     */
    private void updateTitle() {
        String format = getString(isFromPublish() ?
                R.string.gallery_title_publish : R.string.gallery_title);
        int size = imageUris.size();
        String title = String.format(format, currentIndex + 1, size);
        super.setTitleText((flowMode ? "F" : "P") + ":" + title);
        setCountText(size < 1 ? "0" : title);
    }

    /**
     * The count reads as the window title, so "0" stands for an empty list.
     */
    private void setCountText(String text) {
        setTitle(text);
    }

    /**
     * Negative indexes are ignored; a refresh recaptures the transition texture 600 ms later.
     */
    @Override
    public void setCurrentIndex(int index, boolean refresh) {
        if (index < 0) {
            return;
        }

        currentIndex = index;
        updateTitle();

        if (refresh) {
            postDelayed(() -> updateTransitionTexture(), 600);
        }

        // In flow mode the pager is hidden. Its reload waits until showPager switches back, since
        // that path also calls setupOptions().
        if (!flowMode) {
            setupOptions();
        }
    }

    private void updateTransitionTexture() {
        refreshTransitionTexture();
    }

    /**
     * Returns quietly unless the transition, its holder's parent and that parent's transition view
     * all exist. The cast assumes the view is the WarpView that applyTransitionTexture installed;
     * its texture is replaced with a fresh capture over a transparent background.
     */
    private void refreshTransitionTexture() {
        Transition trans = TransitionManager.getInstance().
                find("main_gallery_transition");

        if (trans == null || trans.getHolder().getParent() == null
                || trans.getHolder().getParent().getTransitionView() == null) {
            return;
        }

        ((WarpView) trans.getHolder().getParent().getTransitionView()).
                setTexture(createBackground(Color.TRANSPARENT));
    }

    @Override
    public boolean useImage(String uri) {
        openTemplateOrPublish(uri);
        return true;
    }

    /**
     * Converts the URI to a file path. With the "key_need_deal_template" extra, it saves a
     * template built from that file; otherwise it posts the path to subscribers on the default
     * EventBus.
     */
    private void openTemplateOrPublish(String uri) {
        String path = Uri.parse(uri).getPath();

        if (getIntent().hasExtra("key_need_deal_template")) {
            TemplateStore.saveTemplate(this, TemplateStore.parseTemplate(path),
                    TemplateStore.decodeThumb(path));
        } else {
            EventBus.getDefault().post(new StringHolder(path));
        }
    }

    /**
     * The file is deleted first, and the list changes only if that succeeds. exitPending is
     * computed before removal, so deleting the only image skips the success toast and later exits.
     * The return value is the result of the list removal, which is false if the URI was not in the
     * list even though the file was deleted.
     */
    @Override
    public boolean onDelete(String uri) {
        boolean success = FileUtils.deleteUriFile(this, uri);
        if (success) {
            super.setTitleText("Delete");
            ActivityUtils.notifyFileDeleted(this, new File(Uri.parse(uri).getPath()));
            boolean exitPending = imageUris.size() == 1;
            if (!exitPending) {
                ToastUtils.showToast(this, getString(R.string.gallery_delete_image_success));
            }

            success = imageUris.remove(uri);
            if (success) {
                if (pagerController != null) {
                    pagerController.refresh();
                }

                postTask(() -> afterDeleteUpdate(exitPending));
            }
        }

        return success;
    }

    /**
     * Runs from a posted task after the pager refresh. currentIndex is not adjusted here, so the
     * title uses the index as it stands. When the list is now empty, a toast is shown and the
     * activity finishes 3 seconds later.
     */
    private void afterDeleteUpdate(boolean exitPending) {
        updateTitle();

        if (!flowMode) {
            setupOptions();
        }

        if (exitPending) {
            ToastUtils.showToast(this, getString(R.string.no_one_left_will_exit));
            postDelayed(() -> exitAfterDelete(), 3000);
        }
    }

    private void exitAfterDelete() {
        finish();
    }

    /**
     * Palette work on the pager is suspended while the flow overlay animates from the thumbnail;
     * both are restored when the animation ends. The index is then set with a texture refresh and
     * the pager is shown.
     */
    @Override
    public void onItemSelected(View container, View thumb, int index) {
        if (index < 0) {
            return;
        }

        pagerController.suppressPalette();
        flowController.showOverlay(thumb, (ViewPager) findViewById(R.id.vp), index,
                new ImageTransition.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        if (pagerController != null) {
                            pagerController.resumePalette();
                        }
                        if (flowController != null) {
                            flowController.clearOverlay();
                        }
                    }
                });
        setCurrentIndex(index, true);
        showPager();
    }

    @Override
    public TimingHandler getTimingHandler() {
        return getUiHandler();
    }

    /**
     * Static so getDefaultImage can use it without an activity; a null or empty path falls back to
     * the app's own image directory.
     */
    private static ArrayList<String> loadImagesFromDir(Context context, String path) {
        return ImageUtils.listImageUris(TextUtils.isEmpty(path) ?
                FilePaths.getFuiDir(context).getAbsolutePath() : path);
    }

    /**
     * Returns "" when the directory has no images or the chosen index is out of range.
     */
    public static String getDefaultImage(Context context, boolean lastImage) {
        ArrayList<String> images = loadImagesFromDir(context, "");
        int index = findDefaultIndex(context, images, lastImage);
        if (index >= 0 && index <= images.size() - 1) {
            return images.get(index);
        }
        return "";
    }

    /**
     * With 5 images: lastImage gives 4; a stored exit path at position 2 gives 2; an unmatched
     * path gives 4; an empty list gives -1.
     */
    private static int findDefaultIndex(Context context, List<String> uris, boolean lastImage) {
        if (AppUtils.isEmpty((Collection) uris)) {
            return -1;
        }

        int latest = Math.max(0, uris.size() - 1);
        if (lastImage) {
            return latest;
        }

        String exitPath = AppPreferences.getGalleryExitPath(context);

        int index = uris.indexOf(exitPath);
        if (index > -1) {
            return index;
        }
        return latest;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagerController.release();
        flowController.reset();
    }

    /**
     * The bar starts hidden; it is shown later by startTransitionIn or by the transition callback.
     */
    private void setupActionBar() {
        super.setTranslucentActionBar();
        updateTitle();
        super.hideActionBar();
    }

    @Override
    public boolean canShowBars() {
        return !isFromPublish();
    }

    /**
     * The share action is hidden when opened from publish and while in flow mode.
     */
    @Override
    public boolean isMoreHidden() {
        return isFromPublish() || flowMode;
    }

    /**
     * The second action is also hidden when the current file has no parsed EXIF fields or the
     * index is invalid; an out-of-range index is still reported by isValidIndex.
     */
    @Override
    public boolean isMore1Hidden() {
        if (isMoreHidden()) {
            return true;
        }

        if (isValidIndex(imageUris, currentIndex, false)) {
            return !ExifHelper.hasParsedFields(Uri.parse(imageUris.get(currentIndex)).getPath());
        }

        return true;
    }

    @Override
    protected int getHomeIconResId() {
        return isFromPublish() ? R.drawable.ic_v_clear_white :
                flowMode ? R.drawable.ic_v_clear_white : R.drawable.ic_v_flow;
    }

    /**
     * In flow mode or from publish, home finishes the activity. In the pager, it switches to flow
     * unless the overlay is still showing after the reset. The action always counts as handled.
     */
    @Override
    protected boolean onHomeAction(View v) {
        if (flowMode || isFromPublish()) {
            finish();
        } else {
            if (flowController != null) {
                flowController.reset();
                if (flowController.isOverlayShowing()) {
                    return true;
                }

                showFlow();
            }
        }
        return true;
    }

    @Override
    public int getMoreIconResId() {
        return R.drawable.ic_v_share;
    }

    /**
     * An invalid index shows a toast and returns false; otherwise a share_by event is tracked
     * before the share intent is started.
     */
    @Override
    protected boolean onMoreAction(View v) {
        if (!isValidIndex(imageUris, currentIndex, true)) {
            return false;
        }

        EventTracker.track(this, "share_by", PersistUtil.findConstantName(122, ShareType.class));
        ShareIntents.shareImage(this, Uri.parse(imageUris.get(currentIndex)));
        return true;
    }

    /**
     * Ignored in flow mode, where no single image is current.
     */
    @Override
    public void onMore1Clicked(View v) {
        if (flowMode) {
            return;
        }

        if (isValidIndex(imageUris, currentIndex, false)) {
            openTemplateOrPublish(imageUris.get(currentIndex));
        }
    }

    /**
     * The parameter shadows the field. An empty list only shows the optional toast. An
     * out-of-range index, such as 3 with size 3, always reports an exception with both numbers,
     * even when no toast is shown.
     */
    private boolean isValidIndex(ArrayList uris, int currentIndex, boolean showToast) {
        if (uris.isEmpty()) {
            if (showToast) {
                ToastUtils.showToast(this, getString(R.string.gallery_pager_share_error_empty));
            }
            return false;
        }

        if (currentIndex < 0 || currentIndex > uris.size() - 1) {
            if (showToast) {
                ToastUtils.showToast(this, getString(R.string.gallery_pager_share_error));
            }

            FeedbackReporter.reportException(this,
                    new Exception("Gallery share error, size:"
                            + uris.size() + ", index:" + currentIndex));
            return false;
        }

        return true;
    }

    /**
     * Returns 0 when no URI was captured, and -1 when the captured URI is no longer in the list.
     */
    private int findUriIndex() {
        return TextUtils.isEmpty(currentImageUri) ? 0 : imageUris.indexOf(currentImageUri);
    }

    /**
     * Back from flow resyncs the index to the URI captured on entry, scrolls the grid to the top
     * and finishes. Back from the pager reverses the transition. Other keys, and back when opened
     * from flow, pass false to handleKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (openedFromFlow) {
                return super.handleKeyDown(false, keyCode, event);
            }

            if (flowMode) {
                currentIndex = findUriIndex();
                ((RecyclerView) findViewById(R.id.flow_view_container)).getLayoutManager().scrollToPosition(0);
                finish();
                return super.handleKeyDown(true, keyCode, event);
            } else {
                exitTransition();
                return super.handleKeyDown(true, keyCode, event);
            }
        }

        return super.handleKeyDown(false, keyCode, event);
    }

    /**
     * Stores the current URI as the exit path, or "" when the index is invalid, then returns
     * RESULT_OK with the launching intent.
     */
    @Override
    public void finish() {
        AppPreferences.setGalleryExitPath(this,
                isValidIndex(imageUris, currentIndex, false) ? imageUris.get(currentIndex) : "");

        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Only the presence of the extra counts; its value is never read.
     */
    private boolean isFromPublish() {
        return getIntent().hasExtra("from_publish");
    }

    /**
     * Launches with a one-item list and an empty sub_path; an empty path launches nothing.
     */
    public static void startPublish(final Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ArrayList<String> uris = new ArrayList<>();
        uris.add(path);
        Intent intent = createIntent(activity, "",
                uris);
        intent.putExtra("from_publish", true);
        activity.startActivity(intent);
    }

    public static Intent createIntent(Context context, String path) {
        return createIntent(context, path, null);
    }

    /**
     * A null list stores a null extra, so onCreate reads null back and scans the directory
     * instead.
     */
    public static Intent createIntent(Context context, String path,
                                      ArrayList<String> uris) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("sub_path", path);
        intent.putStringArrayListExtra("gallery_image_uris", uris);
        return intent;
    }

    /**
     * Same as createIntent(context, param) with no list, so param is the directory the gallery
     * scans.
     */
    public static Intent createIntentWithFlag(Context context, String param) {
        Intent intent = createIntent(context, param);
        if (intent == null) {
            return null;
        }

        // add animation type flag
        return intent.putExtra(ANIM_TYPE_EXTRA, ANIM_TRANSLATE);
    }

    /**
     * find returns null when no transition is registered, so reverse then throws and the catch
     * falls back to a plain finish; a successful reverse finishes through onTransitionBack.
     */
    private void exitTransition() {
        try {
            TransitionManager.getInstance().find("main_gallery_transition").reverse();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Delegates to performBack(false); the back key itself is mostly handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        super.performBack(false);
    }
}
