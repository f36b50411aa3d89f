/*
 * Binds the activity's three views by id when constructed and clears them on unbind. The target
 * reference doubles as the guard, so a second unbind throws IllegalStateException.
 */
package com.privetra.fui.bz.auspicious;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.sybetia.switcher.SwitcherC;
import com.privetra.fui.R;

public class AuspiciousActivity_ViewBinding implements Unbinder {
    private AuspiciousActivity target;

    /**
     * Each lookup is required, so a layout that lacks one of these ids, or holds a view of another
     * type under it, fails here.
     */
    public AuspiciousActivity_ViewBinding(AuspiciousActivity target, View source) {
        this.target = target;
        target.preview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", RecyclerView.class);
        target.main = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", AuspiciousImage.class);
        target.bgSwitcher = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bg_switcher, "field 'bgSwitcher'", SwitcherC.class);
    }

    @Override
    public void unbind() {
        AuspiciousActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.preview = null;
            target.main = null;
            target.bgSwitcher = null;
        }
    }
}
