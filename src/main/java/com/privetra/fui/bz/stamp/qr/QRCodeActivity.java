/*
 * Builds a QR code image from the typed text, an optional center image, an optional background
 * image and a chosen dot color, then saves it as a JPEG when the check action is pressed. The
 * shared state is centerBitmap, backgroundBitmap and qrColor. Every change to them, whether from
 * text edits, color taps, crop results or popup removals, goes through refreshQrCode, which
 * re-renders the code with QrCodeGenerator.generate. The start helpers put the "saving_size" and
 * "close" extras into the launch intent. captureBitmap and onMoreAction read those extras later to
 * scale the saved image and to decide whether to finish or stay open.
 */
package com.privetra.fui.bz.stamp.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.OnClick;

import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.graphics.Size;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.DateUtil;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ClipboardUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.common.util2.StorageUtils;
import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.editor.main.bottom.dot.DotWrapper;
import com.privetra.fui.splash.welcome.WelcomeActivity;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.io.File;
import java.io.Serializable;

public class QRCodeActivity extends DefaultAnimCompatActivity {

    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.dot_wrapper)
    DotWrapper dotWrapper;

    @BindView(R.id.qrcode_center)
    View centerAction;
    @BindView(R.id.qrcode_bg)
    View bgAction;

    /**
     * Owned by this screen and replaced only inside refreshQrCode. A valid bitmap here makes a tap
     * on the matching action open the replace/remove popup instead of going straight to the
     * picker.
     */
    private Bitmap centerBitmap, backgroundBitmap;
    /**
     * Dark module color passed to the generator. It stays dark gray until a dot in dotWrapper is
     * tapped.
     */
    private int qrColor = Color.DKGRAY;

    private static final String TAG = QRCodeActivity.class.getSimpleName();

    /**
     * Defaults close to true, so by default saving finishes the screen with the result.
     */
    public static void start(Activity activity, int req, Size size) {
        start(activity, req, size, true);
    }

    /**
     * With close false, a successful save keeps the screen open, shows a toast and opens the saved
     * file instead of finishing.
     */
    public static void start(Activity activity, int req, Size size, boolean close) {
        Intent intent = new Intent(activity, QRCodeActivity.class);
        intent.putExtra("saving_size", size);
        intent.putExtra("close", close);
        activity.startActivityForResult(intent, req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setTitle(R.string.qrcode_create);

        bindActions(this);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-renders the whole code with the current images and color.
                refreshQrCode(centerBitmap, backgroundBitmap);
            }
        });
        dotWrapper.getClick().subscribe(color -> applyColor(color));
        dotWrapper.setOrientation(LinearLayout.VERTICAL);
        dotWrapper.hideFirstDot();
        // Nothing is typed yet, so the first render uses a slogan from
        // WelcomeActivity.randomSlogan with no center image.
        refreshQrCode(null, backgroundBitmap);
    }

    private void applyColor(Integer integer) {
        qrColor = integer;
        refreshQrCode(centerBitmap, backgroundBitmap);
    }

    private void bindActions(Activity activity) {
        centerAction.setOnClickListener(view -> onCenterClick(activity, view));
        bgAction.setOnClickListener(view -> onBackgroundClick(view));
    }

    /**
     * With no valid center image, the tap skips the menu and starts picking right away.
     */
    private void onCenterClick(Activity activity, View view) {
        Runnable setRunnable = () -> pickCenterImage(activity);
        Runnable deleteRunnable = () -> this.clearCenter();
        if (BitmapUtils.isValid(centerBitmap)) {
            showPopupMenu(view, setRunnable, deleteRunnable);
        } else {
            setRunnable.run();
        }
    }

    /**
     * Starts the pick-and-crop flow. The chosen image comes back through onActivityResult and is
     * installed there.
     */
    private static void pickCenterImage(Activity activity) {
        WelcomeFlow.startCropPickType16(activity);
        EventTracker.track(activity, ButtonType.QRCIReplaceCenter);
    }

    /**
     * Passing null makes refreshQrCode recycle the current center bitmap before the re-render.
     */
    private void clearCenter() {
        refreshQrCode(null, backgroundBitmap);
        EventTracker.track(this, ButtonType.QRCIRemovedCenter);
    }

    private void onBackgroundClick(View view) {
        Runnable setRunnable = () -> this.pickBackground();
        Runnable deleteRunnable = () -> this.clearBackground();

        if (BitmapUtils.isValid(backgroundBitmap)) {
            showPopupMenu(view, setRunnable, deleteRunnable);
        } else {
            setRunnable.run();
        }
    }

    private void pickBackground() {
        WelcomeFlow.startCropPickType12(this);
        EventTracker.track(this, ButtonType.QRCIReplaceBg);
    }

    private void clearBackground() {
        refreshQrCode(centerBitmap, null);
        EventTracker.track(this, ButtonType.QRCIRemovedBg);
    }

    private void showPopupMenu(View view, Runnable setRunnable, Runnable deleteRunnable) {
        Context context = new ContextThemeWrapper(this, R.style.bg_menu);
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.qrcode_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(item -> handleMenuItem(setRunnable, deleteRunnable, item));
    }

    /**
     * Returns true for every item, so the click is always consumed. An item id other than replace
     * or remove does nothing.
     */
    private static boolean handleMenuItem(Runnable setRunnable, Runnable deleteRunnable,
            MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.qrcode_replace) {
            setRunnable.run();
        } else if (menuItem.getItemId() == R.id.qrcode_remove) {
            deleteRunnable.run();
        }
        return true;
    }

    private String getTrimmedInput() {
        Editable rawInput = input.getText();
        return rawInput.toString().trim();
    }

    /**
     * A null argument recycles the bitmap stored in that slot before the slot is overwritten,
     * while a non-null argument is stored as given. For example, refreshQrCode(null, bg) drops the
     * center image and keeps the background.
     */
    private void refreshQrCode(Bitmap centerBitmap, Bitmap backgroundBitmap) {
        // Frees the bitmap currently displayed, since a new one is generated on every call.
        ImageUtils.recycleImageView(image);
        if (centerBitmap == null) {
            BitmapUtils.recycleAll(this.centerBitmap);
        }
        if (backgroundBitmap == null) {
            BitmapUtils.recycleAll(this.backgroundBitmap);
        }
        this.centerBitmap = centerBitmap;
        this.backgroundBitmap = backgroundBitmap;
        boolean hasBackground = BitmapUtils.isValid(backgroundBitmap);
        // The color palette is hidden while a background image is set and shown again once it is
        // cleared.
        dotWrapper.setVisibility(hasBackground ? View.GONE : View.VISIBLE);

        String text = getTrimmedInput();
        // Empty input falls back to the text from WelcomeActivity.randomSlogan, so a code is
        // rendered even with nothing typed.
        String data = TextUtils.isEmpty(text) ? WelcomeActivity.randomSlogan()
                : text;
        Logger.debug(TAG, " :" + data);
        Bitmap bitmap = QrCodeGenerator
                .generate(this.centerBitmap, this.backgroundBitmap, qrColor, getQrSize(), data);
        // Generation returns null on failure. In that case the image view is emptied, since its
        // bitmap was recycled above.
        if (!BitmapUtils.isValid(bitmap)) {
            image.setImageDrawable(null);
            return;
        }
        image.setImageBitmap(bitmap);
    }

    private int getQrSize() {
        return DisplayUtil.getDimen(R.dimen.qrcode_size);
    }

    // 6100/6101: picked center/background image to crop; 6150/6149: cropped center/background result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A picked image URI is handed to the cropper. A cropped file is decoded, installed in its
        // slot and then deleted. If decodeFile returns null because the file is unreadable,
        // refreshQrCode treats the slot as cleared and recycles its old bitmap.
        if (6100 == requestCode) {
            CropBuilder.startCrop(this, data.getData(), requestCode);
        } else if (6150 == requestCode) {
            String path = data.getStringExtra("crop_image_saving_path_key");
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            refreshQrCode(bitmap, backgroundBitmap);
            File file = new File(path);
            FileUtils.deleteFiles(file);
        } else if (6101 == requestCode) {
            CropBuilder.startCropWithPick(this, data.getData(), requestCode);
        } else if (6149 == requestCode) {
            String path = data.getStringExtra("crop_image_saving_path_key");
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            refreshQrCode(centerBitmap, bitmap);
            File file = new File(path);
            FileUtils.deleteFiles(file);
        }
    }

    /**
     * Tapping the root hides the keyboard. When the trimmed input is empty it re-renders, which
     * picks a new slogan; typed text has already been rendered by the text watcher.
     */
    @OnClick(R.id.root)
    public void root(View view) {
        AppUtils.hideKeyboard(this, input);
        String text = getTrimmedInput();
        if (TextUtils.isEmpty(text)) {
            refreshQrCode(centerBitmap, backgroundBitmap);
        }
    }

    @OnClick(R.id.clean)
    public void clean(View view) {
        EventTracker.track(this, ButtonType.QRCTClean);
        // Clearing the field fires the text watcher, so the code falls back to a slogan.
        setInputText("");
    }

    @OnClick(R.id.paste)
    public void paste(View view) {
        EventTracker.track(this, ButtonType.QRCTPaste);
        CharSequence clipboardText = ClipboardUtils.getClipboardText(this);
        // An empty clipboard leaves the current input untouched.
        if (clipboardText == null) {
            return;
        }
        String text = clipboardText.toString();
        setInputText(text);
    }

    private void setInputText(String text) {
        // Text is trimmed before it is set, and the cursor is placed after the inserted text.
        String string = text.trim();
        input.setText(string);
        ViewUtil.setCursorAtText(input, string);
    }

    @Override
    protected boolean onHomeAction(View view) {
        finish();
        return false;
    }

    @Override
    protected int getMoreIconResId() {
        return R.drawable.ic_v_check_white;
    }

    /**
     * Captures the shown image, writes it as a JPEG named with a timestamp into the "fui" storage
     * directory and adds it to the media scanner. A missing or empty file returns false and leaves
     * the screen as it is.
     */
    @Override
    protected boolean onMoreAction(View view) {
        EventTracker.track(this, ButtonType.QRCSaved);
        Bitmap capture = captureBitmap();
        File imageFile = com.privetra.common.image.FileUtils
                .createJpegFile(true, StorageUtils.getFileInDir(this, "fui"), "qrcode_" + DateUtil.currentTimestamp());
        BitmapSaver.saveMediumQuality(imageFile, Bitmap.CompressFormat.JPEG, capture);
        if (!FileUtils.isNonEmptyFile(imageFile)) {
            return false;
        }
        ActivityUtils.scanFile(this, imageFile);

        boolean close;
        Intent intent = getIntent();
        // The launch intent is reused as the result, with the saved path added under "ret_image".
        if (intent != null) {
            close = intent.getBooleanExtra("close", true);
            intent.putExtra("ret_image", imageFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
        } else {
            close = true;
        }
        if (close) {
            finish();
        } else {
            ToastUtils.show(R.string.saved);
            ActivityUtils.viewFile(this, imageFile);
        }
        return true;
    }

    /**
     * Scales the capture so the output matches the "saving_size" extra. Without that extra, the
     * view is captured at its on-screen size.
     */
    private Bitmap captureBitmap() {
        Intent intent = getIntent();
        Bitmap bitmap;
        Serializable extra = intent.getSerializableExtra("saving_size");
        if (extra instanceof Size) {
            Size size = (Size) extra;
            // Float division gives the ratio of target size to view size. For example, a 1080x1080
            // saving size on a 540x540 view gives xScale = yScale = 2.0.
            float xScale = (float) size.getWidth() / (float) image.getWidth();
            float yScale = (float) size.getHeight() / (float) image.getHeight();
            bitmap = ViewCapture.capture(image, xScale, yScale);
        } else {
            bitmap = ViewCapture.capture(image);
        }
        return bitmap;
    }

    @Override
    protected boolean isMoreHidden() {
        return false;
    }
}
