/*
 * Eases from 0 toward 1 with a cosine wobble damped by e^(-t/decay); at t=1 with decay 1 and
 * frequency 10 it returns about 1.31.
 */
package com.privetra.common.graphics;

import android.view.animation.Interpolator;

public class DecayCosineInterpolator implements Interpolator {
	private double decay = 1;
	private double frequency = 10;
	
	public DecayCosineInterpolator(double decay, double frequency) {
		this.decay = decay;
		this.frequency = frequency;
	}
	
	@Override
	public float getInterpolation(float input) {
		return (float) (1 + Math.cos(frequency * input) * -1 * Math.pow(Math.E, -1 * input / decay));
	}
}
