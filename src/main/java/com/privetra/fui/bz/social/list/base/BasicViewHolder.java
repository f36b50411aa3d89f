/*
 * ViewHolder that only hands the item view to BaseViewHolder and adds nothing else.
 */
package com.privetra.fui.bz.social.list.base;

import android.view.View;

import com.privetra.w.other.BaseViewHolder;

public class BasicViewHolder extends BaseViewHolder {
	public BasicViewHolder(View itemView) {
		super(itemView);
	}
}
