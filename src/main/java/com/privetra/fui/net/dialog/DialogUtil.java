/*
 * Helpers for paid content, trial counts and dialogs. updatePayState and updateStickerPayState
 * mark in BitFlags which parts of a saving ProductManager will not let the user use.
 * showDonateError tries two payment channels and shows a toast for the failure code. Trial use is
 * counted as marker files in a per-order directory under the storage base dir. setupDialog fills a
 * shared dialog layout by an integer type, stores the input reader in the static dataProvider, and
 * binds confirm and close so results reach DialogCallback.submit or cancel.
 */
package com.privetra.fui.net.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.tool.AssetUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ClipboardUtils;
import com.privetra.common.util.FileHelper;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.util2.StorageUtils;
import com.privetra.common.widget.PlumbTextView;
import com.privetra.common.widget.toggle.ColorInterpolator;
import com.privetra.common.widget.toggle.FaceOffToggleButton;
import com.privetra.common.widget.toggleswitch.ToggleSwitch;
import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.bz.pickers.item.IndexedItem;
import com.privetra.fui.bz.setting.SettingType;
import com.privetra.fui.bz.setting.widget.MultiLineNoteEditText;
import com.privetra.fui.editor.main.bottom.BottomPanel;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.bz.main.border.BitFlags;
import com.privetra.fui.net.dialog.payment.UriPayChannel;
import com.privetra.fui.net.dialog.payment.WeChatPayChannel;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.product.MultiColorHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.resmanage.ResManegeActivity;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingSticker;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.typeface.FontLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers that fill one shared dialog layout by an integer type and report the result
 * through DialogCallback. dataProvider is a single static slot, cleared at the start of each
 * setup, so confirm reads the provider of the most recent setup, or none if it assigned none.
 */
public class DialogUtil {
    /**
     * Set by setupDialog only for types that collect input (7001, 4000, 4500, 10011, 7002) and
     * read lazily by confirmAction when confirm is tapped. Because setupDialog resets it to null
     * first, a dialog type with no provider submits an empty array instead of the data of an
     * earlier dialog.
     */
    private static DataProvider dataProvider;

    /**
     * Recomputes four flags: flag1 for the frame, flag4 for the matte, flag2 for the background
     * and flag8 for the stickers. Each is true when ProductManager.canUse rejects the item. A null
     * saving leaves every flag untouched. Flags 1, 4 and 2 are cleared before their part is
     * checked, so a missing part counts as usable. flag8 changes only when the stickers list is
     * non-null; otherwise it keeps its earlier value.
     */
    public static void updatePayState(Saving saving, BitFlags bitFlags) {
        if (saving == null) {
            return;
        }
        bitFlags.setFlag1(false);
        // The frame is checked by the frame type id that BottomPanel derives from its majorType.
        if (saving.savingFrame != null) {
            bitFlags.setFlag1(!ProductManager.getInstance().canUse(BottomPanel.toFrameTypeId(saving.savingFrame.majorType)));
        }
        bitFlags.setFlag4(false);
        if (saving.savingMatte != null) {
            // Matte and background are looked up by name. If no item matches, the flag stays false
            // and only a log line is written.
            IndexedItem indexedItem = MaterialRepository.findItemByKey(saving.savingMatte.name);
            if (indexedItem != null) {
                bitFlags.setFlag4(!ProductManager.getInstance().canUse(BottomPanel.getItemCategoryKey(indexedItem.item)));
            } else {
                Logger.log("PayUtil", "No found matte:%s", saving.savingMatte.name);
            }
        }
        bitFlags.setFlag2(false);
        if (saving.savingBackground != null) {
            IndexedItem indexedItem = MaterialRepository.findItemByKey(saving.savingBackground.name);
            if (indexedItem != null) {
                bitFlags.setFlag2(!ProductManager.getInstance().canUse(BottomPanel.getItemCategoryKey(indexedItem.item)));
            } else {
                Logger.log("PayUtil", "No found bg:%s", saving.savingBackground.name);
            }
        }

        if (saving.stickers != null) {
            // Sticker ids are gathered in list order and handed to the shared sticker check.
            List<String> ids = new ArrayList<>();
            for (SavingSticker sticker : saving.stickers) {
                ids.add(sticker.getId());
            }
            updateStickerPayState(bitFlags, ids);
        }
    }

