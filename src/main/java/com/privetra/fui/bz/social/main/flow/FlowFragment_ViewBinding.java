/*
 * Binds FlowFragment's model field to the FlowModel view with id base_model in the source view,
 * failing if it is absent or of another type, and unbind sets the field back to null.
 */
package com.privetra.fui.bz.social.main.flow;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class FlowFragment_ViewBinding implements Unbinder {
    private FlowFragment target;

    public FlowFragment_ViewBinding(FlowFragment target, View source) {
        this.target = target;

        target.model = Utils.findRequiredViewAsType(source, R.id.base_model, "field 'model'", FlowModel.class);
    }

    @Override
    public void unbind() {
        FlowFragment target = this.target;
        // target is nulled by the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.model = null;
    }
}
