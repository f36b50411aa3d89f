/*
 * Connects PMListActivity to its layout by looking up the list view by id and storing it in the
 * activity's messageModel field. unbind() clears that field and rejects a second call.
 */
package com.privetra.fui.bz.social.main.message;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.PMListModel;

public class PMListActivity_ViewBinding implements Unbinder {
    private PMListActivity target;

    public PMListActivity_ViewBinding(PMListActivity target, View source) {
        this.target = target;

        // Throws at bind time if R.id.list is missing or is not a PMListModel.
        target.messageModel = Utils.findRequiredViewAsType(source, R.id.list, "field 'messageModel'", PMListModel.class);
    }

    @Override
    public void unbind() {
        PMListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messageModel = null;
    }
}