    /**
     * Sets flag8 to true as soon as one non-empty id fails canUse and stops looking after it. An
     * empty list gives false. Example: ids ["", "12"] where 12 is not usable: the empty id is
     * skipped, 12 fails, and flag8 becomes true.
     */
    public static void updateStickerPayState(BitFlags bitFlags, List<String> tagIds) {
        if (AppUtils.isEmpty((Collection) tagIds)) {
            bitFlags.setFlag8(false);
        } else {
            boolean needPay = false;
            for (String id : tagIds) {
                // Ids are parsed with parseIntOrZero, so a non-numeric id is checked as product 0.
                if (!TextUtils.isEmpty(id) && !ProductManager.getInstance().canUse(MultiColorHelper.parseIntOrZero(id))) {
                    needPay = true;
                    break;
                }
            }
            bitFlags.setFlag8(needPay);
        }

    }

    /**
     * WeChatPayChannel is tried first; UriPayChannel is tried only when the first returns
     * non-zero. The toast reflects the code of the last channel tried. Codes other than 1 and 2,
     * including 0 for success, show nothing. The amount goes unchanged to both channels.
     */
    public static void showDonateError(Context context, int amount) {
        int error = new WeChatPayChannel().pay(context, amount);
        if (error != 0) {
            error = new UriPayChannel().pay(context, amount);
        }
        // 1: payment app not installed, 2: bad request code
        if (error == 1) {
            ToastUtils.show(FuiApplication.getInstance(),
                    R.string.setting_donate_error_not_install, 5000);
        } else if (error == 2) {
            ToastUtils.show(FuiApplication.getInstance(),
                    R.string.setting_donate_error_request_code, 5000);
        }
    }

    /**
     * The current asset key plus ".t" names the parent directory of every order directory.
     */
    private static String getTempDirName() {
        return AssetUtil.currentKey() + ".t";
    }

    /**
     * The path is <base dir>/<key>.t/.<orderId>; for example, order 42 maps to the subdirectory
     * ".42". The directory is created on each call if it is absent, so callers always get a
     * directory that they may list or delete.
     */
    private static File getOrderDir(Context context, long orderId) {
        File photoDir = StorageUtils.getBaseDir(context);
        File orderDir = new File(photoDir, getTempDirName() + '/' + '.' + orderId);
        if (!orderDir.exists()) {
            orderDir.mkdirs();
        }
        return orderDir;
    }

    /**
     * Counts the entries in the order directory, treating a null listing as 0. Below 5 entries the
     * result is 4 minus the count: 0 files gives 4, 3 gives 1, 4 gives 0. Five or more entries
     * give -1.
     */
    public static int getRemainingSlots(Context context, long orderId) {
        File orderDir = getOrderDir(context, orderId);
        int count = orderDir.listFiles() == null ? 0 : orderDir.listFiles().length;
        if (count < 5) {
            return 5 - count - 1;
        } else {
            return -1;
        }
    }

    /**
     * Deleting the whole directory resets the count that getRemainingSlots reads. getOrderDir
     * recreates the directory first if needed, so the delete always has a target.
     */
    public static void clearOrderDir(Context context, long orderId) {
        File orderDir = getOrderDir(context, orderId);
        FileUtils.deleteRecursively(orderDir);
    }

    /**
     * An order id of -1 records nothing. Otherwise one marker named "." plus the current entry
     * count is added; with 2 entries the marker is ".2". An IOException is dropped, and no marker
     * is counted for that call.
     */
    public static void createCountMarker(Context context, long orderId) {
        if (-1 == orderId) return;
        File orderDir = getOrderDir(context, orderId);
        try {
            FileHelper.createUniqueFile(orderDir, "." + (orderDir.listFiles() == null ? 0 : orderDir.listFiles().length));
        } catch (IOException ignore) {
        }
    }

    /**
     * A trial of the product was granted: one of its slots is used up.
     */
    public static void onProductChecked(AppCompatActivity activity, int productId) {
        // The product id serves as the order id, so trials and verifications share one marker
        // directory per product.
        createCountMarker(activity, productId);
    }

