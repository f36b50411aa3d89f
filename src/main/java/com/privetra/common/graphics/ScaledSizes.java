/*
 * Supplies integer values as a global multiplier times a fixed base, so toggling the multiplier
 * rescales every value at once. Each method reads scale at call time, so results are not cached
 * and change as soon as toggleScale runs. Many methods share a base, such as 200 or 300, and
 * return equal results; the last five map named durations onto some of those methods.
 */
package com.privetra.common.graphics;

public class ScaledSizes {
	/**
	 * Public and writable; any value other than 1 makes toggleScale set it to 1.
	 */
	public static int scale = 1;
	
	// Switches the multiplier between 1 and 5
	public static int toggleScale() {
		if (scale == 1) {
			scale = 5;
		} else {
			scale = 1;
		}
		return scale;
	}
	
	/**
	 * With scale 5 this returns 1000; with scale 1 it returns 200.
	 */
	public static int scaled200First() {
		return scale * 200;
	}
	
	public static int scaled200Second() {
		return scale * 200;
	}
	
	public static int scaled1200First() {
		return scale * 1200;
	}
	
	public static int scaled1200Second() {
		return scale * 1200;
	}
	
	public static int scaled300First() {
		return scale * 300;
	}
	
	public static int scaled1000First() {
		return scale * 1000;
	}
	
	public static int scaled2000First() {
		return scale * 2000;
	}
	
	public static int scaled5000First() {
		return scale * 5000;
	}
	
	public static int scaled700First() {
		return scale * 700;
	}
	
	public static int scaled500First() {
		return scale * 500;
	}
	
	public static int scaled10() {
		return scale * 10;
	}
	
	public static int scaled300Second() {
		return scale * 300;
	}
	
	public static int scaled1000Second() {
		return scale * 1000;
	}
	
	public static int scaled200Third() {
		return scale * 200;
	}
	
	public static int scaled625() {
		return scale * 625;
	}
	
	public static int scaled200Fourth() {
		return scale * 200;
	}
	
	public static int scaled300Third() {
		return scale * 300;
	}
	
	public static int scaled300Fourth() {
		return scale * 300;
	}
	
	public static int scaled500Second() {
		return scale * 500;
	}
	
	public static int scaled300Fifth() {
		return scale * 300;
	}
	
	public static int scaled200Fifth() {
		return scale * 200;
	}
	
	public static int scaled500Third() {
		return scale * 500;
	}
	
	public static int scaled200Sixth() {
		return scale * 200;
	}
	
	public static int scaled700Second() {
		return scale * 700;
	}
	
	public static int scaled100() {
		return scale * 100;
	}
	
	/**
	 * Largest base here; at scale 5 it yields 50000.
	 */
	public static int scaled10000() {
		return scale * 10000;
	}
	
	public static int scaled300Sixth() {
		return scale * 300;
	}
	
	public static int scaled4000() {
		return scale * 4000;
	}
	
	public static int scaled500Fourth() {
		return scale * 500;
	}
	
	public static int scaled3000First() {
		return scale * 3000;
	}
	
	public static int scaled600() {
		return scale * 600;
	}
	
	public static int scaled300Seventh() {
		return scale * 300;
	}
	
	public static int scaled250() {
		return scale * 250;
	}
	
	public static int scaled5000Second() {
		return scale * 5000;
	}
	
	public static int scaled200Seventh() {
		return scale * 200;
	}
	
	public static int scaled150() {
		return scale * 150;
	}
	
	public static int scaled300Eighth() {
		return scale * 300;
	}
	
	public static int scaled3000Second() {
		return scale * 3000;
	}
	
	public static int scaled300Ninth() {
		return scale * 300;
	}
	
	public static int scaled2000Second() {
		return scale * 2000;
	}
	
	public static int scaled300Tenth() {
		return scale * 300;
	}
	
	public static int scaled300Eleventh() {
		return scale * 300;
	}
	

	/**
	 * Delegates to scaled300First, so it tracks scale: 300 normally, 1500 after one toggle.
	 */
	public static int animationDuration() {
		return scaled300First();
	}

	/**
	 * Same result as every other 200-based method: 200 or 1000.
	 */
	public static int fadeDuration() {
		return scaled200First();
	}

	/**
	 * Distinct from fadeDuration despite the similar name: 500-based, so 500 or 2500.
	 */
	public static int getFadeDuration() {
		return scaled500First();
	}

	/**
	 * 2000 at scale 1, 10000 at scale 5.
	 */
	public static int getHintDelay() {
		return scaled2000First();
	}

	/**
	 * 300-based, so equal to animationDuration at any scale.
	 */
	public static int getTransitionDuration() {
		return scaled300Second();
	}
}
