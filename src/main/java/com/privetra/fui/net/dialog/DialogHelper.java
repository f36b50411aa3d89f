/*
 * Shows the app's dialogs and reports how they ended. Pay-type dialogs appear in one of two ways.
 * One is an in-window Dialog wired through DialogUtil.setupDialog. The other, through
 * showAnimated, starts DialogActivity with a shared-element transition from a tapped view. Both
 * routes end in onSubmitted for side effects and in notifyResult, which forwards to the one
 * DismissListener held by the singleton; the activity route needs the host to forward
 * onActivityResult here. The static showConfirm, showExpiry, showScore and showInput methods
 * instead wrap a dialog in an Observable that emits the user's choice.
 */
package com.privetra.fui.net.dialog;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.StringUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.dialog.DialogActivity;
import com.privetra.common.widget.tagview.TagModels;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.db.pending.FeedbackSender;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dialog相关Helper
 */

public class DialogHelper {

    private static final String TAG = DialogHelper.class.getSimpleName();

    /**
     * Only one listener is held for the whole process, because the instance is a singleton;
     * setListener replaces any earlier one.
     */
    private DismissListener listener;

    /**
     * Private so the only instance is the one InstanceHolder creates.
     */
    private DialogHelper() {

    }

    /**
     * Class initialization of InstanceHolder builds the instance on the first call, without
     * explicit locking.
     */
    public static DialogHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Passes 1000 to DialogUtil.setupDialog; showImmediately passes 0.
     */
    public boolean showDialog(Context context, int type) {
        return showPayDialog(context, type, 1000);
    }

    public boolean showImmediately(Context context, int type) {
        return showPayDialog(context, type, 0);
    }

    /**
     * Scene transitions need API 21, so older devices fall back to the plain Dialog with no delay,
     * and so does a null target view.
     */
    public boolean showAnimated(AppCompatActivity activity, View target, int type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || target == null) {
            return showPayDialog(activity, type, 0);
        }

