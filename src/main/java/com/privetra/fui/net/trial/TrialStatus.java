/*
 * Immutable result emitted by TrialGate: whether the trial is granted, and whether the caller
 * should refresh after a prompt.
 */
package com.privetra.fui.net.trial;

public class TrialStatus {

	public final boolean trialActive;

	public final boolean needsRefresh;

	public TrialStatus(boolean trialActive, boolean needsRefresh) {
		this.trialActive = trialActive;
		this.needsRefresh = needsRefresh;
	}
}