    /**
     * The user went on with a product on trial: one of its slots is used up.
     */
    public static void onVerified(AppCompatActivity activity, long productId) {
        createCountMarker(activity, productId);
    }

    /**
     * Expects root to contain the title, content, confirm and close views. The type decides which
     * ViewStub is inflated and what the dialog collects. After the type branch, the close button's
     * visibility, the confirm text and the confirm listener are set, and close is bound. Type
     * 10040 with a null callback returns inside the branch, so none of these bindings are made.
     */
    public static void setupDialog(Context context, final DialogCallback callback, View root, int type, int quota) {
        // Cleared before any branch, so types without an input area confirm with an empty array.
        dataProvider = null;
        final TextView title = (TextView) root.findViewById(R.id.activity_dialog_title);
        title.setText(DialogMessages.getTitleRes(type));

        final TextView content = (TextView) root.findViewById(R.id.activity_dialog_content);
        // The content view is tagged with track_ignore_tag set to true.
        content.setTag(R.id.track_ignore_tag, true);
        String description = DialogMessages.getMessage(context, type);
        final TextView confirm = (TextView) root.findViewById(R.id.confirm);
        TextView close = (TextView) root.findViewById(R.id.close);
        // For the coupon type, the edit stub is inflated and given a coupon hint and title.
        // Confirm submits the trimmed text.
        if (type == 7001) {
            // coupon input
            dataProvider = setupEditContent(root);
            EditText input = (EditText) root.findViewById(R.id.t_dialog_input_content);
            input.setHint(R.string.t_dialog_edit_content_coupun);
            TextView t = (TextView) root.findViewById(R.id.t_dialog_input_title);
            t.setText(R.string.t_dialog_edit_title_conpon);
            content.setText(description);
        } else if (type == 10040) {
            // A tap on one of the three poster tags submits that tag's text through the callback
            // directly, without going through confirm. This is why a callback is required here.
            if (callback == null) return;
            String[] tags = new String[]{context.getString(R.string.poster_image_stamp),
                    context.getString(R.string.poster_image_qrcode),
                    context.getString(R.string.poster_image_logo)};
            setClickableSpans(content, description, text -> submitInput(callback, text), tags);
        } else if (type == 10030) {
            // A tap on a resource name opens ResManegeActivity at the matching section and then
            // clicks confirm in code.
            String[] tags = new String[]{context.getString(R.string.res_manage_texture),
                    context.getString(R.string.res_manage_scene),
                    context.getString(R.string.res_manage_sticker),
                    context.getString(R.string.res_manage_multi_color)};
            DialogUtil.setClickableSpans(content, description, (text) -> onResSelected(tags, context, confirm, text), tags);
        } else if (type == 6000) {
            // With quota 1000 or an active plan, the message is shown as plain text.
            if (quota == 1000 || ProductManager.getInstance().hasActivePlan()) {
                content.setText(description);
            } else {
                if (context instanceof Activity) {
                    Runnable runnable = () -> grantTrial(context, quota);
                    content.setText(description);
                }
            }
        } else if (type == 10011) {
            // Content and confirm are hidden. The vertical text layout replaces them, and its
            // provider yields a single empty string.
            content.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            dataProvider = setupVerticalText(root);
        } else if (type == 4500) {
            // feedback with contact
            content.setVisibility(View.GONE);
            // The provider returns the description and the contact. confirmAction refuses to
            // submit while the contact is empty.
            dataProvider = setupMultiEdit(root);
        } else if (type == 10010) {
            content.setVisibility(View.GONE);
            // No provider is set, so confirm submits an empty array.
            setupVipPrivilege(root);
        } else if (type == 4000) {
            // bug report input
            dataProvider = setupEditContent(root);
            EditText input = (EditText) root.findViewById(R.id.t_dialog_input_content);
            input.setHint(R.string.t_dialog_edit_content_feedback);
            TextView t = (TextView) root.findViewById(R.id.t_dialog_input_title);
            t.setText(R.string.t_dialog_edit_title_feedback);
            // The description gets the contact value from resources as a clickable span that
            // copies it.
            setupJoinQq(context, content, description);
        } else if (type == 10020) {
            content.setVisibility(View.GONE);
            // Each toggle writes its preference as it changes, so confirm only submits an empty
            // array.
            setupToggles(context, root);
        } else if (type == 7002) {
            // exchange points for months
            content.setText(description);
            ((ViewStub) root.findViewById(R.id.activity_dialog_content_switch)).inflate();
            // The provider reads the selected switch value only when confirm is tapped.
            final ToggleSwitch toggleSwitch = (ToggleSwitch) root.findViewById(R.id.multiple_switches);
            dataProvider = () -> getSwitchValues(toggleSwitch);
            // Calls to checkPoints within 200 ms of this moment stay silent when points are short.
            long init = System.currentTimeMillis();
            toggleSwitch.setItems(pair -> checkPoints(context, init, pair), ProductManager.getInstance().getMonthPointPairs());
        } else {
            content.setText(description);
        }


        // Close is hidden for the types listed in isSpecialDialog and shown for all others.
        close.setVisibility(isSpecialDialog(type) ? View.GONE : View.VISIBLE);
        confirm.setText(DialogMessages.getOkButtonText(type, true));
        // The confirm button always gets a listener for the current type here; confirmAction may
        // remove it.
        confirm.setOnClickListener(v -> confirmAction(callback, type, confirm, v));
        bindClose(root, callback);
    }

