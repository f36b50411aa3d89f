// Stand-in for the ycuwq date picker's DatePickerDialogFragment (com.ycuwq.datepicker.date), which no
// registry here serves. A bottom dialog with the platform DatePicker between a minimum and a
// maximum date; months are 1-12 in every call, as in the ycuwq picker.
package com.ycuwq.datepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

public class DatePickerDialogFragment extends DialogFragment {
    private OnInitListener initListener;
    private OnDateChooseListener chooseListener;
    private OnDateScrollListener scrollListener;
    private long maxDate = Long.MAX_VALUE;
    private long minDate = Long.MIN_VALUE;
    private int year = -1;
    private int month;
    private int day;

    public interface OnInitListener {
        void onInit(DatePickerDialogFragment picker);
    }

    public interface OnDateChooseListener {
        void onDateChoose(int year, int month, int day);
    }

    public interface OnDateScrollListener {
        void onDateScroll(boolean yearChanged, int year, int month, int previousMonth);
    }

    public void setOnInitListener(OnInitListener listener) {
        this.initListener = listener;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDateScrollListener(OnDateScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnDateChooseListener(OnDateChooseListener listener) {
        this.chooseListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (initListener != null) {
            initListener.onInit(this);
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        DatePicker picker = new DatePicker(getActivity());
        if (maxDate != Long.MAX_VALUE) picker.setMaxDate(maxDate);
        if (minDate != Long.MIN_VALUE) picker.setMinDate(minDate);
        if (year >= 0) {
            picker.init(year, month - 1, day, this::onScrolled);
        } else {
            picker.setOnDateChangedListener(this::onScrolled);
        }
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (chooseListener != null) {
                chooseListener.onDateChoose(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
            }
            dismiss();
        });
        root.addView(picker);
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private void onScrolled(DatePicker view, int newYear, int monthOfYear, int dayOfMonth) {
        int previousMonth = month;
        boolean yearChanged = newYear != year;
        year = newYear;
        month = monthOfYear + 1;
        day = dayOfMonth;
        if (scrollListener != null) {
            scrollListener.onDateScroll(yearChanged, year, month, previousMonth);
        }
    }
}
