/*
 * Pairs a fixed bitmap with a reassignable integer index; only the index can change after
 * construction.
 */
package com.privetra.common.graphics;

import android.graphics.Bitmap;

public class IndexedBitmap {
	private int index;
	private final Bitmap bitmap;
	
	public IndexedBitmap(int index, Bitmap bitmap) {
		this.index = index;
		this.bitmap = bitmap;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