        // If starting the activity throws, the exception is reported through FeedbackReporter and
        // the plain Dialog is shown instead, so the caller still gets a dialog.
        try {
            return startDialogActivity((Activity) activity, target, type);
        } catch (Exception e) {
            FeedbackReporter.reportException(activity, e);
            return showPayDialog(activity, type, 0);
        }
    }

    public boolean showPayDialog(Context context, int type, int delay) {
        // Returns false and shows nothing when the context is an Activity that ActivityUtils
        // reports as invalid; a non-Activity context skips this check.
        if (context instanceof Activity && !ActivityUtils.isActivityValid((Activity) context)) {
            return false;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        Dialog dialog = new Dialog(context, R.style.simple_dialog_theme);
        dialog.setContentView(contentView);
        // complete and result are shared between the callback, which fills them, and the dismiss
        // listener, which reads them; result holds at most one array because each completion
        // clears it first.
        AtomicBoolean complete = new AtomicBoolean(false);
        List<String[]> result = new ArrayList<>();
        // For this route notifyResult runs only from the dismiss listener, so cancel and submit
        // report their outcome by dismissing the dialog.
        dialog.setOnDismissListener(dialog1 -> onPayDismiss(complete, type, result, dialog1));
        DialogUtil.setupDialog(context, new DialogUtil.DialogCallback() {
            // State is set before dismiss() because dismissing leads to onPayDismiss, which reads
            // complete and result.
            private void complete(boolean success, String... input) {
                complete.set(success);
                result.clear();
                result.add(input);
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                // cancel() ends the dialog as not completed, with one empty string as the result.
                complete(false, "");
            }

            @Override
            public void submit(String... input) {
                // onSubmitted runs before complete(), so its side effect comes before the listener
                // is notified.
                DialogHelper.this.onSubmitted(context, type, input);
                complete(true, input);
            }
        }, contentView, type, delay);
        // Returning true only means the dialog was shown; the outcome arrives later through the
        // listener.
        dialog.show();
        return true;
    }

    /**
     * If the dialog closes without cancel or submit, complete stays false and the listener gets an
     * empty array.
     */
    private void onPayDismiss(AtomicBoolean complete, int type, List<String[]> result, DialogInterface dialog1) {
        notifyResult(complete.get(), type, result.isEmpty() ? new String[]{} : result.get(0));
    }

    /**
     * The start color comes from the target's transition tag if set, else 0, and the radius
     * defaults to 1 dp in pixels; a TagModels target overrides both with its own background color
     * and border radius.
     */
    public boolean startDialogActivity(Activity activity, View target, int type) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return false;
        }
        Intent intent = new Intent(activity, DialogActivity.class);
        // The launched activity must use the same transition name string for the target view to be
        // paired as the shared element.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, target,
                activity.getString(R.string.activity_dialog_transition));
        int startColor = 0;
        Object startColorTag = target.getTag(R.id.transition_dialog_start_color_tag);
        if (startColorTag != null) {
            // The tag is expected to hold an Integer color, since it is unboxed by cast.
            startColor = (int) startColorTag;
        }
        float radius = DisplayUtil.dpToPx(1);
        if (target instanceof TagModels) {
            TagModels tagModels = (TagModels) target;
            startColor = tagModels.getTagBackgroundColor();
            radius = tagModels.getBorderRadius();
        }
        intent.putExtra("start_color_key", startColor);
        intent.putExtra("end_color_key", ContextCompat.getColor(activity, R.color.dialog_activity_dialog_color));

        intent.putExtra("radius_key", radius);
        intent.putExtra("dialog_type_key", type);
        // Request code 100 is the value onActivityResult matches to pick up this activity's
        // result.
        activity.startActivityForResult(intent, 100, options.toBundle());
        return true;
    }

    /**
     * Any request code other than 100 is ignored. When no Intent comes back, the type becomes -1,
     * and handleResult still runs so that a cancel is still reported.
     */
    public void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        int dialogType;
        if (requestCode == 100) {
            if (data != null) {
                dialogType = data.getIntExtra("dialog_type_key", -1);
            } else {
                dialogType = -1;
            }
            handleResult(activity, resultCode, dialogType, data);
        }
    }

    /**
     * RESULT_OK mirrors a pay-dialog submit: onSubmitted runs, then the listener gets true. Cancel
     * sends false with one empty string. Other result codes notify nothing.
     */
    private void handleResult(AppCompatActivity activity, int resultCode, int dialogType, Intent data) {
        switch (resultCode) {
            case AppCompatActivity.RESULT_OK:
                // The submitted strings come back under the "dia_input" extra.
                String[] input = data.getStringArrayExtra("dia_input");
                onSubmitted(activity, dialogType, input);
                notifyResult(true, dialogType, input);
                break;
            case AppCompatActivity.RESULT_CANCELED:
                notifyResult(false, dialogType, "");
                break;
            default:
                break;
        }
    }

    /**
     * Copies the field to a local so the null check and the call use the same listener; with no
     * listener the outcome is dropped.
     */
    private void notifyResult(boolean complete, int type, String... result) {
        DismissListener dismissListener = listener;
        if (dismissListener == null) {
            return;
        }
        dismissListener.dismissNotifyUI(complete, type, result);
    }

    /**
     * A problem report (4000) or feedback (4500) with text is stored for sending, its inputs on
     * separate lines; an empty text is dropped. Type 1000 runs DialogUtil.showDonateError with 0.
     */
    private void onSubmitted(Context context, int type, String... result) {
        if (type == 4000 || type == 4500) {
            if (result != null && result.length > 0 && !TextUtils.isEmpty(result[0])) {
                // For example, inputs {"slow", "crash"} with type 4000 are stored as "slow\ncrash"
                // under type 4000.
                FeedbackSender.insertFeedback(context, TextUtils.join("\n", result), type);
            }
        } else if (type == 1000) {
            DialogUtil.showDonateError(context, 0);
        }
    }

    /**
     * Passing null stops notifications; results that arrive while no listener is set are not kept
     * for later.
     */
    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Holder class so the singleton is created lazily on first access to getInstance.
     */
    private static class InstanceHolder {
        private static final DialogHelper INSTANCE = new DialogHelper();
    }

    /**
     * 相关钩子
     */
    public interface DismissListener {
        /**
         * 此Dialog在消失/回调时的钩子
         *
         * @param complete Dialog是否完成
         * @param type     Dialog类型
         * @param result   若Dialog完成，则是返回的结果
         */
        void dismissNotifyUI(boolean complete, int type, String... result);
    }

    /**
     * 显示一个确认Dialog
     *
     * @param content 内容
     * @return 操作成功返回true，否则返回false
     */
    public static Observable<Boolean> showConfirm(int content) {
        // An empty confirm string keeps the layout's own confirm label, because buildConfirm only
        // overrides it when the string is non-empty.
        return showConfirm(FuiApplication.getInstance().getString(content), "");
    }

    public static Observable<Boolean> showConfirm(int content, int confirm) {
        Context context = FuiApplication.getInstance();
        return showConfirm(context.getString(content), context.getString(confirm));
    }

    public static Observable<Boolean> showConfirm(String content, String confirm) {
        // An empty title hides the secondary text view in buildConfirm.
        return showConfirm(content, "", confirm);
    }

    public static Observable<Boolean> showConfirm(String content, String title, String confirm) {
        return showConfirm(content, title, confirm, false);
    }

    public static Observable<Boolean> showConfirm(String content, String title, String confirm, boolean hideCancel) {
        // Nothing is shown until subscription, and each subscription builds its own dialog; in
        // this class the emitter only receives onNext, once per button click.
        return Observable.create((ObservableOnSubscribe<Boolean>) callback -> showConfirmNow(content, title, confirm, hideCancel, callback));
    }

    private static void showConfirmNow(String content, String title, String confirm, boolean hideCancel, ObservableEmitter callback) {
        postConfirm(content, title, confirm, hideCancel, (ObservableEmitter<Boolean>) callback);
    }

    private static void postConfirm(String content, String title, String confirm, boolean hideCancel, ObservableEmitter<Boolean> callback) {
        // Because of the 200 ms delay, the dialog targets whichever activity is current when the
        // delay ends, not the one current at subscription.
        FuiApplication.getInstance().runInBackgroundDelayed(() -> buildConfirm(title, content, confirm, callback, hideCancel), 200);
    }

    private static void buildConfirm(String title, String content, String confirm, ObservableEmitter callback, boolean hideCancel) {
        Activity activity = FuiApplication.getInstance().getCurrentActivity();
        boolean valid = ActivityUtils.isActivityValid(activity);
        Logger.debug(TAG, "Start: " + valid + ", " + activity);
        // With no valid current activity it returns without showing a dialog or emitting, so the
        // subscriber receives nothing.
        if (!valid) {
            return;
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_simple, null);
        Dialog dialog = new Dialog(activity, R.style.simple_dialog_theme);
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(null);
        // Not cancelable, so back press or an outside touch cannot close it; only the confirm and
        // close buttons end it, each emitting once.
        dialog.setCancelable(false);
        TextView titleView = (TextView) contentView.findViewById(R.id.activity_dialog_title);
        TextView contentTxt = (TextView) contentView.findViewById(R.id.activity_dialog_content);
        // The title argument fills the content text view and the content argument fills the title
        // view; an empty title hides that content view.
        if (TextUtils.isEmpty(title)) {
            contentTxt.setVisibility(View.GONE);
        } else {
            contentTxt.setVisibility(View.VISIBLE);
            contentTxt.setText(title);
        }
        titleView.setText(content);
        TextView confirmTxt = (TextView) contentView.findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(confirm)) {
            confirmTxt.setText(confirm);
        }
        confirmTxt.setOnClickListener(v -> onConfirmClick(callback, dialog, v));
        // hideCancel only hides the close button; its click listener is still attached below.
        contentView.findViewById(R.id.close).setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.close).setOnClickListener(v -> onCancelClick(callback, dialog, v));
        dialog.show();
    }

    private static void onConfirmClick(ObservableEmitter callback, Dialog dialog, View v) {
        callback.onNext(true);
        dialog.dismiss();
    }

    private static void onCancelClick(ObservableEmitter callback, Dialog dialog, View v) {
        callback.onNext(false);
        dialog.dismiss();
    }

    /**
     * Progress runs from 0 to 1095 and starts at 365; the raw progress value is emitted.
     */
    public static Observable<Integer> showExpiry(Context context) {
        return showSeek(context, "期限: ", 1095, 365);
    }

    /**
     * Progress runs from 0 to 100 and starts at 21.
     */
    public static Observable<Integer> showScore(Context context) {
        return showSeek(context, "得分: ", 100, 21);
    }

    /**
     * Unlike showConfirm, this uses the given context directly and builds the dialog as soon as it
     * is subscribed, with no delay.
     */
    private static Observable<Integer> showSeek(Context context, String title, int bounds, int current) {
        return Observable.create((ObservableOnSubscribe<Integer>) callback -> buildSeek(context, bounds, current, title, callback));
    }

    private static void buildSeek(Context context, int bounds, int current, String title, ObservableEmitter callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_seek, null);
        Dialog dialog = new Dialog(context, R.style.simple_dialog_theme);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        TextView titleView = (TextView) contentView.findViewById(R.id.activity_dialog_title);
        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.dialog_seek);
        // setMax runs before setProgress because SeekBar's default maximum is 100; for showExpiry,
        // setting 365 first would clamp it to 100.
        seekBar.setMax(bounds);
        seekBar.setProgress(current);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setHtmlCount(titleView, title, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sets the title once before any user move so the starting value shows, for example the
        // title followed by 365 for showExpiry.
        setHtmlCount(titleView, title, seekBar.getProgress());
        contentView.findViewById(R.id.confirm).setOnClickListener(v -> onSeekConfirm(callback, seekBar, dialog, v));
        // Close dismisses without emitting, so the subscriber gets a value only on confirm.
        contentView.findViewById(R.id.close).setOnClickListener(v -> onSeekClose(dialog, v));
        dialog.show();
    }

    private static void onSeekConfirm(ObservableEmitter callback, SeekBar seekBar, Dialog dialog, View v) {
        callback.onNext(seekBar.getProgress());
        dialog.dismiss();
    }

    private static void onSeekClose(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Confirm emits the trimmed text only when StringUtil.isMobileNumber accepts it; otherwise a
     * toast appears and the dialog stays open. Close emits an empty string.
     */
    public static Observable<String> showInput(Context context, String title, String content) {
        return Observable.create((ObservableOnSubscribe<String>) callback -> buildInput(context, title, content, callback));
    }

    private static void buildInput(Context context, String title, String content, ObservableEmitter callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        Dialog dialog = new Dialog(context, R.style.simple_dialog_theme);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        TextView titleView = (TextView) contentView.findViewById(R.id.activity_dialog_title);
        TextView contentTxt = (TextView) contentView.findViewById(R.id.activity_dialog_content);
        titleView.setText(title);
        contentTxt.setText(content);
        EditText editText = (EditText) contentView.findViewById(R.id.dialog_input);
        contentView.findViewById(R.id.confirm).setOnClickListener(v -> onInputConfirm(editText, dialog, callback, v));
        contentView.findViewById(R.id.close).setOnClickListener(v -> onInputClose(dialog, callback, v));
        dialog.show();
    }

    private static void onInputConfirm(EditText editText, Dialog dialog, ObservableEmitter callback, View v) {
        String content = editText.getText().toString().trim();
        if (StringUtil.isMobileNumber(content)) {
            // Dismisses before emitting, so the dialog is already closing when the subscriber
            // receives the number.
            dialog.dismiss();
            callback.onNext(content);
        } else {
            ToastUtils.show("手机号似乎出错了");
        }
    }

    private static void onInputClose(Dialog dialog, ObservableEmitter callback, View v) {
        dialog.dismiss();
        callback.onNext("");
    }

    /**
     * Builds HTML from the title plus the count in underlined bold, for example count 21 gives
     * title + "<u><strong>21</strong></u>"; the title text is parsed as HTML as well.
     */
    private static void setHtmlCount(TextView view, String title, int count) {
        view.setText(Html.fromHtml(title + "<u><strong>" + count + "</strong></u>"));
    }

}
