/*
 * Host callbacks StampManager reads: official switch visibility and a Context.
 */
package com.privetra.stamp;

import android.content.Context;

public interface StampHost {
	boolean isOfficialVisible();

	Context getContext();
}
