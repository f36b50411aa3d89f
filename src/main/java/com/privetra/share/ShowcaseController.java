/*
 * Wraps a SharePopup so callers can show it anchored to a view without showing it twice, and hide
 * it while learning whether it was visible.
 */
package com.privetra.share;

import android.view.View;

public class ShowcaseController {
	private final SharePopup popup;

	public ShowcaseController(final boolean hasShareBox, final int shareBoxStyle, final int margin) {
		popup = new SharePopup(hasShareBox, shareBoxStyle, margin);
	}

	public void setListener(final ShareItemListener listener) {
		popup.setShareListener(listener);
	}

	public void setPanelHeight(final int margin) {
		popup.setPanelHeight(margin);
	}

	/**
	 * Toggle is reached only while hidden, so here it always takes the show branch.
	 */
	public void show(final View anchor) {
		if (!isShowing()) {
			toggle(anchor);
		}
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	private void toggle(final View anchor) {
		setShowing(!popup.isShowing(), anchor);
	}

	private void setShowing(final boolean show, final View anchor) {
		if (show) {
			popup.showAnchored(anchor, 4, 0, false);
		} else if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	/**
	 * Dismisses even when already hidden; returns the visibility from before the dismiss.
	 */
	public boolean hide() {
		final boolean showing = popup.isShowing();
		popup.dismiss();
		return showing;
	}
}
