package com.privetra.fui.utils;

import io.reactivex.ObservableTransformer;

/**
 * The name some callers use for {@link PermissionUtils#bindLifecycle(Object)}.
 */
public class LifecycleUtils {
    public static <T> ObservableTransformer<T, T> bind(Object owner) {
        return PermissionUtils.bindLifecycle(owner);
    }
}
