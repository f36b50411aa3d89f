/*
 * Pairs a bitmap with an x/y offset that starts at 0,0 and is set as a pair through setOffset.
 */
package com.privetra.common.graphics;

import android.graphics.Bitmap;

public class PositionedBitmap {
	private Bitmap bitmap;
	private float x;
	private float y;
	
	public PositionedBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setOffset(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
}