    /**
     * A null span text is ignored, and no submit happens.
     */
    private static void submitInput(DialogCallback callback, String text) {
        if (text == null) return;
        callback.submit(text);
    }

    /**
     * Maps the tapped text to a start section: texture gives 2, scene 1, sticker 4, multi color 8,
     * and unmatched text 0. The performClick then runs confirmAction. Because 10030 sets no
     * provider, it submits an empty array.
     */
    private static void onResSelected(String[] tags, Context context, TextView confirm, String text) {
        if (text == null) return;
        int startFrom = 0x0;
        if (text.equals(tags[0])) {
            startFrom = 2;
        } else if (text.equals(tags[1])) {
            startFrom = 1;
        } else if (text.equals(tags[2])) {
            startFrom = 4;
        } else if (text.equals(tags[3])) {
            startFrom = 8;
        }
        ResManegeActivity.start(context, startFrom);
        confirm.performClick();
    }

    /**
     * Clearing the quota's order directory resets its markers, so getRemainingSlots then returns
     * 4. This method also sets FrameBatchHelper.defaultCount to 2 and shows the trial hint.
     */
    private static void grantTrial(Context context, int quota) {
        clearOrderDir(context, (long) quota);
        FrameBatchHelper.defaultCount = 2;
        ToastUtils.showHint(context, R.string.ad_reward_trial);
    }

    /**
     * The result is a one-element array holding the current switch selection.
     */
    private static String[] getSwitchValues(ToggleSwitch toggleSwitch) {
        return new String[]{toggleSwitch.getSelectedValue()};
    }

    /**
     * pair.first is the number shown in the message, and pair.second is the point cost; both are
     * cast to Integer. The method returns whether the total points cover the cost; a null pair
     * gives false. Example: 300 points against a cost of 500 returns false, and the toast appears
     * only if more than 200 ms have passed since setup.
     */
    private static boolean checkPoints(Context context, long init, Pair pair) {
        if (pair == null) return false;
        boolean hasEnough = PointManager.getInstance().getPointAll(context) >= (Integer) pair.second;
        if (!hasEnough && System.currentTimeMillis() - init > 200) {
            ToastUtils.show(String.format(context.getString(R.string.exchange_no_enough_client), (Integer) pair.first));
        }
        return hasEnough;
    }

    /**
     * A null callback does nothing. For 4500, index 1 holds the contact; if it is empty, a hint is
     * shown and the listener stays, so the user can fill it in and tap again. Otherwise the
     * listener is removed before submit, so a second tap cannot submit twice.
     */
    private static void confirmAction(DialogCallback callback, int type, TextView confirm, View v) {
        if (callback == null) return;
        String[] datas = dataProvider == null ? new String[0] : dataProvider.getData();
        if (type == 4500) {
            if (datas != null && TextUtils.isEmpty(datas[1])) {
                ToastUtils.showHint(R.string.no_contact_hint);
                return;
            }
        }
        confirm.setOnClickListener(null);
        callback.submit(datas);
    }

