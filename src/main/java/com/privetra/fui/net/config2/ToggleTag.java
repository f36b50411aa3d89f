/*
 * Single-bit masks for Config.toggle, read by the ConfigManager can-get methods.
 */
package com.privetra.fui.net.config2;

public interface ToggleTag {

	long Unknown = 0;

	long GetProfilePhone = 0x01;

	@Deprecated
	long CanHighLight = 0x01 << 1;

	long GetVipDPhone = 0x01 << 2;

	long GetVipGPhone = 0x01 << 3;

}
