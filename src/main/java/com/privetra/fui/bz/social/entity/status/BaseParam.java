package com.privetra.fui.bz.social.entity.status;

/**
 * Base of the status requests.
 */
abstract class BaseParam {
	public boolean enabled = true;
}