    /**
     * Fills four rows, t1 to t4. Each row gets the current preference, a writer for the new value,
     * a SettingType id for tracking, and its on and off titles.
     */
    private static void setupToggles(Context context, View root) {
        ViewStub stub = (ViewStub) root.findViewById(R.id.activity_dialog_content_toggles);
        if (stub != null) {
            stub.inflate();
        }

        View reuse = root.findViewById(R.id.t1);
        setupToggleItem(context, reuse, AppPreferences.isRestoreWithLastSavingConfig(context), (value -> setReuseEnabled(context, value)), 8, R.string.setting_item_reuse, R.string.setting_item_reuse_n);

        View frameOnly = root.findViewById(R.id.t2);
        setupToggleItem(context, frameOnly, AppPreferences.isSavingFrameOnlyCrop(context), value -> setFrameOnlyEnabled(context, value), 11, R.string.setting_item_frame_only, R.string.setting_item_frame_only_n);

        View crop = root.findViewById(R.id.t3);
        setupToggleItem(context, crop, AppPreferences.isSavingWithCrop(context), value -> setCropEnabled(context, value), 2, R.string.setting_item_crop, R.string.setting_item_crop_n);

        View qt = root.findViewById(R.id.t4);
        setupToggleItem(context, qt, AppPreferences.isSavingQuality(context), (value -> toggleQuality(context, value)), 16, R.string.setting_item_quality, R.string.setting_item_quality_n);
    }

    private static void setReuseEnabled(Context context, boolean value) {
        AppPreferences.setRestoreWithLastSavingConfig(context, value);
    }

    private static void setFrameOnlyEnabled(Context context, boolean value) {
        AppPreferences.setSavingFrameOnlyCrop(context, value);
    }

    private static void setCropEnabled(Context context, boolean value) {
        AppPreferences.setSavingWithCrop(context, value);
    }

    private static void toggleQuality(Context context, boolean value) {
        AppPreferences.toggleSavingQuality(context);
    }

    /**
     * The row shows the initial state and title, and a tap on the button's parent toggles the
     * button. The state listener is attached only after the delay from
     * ScaledSizes.scaled500Fourth(). State changes before then, including any caused by
     * setChecked, reach no listener, so they neither write preferences nor track events.
     */
    private static void setupToggleItem(Context context, View reuse, boolean init, ToggleChangeListener listener, int settingId, int onTitle, int offTitle) {
        FaceOffToggleButton reuseButton = (FaceOffToggleButton) reuse.findViewById(R.id.label_toggle);
        reuseButton.setChecked(init);
        TextView reuseTitle = (TextView) reuse.findViewById(R.id.toggle_title);
        reuseTitle.setText(init ? onTitle : offTitle);
        View.OnClickListener l = v -> toggleButton(reuseButton, v);
        ((View) reuseButton.getParent()).setOnClickListener(l);
        reuseTitle.postDelayed(() -> bindStateListener(reuseButton, listener, reuseTitle, onTitle, offTitle, context, settingId),
                ScaledSizes.scaled500Fourth());
    }

    private static void toggleButton(FaceOffToggleButton button, View v) {
        button.toggle();
    }

    private static void bindStateListener(FaceOffToggleButton button, ToggleChangeListener listener, TextView title, int onTitle, int offTitle, Context context, int settingId) {
        button.setOnStateChangeListener((percent, direction, buttonView) -> onToggleStateChanged(listener, title, onTitle, offTitle, context, settingId, percent, direction, buttonView));
    }

    /**
     * Only LEFT and RIGHT directions act; RIGHT means on. For those, the preference is written,
     * the title is swapped and the click is tracked. Every other direction is ignored.
     */
    private static void onToggleStateChanged(ToggleChangeListener listener, TextView reuseTitle, int onTitle, int offTitle, Context context, int settingId, float percent, ColorInterpolator.SlideDirection direction, FaceOffToggleButton buttonView) {
        if (direction == ColorInterpolator.SlideDirection.LEFT
                || direction == ColorInterpolator.SlideDirection.RIGHT) {
            listener.change(direction == ColorInterpolator.SlideDirection.RIGHT);
            reuseTitle.setText(direction == ColorInterpolator.SlideDirection.RIGHT ? onTitle : offTitle);
            trackSettingClick(context, settingId, reuseTitle);
        }
    }

