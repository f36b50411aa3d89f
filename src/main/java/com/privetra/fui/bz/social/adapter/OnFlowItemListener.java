package com.privetra.fui.bz.social.adapter;

import android.view.View;

import com.privetra.fui.bz.social.entity.status.Status;

import java.util.List;

/**
 * Clicks on the items of a status flow.
 */
public interface OnFlowItemListener {
    void onItemClick(View convertView, View itemView, int position, Status status, List<Status> statuses);

    void onItemLike(View view, Status status);
}
