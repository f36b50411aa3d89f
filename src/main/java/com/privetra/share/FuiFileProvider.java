/*
 * Empty FileProvider subclass; all its behaviour comes from the AndroidX base class.
 */
package com.privetra.share;

import androidx.core.content.FileProvider;

public class FuiFileProvider extends FileProvider {
}
