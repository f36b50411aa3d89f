/*
 * Callback that CatLoadingDialog runs once its dialog has been dismissed.
 */
package com.privetra.w.catloading;

public interface DismissListener {
	/**
	 * dismiss callback
	 */
	void onDismiss();
}
