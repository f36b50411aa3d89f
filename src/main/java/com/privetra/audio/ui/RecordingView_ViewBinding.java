/*
 * Binds the record view, countdown text and progress ring of a RecordingView by id, and fails if a
 * required view is missing or has the wrong type.
 */
package com.privetra.audio.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.common.widget.loading.ColorLoadingView;
import com.privetra.fui.R;

public class RecordingView_ViewBinding implements Unbinder {

    private RecordingView target;

    public RecordingView_ViewBinding(RecordingView target, View source) {
        this.target = target;

        target.recode = Utils.findRequiredView(source, R.id.recode, "field 'recode'");
        target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
        target.progressRing = Utils.findRequiredViewAsType(source, R.id.progress_ring, "field 'progressRing'", ColorLoadingView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws because the first one nulls target; after the first unbind, the
        // view fields are null again.
        RecordingView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recode = null;
        target.progressText = null;
        target.progressRing = null;
    }
}