    /**
     * The event value is the constant name in SettingType whose value equals settingId. The tip
     * shows the new title only when the context is a DefaultAnimActivity.
     */
    private static void trackSettingClick(Context context, int settingId, TextView reuseTitle) {
        EventTracker.track(context, "setting_item_clicked",
                PersistUtil.findConstantName(settingId, SettingType.class));
        if (context instanceof DefaultAnimActivity) {
            ((DefaultAnimActivity) context).showTip(reuseTitle.getText().toString());
        }
    }

    /**
     * Click listeners are bound only when the stub is found. Each listed item then shows its own
     * hint through showPayItemTip.
     */
    private static void setupVipPrivilege(View root) {
        ViewStub stub = (ViewStub) root.findViewById(R.id.activity_dialog_vip_privilege);
        if (stub != null) {
            stub.inflate();
            ViewUtil.setClickListeners((ViewGroup) root, t -> onVipItemClick(t), R.id.pay_item_all, R.id.pay_item_frame, R.id.pay_item_scene, R.id.pay_item_sticker, R.id.pay_item_ad, R.id.pay_item_quality, R.id.pay_item_batch, R.id.pay_item_fack_comment, R.id.pay_item_template, R.id.pay_item_custom_bg);
        }
    }

    private static void onVipItemClick(View t) {
        showPayItemTip(t);
    }

    /**
     * The main title is hidden, and the typeface loaded from the font asset is applied to three
     * PlumbTextViews. The provider returns one empty string, so submit always receives a single
     * entry.
     */
    private static DataProvider setupVerticalText(View root) {
        ViewStub stub = (ViewStub) root.findViewById(R.id.activity_dialog_vertical_text);
        if (stub != null) {
            stub.inflate();
        }
        root.findViewById(R.id.activity_dialog_title).setVisibility(View.GONE);

        Typeface typeface = FontLoader.loadTypefaceFromPath("fonts/ChangFangSong.ttf.zip");
        ((PlumbTextView) root.findViewById(R.id.title)).setTypeface(typeface);
        ((PlumbTextView) root.findViewById(R.id.content)).setTypeface(typeface);
        ((PlumbTextView) root.findViewById(R.id.time)).setTypeface(typeface);

        return () -> getEmptyData();
    }

    private static String[] getEmptyData() {
        return new String[]{""};
    }

