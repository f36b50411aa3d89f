/*
 * No-op seek bar listener; subclasses can override just the callbacks they need while the others
 * do nothing.
 */
package com.privetra.common.widget2;

import android.widget.SeekBar;

public class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
