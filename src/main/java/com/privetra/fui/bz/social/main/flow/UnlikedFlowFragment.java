/*
 * Flow page where a like tap can remove the item: after the inherited like call returns, a status
 * whose iLike is false is taken out of the list.
 */
package com.privetra.fui.bz.social.main.flow;

import android.content.Context;
import android.view.View;

import com.privetra.fui.bz.social.entity.status.Status;

public class UnlikedFlowFragment extends FlowFragment {
    public UnlikedFlowFragment(Context context) {
        super(context);
    }

    @Override
    public void onItemLike(View convertView, Status status) {
        super.onItemLike(convertView, status);
        if (!status.iLike) {
            model.removeStatusItem(status);
        }
    }
}
