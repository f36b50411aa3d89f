/*
 * Fills MainActivity's view fields from views found by id under a source view, and clears them
 * again on unbind. Each lookup is required: Butterknife's findRequiredViewAsType fails when the id
 * is missing or the view has the wrong type, and names the field in its message. Six fields are
 * bound, and unbind nulls the same six.
 */
package com.privetra.fui.editor.main;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.w_sticker.StickerView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.redo = Utils.findRequiredViewAsType(source, R.id.redo, "field 'redo'", ImageView.class);
        target.undo = Utils.findRequiredViewAsType(source, R.id.undo, "field 'undo'", ImageView.class);
        target.sticker = Utils.findRequiredViewAsType(source, R.id.sticker_view, "field 'sticker'", StickerView.class);
        target.mMainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mMainView'", MainView.class);
        target.lamp = Utils.findRequiredViewAsType(source, R.id.lamp, "field 'lamp'", ImageView.class);
        target.topLight = Utils.findRequiredViewAsType(source, R.id.top_light, "field 'topLight'", ImageView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before nulling the fields makes any second unbind hit the check above
        // and throw.
        this.target = null;

        target.redo = null;
        target.undo = null;
        target.sticker = null;
        target.mMainView = null;
        target.lamp = null;
        target.topLight = null;
    }
}
