/*
 * Builds a bottom-anchored, full-width sheet with a seek bar, a white and a black color swatch,
 * and cancel and confirm buttons, and forwards each interaction to the single AdjustListener set
 * by the caller. Seek changes and swatch taps are reported as they happen. The close is reported
 * once through onDismissed, with a canceled flag set by the cancel button, a dialog cancel or an
 * explicit finish call. The flag is an AtomicBoolean that is reset each time the dialog is
 * created, so a reshown instance starts as not canceled.
 */
package com.privetra.days.day;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.privetra.common.util.ViewUtil;
import com.privetra.days.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bottom dialog for adjusting the card background
 */
public class BgAdjustDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DatePickerBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bg_adjust_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DatePickerDialogAnim;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // A dim amount of 0 with FLAG_DIM_BEHIND keeps the dim flag set while nothing behind
            // the sheet visibly darkens.
            lp.dimAmount = 0f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Not-touch-modal lets touches outside the sheet reach the card beneath while the
            // sheet stays open. Because outside-touch cancel is turned off above, those touches do
            // not close it, and the watch flag only delivers outside events.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        SeekBar bar = view.findViewById(R.id.seek);
        View textColorW = view.findViewById(R.id.txt_color_w);
        View textColorB = view.findViewById(R.id.txt_color_b);

        textColorW.setBackground(ViewUtil.createCircleDrawable(Color.WHITE));
        textColorB.setBackground(ViewUtil.createCircleDrawable(Color.BLACK));
        textColorW.setOnClickListener(view1 -> onWhiteClicked(view1));
        textColorB.setOnClickListener(view1 -> onBlackClicked(view1));

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw bar progress is forwarded only when a listener is set; the receiver does
                // any scaling.
                if (listener == null) {
                    return;
                }
                listener.onAdjustProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Reset here because onCreateDialog runs on each show, and a cancel from an earlier
        // showing would otherwise carry into the next dismissal.
        canceled.set(false);
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> onCancelClicked(view1));

        ImageView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(view1 -> onConfirmClicked(view1));

        return dialog;
    }

    private void onWhiteClicked(View view) {
        if (listener == null) {
            return;
        }

        listener.onColorSelected(Color.WHITE);
    }

    private void onBlackClicked(View view) {
        if (listener == null) {
            return;
        }

        listener.onColorSelected(Color.BLACK);
    }

    private final AtomicBoolean canceled = new AtomicBoolean(false);
    private AdjustListener listener;

    /**
     * Setting the flag before dismiss makes onDismiss report canceled as true, while confirm
     * leaves the flag false.
     */
    private void onCancelClicked(View view) {
        canceled.set(true);
        dismiss();
    }

    private void onConfirmClicked(View view) {
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        canceled.set(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the flag to the listener; nothing is reported when finish has already cleared
        // the listener.
        super.onDismiss(dialog);
        if (listener == null) {
            return;
        }

        listener.onDismissed(canceled.get());
    }

    /**
     * Reports the outcome directly, with canceled as the inverse of isConfirmed, then drops the
     * listener so a later onDismiss does not report a second time. It does not dismiss the dialog.
     */
    public void finish(boolean isConfirmed) {
        if (listener == null) {
            return;
        }

        listener.onDismissed(!isConfirmed);
        setListener(null);
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    public interface AdjustListener {
        /**
         * @param ratio seek bar progress
         */
        void onAdjustProgress(int ratio);

        /**
         * canceled is true after the cancel button or a dialog cancel and false after confirm.
         */
        void onDismissed(boolean canceled);

        void onColorSelected(int color);
    }
}
