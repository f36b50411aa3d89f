/*
 * Mirrors the text from a TextProvider into a VInput or HInput target after every edit of the
 * field it watches. setTarget chooses the view and returns this for chaining. The new text is read
 * from the provider, not from the Editable, and any other target type is ignored.
 */
package com.privetra.fui.poster;

import android.text.Editable;
import android.view.View;

import com.privetra.common.widget2.SimpleTextWatcher;
import com.privetra.fui.bz.poster.widget.HInput;
import com.privetra.fui.bz.poster.widget.VInput;

public class TextSyncWatcher extends SimpleTextWatcher {

    private final TextProvider provider;
    private View target;

    TextSyncWatcher(TextProvider provider) {
        this.provider = provider;
    }

    TextSyncWatcher setTarget(View target) {
        this.target = target;
        return this;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (target == null) {
            return;
        }
        // Only VInput and HInput targets are updated; any other view is left unchanged.
        if (target instanceof VInput) {
            ((VInput) target).setText(provider.getText());
        } else if (target instanceof HInput) {
            ((HInput) target).setText(provider.getText());
        }
    }

    interface TextProvider {
        String getText();
    }
}