    /**
     * After each edit, the watcher checks for either of two fixed phrases. It shows a hint for
     * each phrase found, so the hint repeats on every edit while the phrase remains.
     */
    private static DataProvider setupMultiEdit(View root) {
        ViewStub stub = (ViewStub) root.findViewById(R.id.activity_dialog_multi_edit);
        if (stub != null) {
            stub.inflate();
        }

        MultiLineNoteEditText description = (MultiLineNoteEditText) root.findViewById(R.id.t_dialog_input_content);
        MultiLineNoteEditText contact = (MultiLineNoteEditText) root.findViewById(R.id.contact);
        description.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().contains("二维码")) {
                    ToastUtils.showHint("需充值去二维码");
                }
                if (s.toString().contains("水印")) {
                    ToastUtils.showHint("需充值去水印");
                }
            }
        });

        return () -> getTextContents(description, contact);
    }

    /**
     * The order is fixed: index 0 is the description and index 1 the contact, which
     * confirmAction's check for 4500 relies on.
     */
    private static String[] getTextContents(MultiLineNoteEditText description, MultiLineNoteEditText contact) {
        return new String[]{description.getContent(), contact.getContent()};
    }

    /**
     * The provider looks up the input on each call, so it returns the text present when confirm is
     * tapped.
     */
    private static DataProvider setupEditContent(View root) {
        ViewStub stub = (ViewStub) root.findViewById(R.id.activity_dialog_content_edit);
        if (stub != null) {
            stub.inflate();
        }
        return () -> getInputText(root);
    }

    /**
     * Surrounding whitespace is trimmed; input of only spaces submits an empty string.
     */
    private static String[] getInputText(View root) {
        EditText input = (EditText) root.findViewById(R.id.t_dialog_input_content);
        return new String[]{input.getText().toString().trim()};
    }

    private static void bindClose(View root, DialogCallback callback) {
        View.OnClickListener l = v -> onCloseClick(callback, v);
        root.findViewById(R.id.close).setOnClickListener(l);
    }

    /**
     * Close reports through cancel, never through submit.
     */
    private static void onCloseClick(DialogCallback callback, View v) {
        if (callback == null) return;
        callback.cancel();
    }

    /**
     * If the description does not contain the contact value, addSpan links nothing and the text
     * stays plain.
     */
    private static void setupJoinQq(Context context, TextView content, String description) {
        String qq = context.getString(R.string.setting_join_qq_value);
        setClickableSpans(content, description, (text) -> copyQq(context, text), qq);
    }

    private static void copyQq(Context context, String text) {
        copyQqNumber(context, text);
    }

    /**
     * The tapped text is copied to the clipboard, and the toast stays up for 5000 ms.
     */
    private static void copyQqNumber(Context context, String text) {
        ClipboardUtils.copyText(context, text);
        ToastUtils.show(context, context.getString(R.string.setting_join_qq_message_copied), 5000);
    }

    /**
     * Each tag links only its first occurrence in the content. LinkMovementMethod is needed for
     * taps to reach the spans, and the transparent highlight removes the pressed background.
     */
    public static void setClickableSpans(TextView view, String content, SpanClickListener listener, String... tags) {
        SpannableString span = new SpannableString(content);
        for (String tag : tags) {
            addSpan(span, content, listener, tag);
        }
        view.setText(span);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(Color.TRANSPARENT);
    }

    private static void addSpan(SpannableString span, String content, SpanClickListener listener, String tag) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                listener.spanClicked(tag);
            }

            // Links are drawn black instead of in the default link color.
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);    // set text color
                ds.linkColor = Color.BLACK; // set link color
            }
        };
        // indexOf gives -1 for a tag that is absent, and setSpan then throws
        // IndexOutOfBoundsException. The catch skips that tag and leaves the others linked.
        int indexed = content.indexOf(tag);
        try {
            span.setSpan(clickableSpan, indexed, indexed + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ignore) {
        }
    }

    /**
     * Each privilege item id shows its own fixed hint; any other id shows nothing.
     */
    private static void showPayItemTip(View v) {
        switch (v.getId()) {
            case R.id.pay_item_all:
                ToastUtils.showHint("可点每一条大致了解功能");
                break;
            case R.id.pay_item_frame:
                ToastUtils.showHint("畅享所有框，没二维码没水印");
                break;
            case R.id.pay_item_scene:
                ToastUtils.showHint("畅享所有背景图，没二维码没水印");
                break;
            case R.id.pay_item_sticker:
                ToastUtils.showHint("一些更可爱的贴纸");
                break;
            case R.id.pay_item_ad:
                ToastUtils.showHint("不看那些烦人的广告");
                break;
            case R.id.pay_item_template:
                ToastUtils.showHint("收藏•套用别人或自己以前的框背景、卡纸等");
                break;
            case R.id.pay_item_quality:
                ToastUtils.showHint("保存图片的分辨率大小");
                break;
            case R.id.pay_item_batch:
                ToastUtils.showHint("快速批量加框");
                break;
            case R.id.pay_item_fack_comment:
                ToastUtils.showHint("复制•使用儿童美术作品点评文字");
                break;
            case R.id.pay_item_custom_bg:
                ToastUtils.showHint("上传•使用自己的图片当背景");
                break;
            default:
        }
    }

    // dialog types that hide the close button
    private static boolean isSpecialDialog(int type) {
        // 10000 has no branch in setupDialog, so it shows plain text with close hidden.
        return type == 10000
                || type == 10010
                || type == 10040
                || type == 10011
                || type == 10030;
    }

    /**
     * Called only when confirm is tapped, so it returns the input present at that moment.
     */
    interface DataProvider {
        String[] getData();
    }


    interface ToggleChangeListener {
        void change(boolean value);
    }

    public interface SpanClickListener {
        void spanClicked(String clickedText);
    }

    /**
     * submit receives provider data from confirm or a tag's text from a span tap; cancel comes
     * only from close.
     */
    public interface DialogCallback {
        void submit(String... data);

        void cancel();
    }
}
