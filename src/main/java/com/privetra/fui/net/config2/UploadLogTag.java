/*
 * Bit masks for Config.log; Location is the value isLogEnabled tests.
 */
package com.privetra.fui.net.config2;

public interface UploadLogTag {

	long None = 0;

	long Location = 0x01 << 1;

}
