/*
 * Immutable, serializable width-by-height pair compared by value, printed as e.g. 640x480, and
 * valid only when both sides are positive.
 */
package com.privetra.common.graphics;

import java.io.Serializable;

public final class Size implements Serializable {
	private final int width;
	private final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object obj) {
		// Any non-Size object, null included, compares unequal.
		boolean result = false;
		if (obj == null) {
			result = false;
		} else if (this == obj) {
			result = true;
		} else if (obj instanceof Size) {
			Size other = (Size) obj;
			result = width == other.width
					&& height == other.height;
		}
		return result;
	}

	/**
	 * Example: width 1, height 2 rotates to 65536, XOR 2 gives 65538; equal sizes always hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		// Height XOR width rotated by 16 bits
		return height ^ ((width >>> 16) | (width << 16));
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}

	public boolean isValid() {
		return width > 0 && height > 0;
	}
}
