/*
 * Screen for picking one bundled image, tinting it and exporting it. The loader fills the preview
 * list and selects the first item, and each selection comes back through onSelected, which marks
 * the item in the adapter and shows it in the main view with the current colour. Colour buttons
 * change bgColor and re-tint the image, and the switcher picks a transparent or white background
 * for export. The more action asks for storage permission, records the choice, renders and saves a
 * bitmap, then opens the share sheet, whose chosen quality drives the export.
 */
package com.privetra.fui.bz.auspicious;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import butterknife.BindView;

import com.sybetia.switcher.SwitcherC;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.utils.ImageExporter;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.saving.SavingAuspicious;
import com.privetra.share.ShowcaseController;
import com.privetra.stamp.StampFileHelper;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.round.RoundButton;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AuspiciousActivity extends DefaultAnimCompatActivity implements AuspiciousAdapter.OnSelectListener, ImageExporter.SaveCallback {
    /**
     * Share sheet shown after saving. While it is showing, a further save does not reopen it and
     * Back only hides it.
     */
    private final ShowcaseController shareHelper = new ShowcaseController(true, 2, 1);
    /**
     * Tint for the image. It starts black and is changed by the colour buttons, and it is passed
     * on every selection so the tint carries over to newly picked items.
     */
    private int bgColor = Color.BLACK;
    @BindView(R.id.bg_switcher)
    SwitcherC bgSwitcher;
    @BindView(R.id.preview)
    RecyclerView preview;
    @BindView(R.id.main)
    AuspiciousImage main;

    /**
     * Does nothing when the calling activity is no longer alive; otherwise starts this screen for
     * a result with a fixed request code.
     */
    public static void start(Activity activity) {
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, AuspiciousActivity.class), 17000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.auspicious_title);
        this.setContentView(R.layout.activity_auspicious);
        // Nothing runs until subscribe. The subscription itself sets up the list and starts the
        // background asset load, and items reach this screen through onSelected rather than
        // through the stream.
        Observable<List<Auspicious>> loader = AuspiciousLoader.createLoader(this.preview, this);
        loader.subscribe();

        bgSwitcher.setOnCheckedChangeListener(this::onBgSwitchChanged);
    }

    /**
     * Only tracks the toggle and reports the export background now in effect: unchecked means
     * white and checked means transparent. The switch state is read again at save time in
     * saveAndShare.
     */
    private Unit onBgSwitchChanged(Boolean isChecked) {
        EventTracker.track(this, ButtonType.ABgSwitch);
        ToastUtils.show(!isChecked ? R.string.stamp_bg_white : R.string.stamp_bg_transparent);
        return Unit.INSTANCE;
    }

    /**
     * Null items are ignored. The cast assumes the loader has already set an AuspiciousAdapter on
     * preview.
     */
    @Override
    public void onSelected(Auspicious item) {
        if (item == null) {
            return;
        }
        ((AuspiciousAdapter) this.preview.getAdapter()).selectItem(this.preview, item);
        this.main.setImage(item.thumb, bgColor);
    }

    @Override
    protected boolean onHomeAction(View v) {
        this.finish();
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onMore1Clicked(View v) {
        EventTracker.track(this, ButtonType.AQuestion);
        DialogHelper.getInstance().showAnimated(this, v, 10011);
    }

    /**
     * Click handler for the colour buttons; any view that is not a RoundButton is ignored. The
     * colour is stored so that later selections keep it.
     */
    public void onColorClick(View view) {
        if (!(view instanceof RoundButton)) {
            return;
        }
        EventTracker.track(this, ButtonType.AColor);
        RoundButton v = (RoundButton) view;
        this.bgColor = v.getBgColor();
        this.main.setTint(bgColor);
    }

    /**
     * A granted storage permission continues to saveAndShare, a false result stops there, and
     * errors go to logPermissionError.
     */
    @Override
    protected boolean onMoreAction(View v) {
        PermissionHelper.requestStorage(this)
                .compose(PermissionUtils.storagePermissions(this))
                .subscribe(this::saveAndShare, AuspiciousActivity::logPermissionError);
        return false;
    }

    /**
     * Order matters. The export background comes from the switcher (transparent when checked,
     * otherwise white), and the saving record gets the id parsed from the shown asset path (0 when
     * none is shown). Only then is the view rendered at its current size and saved to a file
     * before sharing.
     */
    private void saveAndShare(Boolean aBoolean) {
        if (!aBoolean) {
            return;
        }
        int color = bgSwitcher.isChecked()
                ? Color.TRANSPARENT : Color.WHITE;

        new SavingAuspicious(Auspicious.parserId(main.getID()), bgColor, color).upload(this);

        Bitmap bitmap = main.renderBitmap(color);
        File file = StampFileHelper.saveBitmap(bitmap);
        shareImage(new ImageBundle(bitmap, file));
    }

    private static void logPermissionError(Throwable throwable) {
        PermissionHelper.handleError(throwable);
    }

    /**
     * Skipped while the sheet is already up or when saving produced no file. The listener captures
     * this bundle, so the quality chosen later applies to it.
     */
    private void shareImage(ImageBundle bundle) {
        if (shareHelper.isShowing()) {
            return;
        }
        if (bundle.getFile() == null) {
            return;
        }
        shareHelper.setListener(quality -> shareWithQuality(bundle, quality));
        shareHelper.show(this.preview);
    }

    /**
     * Exports a one-element list together with a 250-pixel square thumbnail of the bitmap. Results
     * come back through this activity's SaveCallback methods, such as showGallery.
     */
    private void shareWithQuality(ImageBundle bundle, int quality) {
        List<ImageBundle> shared = new ArrayList<ImageBundle>();
        shared.add(bundle);
        Bitmap bitmap = BitmapUtils.scaleToSquare(bundle.getBitmap(), 250);
        ImageExporter.export(this, shared, bundle.getFile().getAbsolutePath(), bitmap, quality, this);
    }

    @Override
    public void onBackPressed() {
        if (shareHelper.isShowing()) {
            shareHelper.hide();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Opens the gallery of saved images once the export finishes.
     */
    @Override
    public void showGallery() {
        AuspiciousLoader.openGallery(this);
    }

    @Override
    protected int getMore1IconResId() {
        return R.drawable.ic_v_help;
    }

    @Override
    protected boolean isMore1Hidden() {
        return false;
    }
}
