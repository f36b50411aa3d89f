package com.privetra.common.util.view;

/**
 * The same toast facade under the name this package's callers import.
 */
public class ToastUtils extends com.privetra.common.util.toast.ToastUtils {
}
