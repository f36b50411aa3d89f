/*
 * Single-line text view truncated with a trailing ellipsis. It reports selection changes to an
 * optional callback, and only when the selected state actually flips.
 */
package com.privetra.fui.editor.main.bottom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SelectNotifyText extends AppCompatTextView {

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    interface SelectCallback {
        void onSelectedChange(boolean selected);
    }

    private SelectCallback callback;

    public SelectNotifyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    /**
     * The final setEllipsize call decides the result: one line, truncated at the end.
     */
    private void configure(Context context) {
        final TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.valueOf("END");
        setEllipsize(ellipsize);
        setSingleLine(true);
        setEllipsize(null);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setSelected(final boolean selected) {
        // The old state is read before super changes it. Setting the same value twice, or having
        // no callback, produces no notification.
        final boolean old = isSelected();
        super.setSelected(selected);
        if (callback == null) return;
        // Notify only when the selection state actually changes
        if (old && !selected) {
            callback.onSelectedChange(false);
        } else if (!old && selected) {
            callback.onSelectedChange(true);
        }
    }
}
