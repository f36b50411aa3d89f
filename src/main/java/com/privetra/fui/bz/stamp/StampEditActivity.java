/*
 * Stamp editor screen built on BaseStampActivity. Both launch helpers start it for result with
 * request code 17000 and a SavingStampX in the "data" extra. The base class reports results
 * through three hooks. onEditedStamp and onNewStamp cache the bitmap, return its path as
 * "ret_image" and finish. onOtherStamp opens a share panel whose height comes from the editor's
 * bottom-right buttons. showGallery opens the stamp directory in GalleryActivity with a captured
 * transition.
 */
package com.privetra.fui.bz.stamp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;

import com.privetra.common.image.BitmapUtils;
import com.privetra.common.tool.BitmapRecycler;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.transition.TransitionManager;
import com.privetra.common.widget.transition.TransitionUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.bz.pickers.cache.PickerCache;
import com.privetra.fui.utils.ImageExporter;
import com.privetra.saving.SavingStampX;
import com.privetra.share.ShowcaseController;
import com.privetra.stamp.BaseStampActivity;
import com.privetra.stamp.StampFileHelper;
import com.privetra.stamp.edit.StampStorage;
import com.privetra.stamp.edit.entity.StampRecord;

import java.util.ArrayList;
import java.util.List;

public class StampEditActivity extends BaseStampActivity implements ImageExporter.SaveCallback {
    private final ShowcaseController shareHelper = new ShowcaseController(true, 2, 1);

    public static void launch(Activity activity, SavingStampX stamp) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        Intent intent = new Intent(activity, StampEditActivity.class);
        if (stamp != null) {
            // ORs bit 1 into the existing type and keeps any other bits. Type 2 becomes 3, and a
            // type that already has bit 1 is unchanged. A null stamp is still put as the extra.
            stamp.setStamp_type(stamp.getStamp_type() | 1L);
        }
        intent.putExtra("data", stamp);
        activity.startActivityForResult(intent, 17000);
    }

    public static void launchNew(Activity activity) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        Intent intent = new Intent(activity, StampEditActivity.class);
        SavingStampX stamp = new SavingStampX();
        // A new stamp gets type exactly 2, with bit 1 clear.
        stamp.setStamp_type(2L);
        intent.putExtra("data", stamp);
        activity.startActivityForResult(intent, 17000);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Run through postTask instead of inline. updateShareOffset ignores a top below 1, so a
        // value read too early leaves the panel height unchanged.
        postShareOffsetUpdate();
    }

    @Override
    protected void onEditedStamp(StampRecord stampRecord) {
        if (stampRecord == null) {
            return;
        }
        SavingStampX stamp = stampRecord.getSavedStamp();
        // cacheBitmapPair returns the new id and the cached path. When it returns null, no result
        // is set before finish.
        Pair<Integer, String> cached = PickerCache.getInstance().cacheBitmapPair(stampRecord.getBitmap(), stamp.getId(), "jpeg");
        if (cached != null) {
            stamp.setThumbPath(cached.second);
            stamp.setId(cached.first);
            // The stamp is stored under the id returned by the cache, not its old id.
            StampStorage.setStamp(stamp.getId(), stamp);
            setResult(RESULT_OK, new Intent().putExtra("ret_image", cached.second));
        }
        finish();
        // finish does not stop this method, so the record's file is still deleted after it.
        FileUtils.deleteFiles(stampRecord.getFile());
    }

    @Override
    protected void onNewStamp(StampRecord stampRecord) {
        // A new stamp gets no id or storage entry; only the cached path is returned.
        String path = PickerCache.getInstance().saveBitmapToCache(this, stampRecord.getBitmap());
        setResult(RESULT_OK, new Intent().putExtra("ret_image", path));
        finish();
        FileUtils.deleteFiles(stampRecord.getFile());
    }

    @Override
    protected void onOtherStamp(StampRecord stampRecord) {
        showShareShowcase(stampRecord);
    }

    private void postShareOffsetUpdate() {
        postTask(this::updateShareOffset);
    }

    private void updateShareOffset() {
        int buttonsTop = artEditor.getBottomRightButtonsTop();
        // A top below 1 is skipped. Otherwise the panel height is the distance from that top to
        // the screen bottom. For example, a screen height of 1920 and a top of 1700 give 220.
        if (buttonsTop < 1) {
            return;
        }
        int bottomOffset = DisplayUtil.screenHeight - buttonsTop;
        shareHelper.setPanelHeight(bottomOffset);
    }

    @Override
    protected boolean dismissShowcase() {
        boolean wasShowing = shareHelper.isShowing();
        if (wasShowing) {
            shareHelper.hide();
        }
        return wasShowing;
    }

    private void showShareShowcase(StampRecord stampRecord) {
        // A second request while the panel is shown, or a record with no file, does nothing.
        if (shareHelper.isShowing()) {
            return;
        }
        if (stampRecord.getFile() == null) {
            return;
        }
        // The listener is replaced on each show, so a chosen share type always uses the latest
        // record.
        shareHelper.setListener(shareType -> showShareDialog(stampRecord, shareType));
        shareHelper.show(artEditor);
    }

    private void showShareDialog(StampRecord stampRecord, int shareType) {
        List<ImageBundle> imageBundles = new ArrayList<>();
        imageBundles.add(new ImageBundle(stampRecord));
        // The 250-scaled bitmap and the file path go to export. The record's own bitmap is
        // recycled right after the export call.
        Bitmap bm = BitmapUtils.scale(stampRecord.getBitmap(), 250);
        ImageExporter.export(this, imageBundles, stampRecord.getFile().getAbsolutePath()
                , bm, shareType, this);
        BitmapRecycler.recycle(stampRecord.getBitmap());
    }


    private static void openGallery(Activity activity) {
        Intent i = GalleryActivity.createIntent(activity, StampFileHelper.getStampDir(activity).getAbsolutePath());
        // A null intent leads to a toast and no navigation.
        if (i == null) {
            ToastUtils.show(activity, R.string.go_gallery_but_empty_toast, 3000);
            return;
        }
        startGalleryTransition(activity, i);
    }


    private static void startGalleryTransition(Activity activity, Intent i) {
        // The content root is captured before the gallery starts, so the transition has a snapshot
        // to animate from.
        TransitionManager.getInstance().obtain("main_gallery_transition")
                .prepare()
                .capture(activity.findViewById(R.id.decor_content_parent), null);

        i.putExtra("gallery_bg_color", Color.WHITE);
        i.putExtra("gallery_recovery_last_image", true);
        activity.startActivity(i);
        // Called after startActivity to stop the default window animation.
        TransitionUtils.suppressAnimation(activity);
    }

    @Override
    public void showGallery() {
        openGallery(this);
    }
}
