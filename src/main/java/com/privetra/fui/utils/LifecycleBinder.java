package com.privetra.fui.utils;

import io.reactivex.ObservableTransformer;

/**
 * The name some callers use for {@link PermissionUtils#bindLifecycle(Object)}.
 */
public class LifecycleBinder {
    public static <T> ObservableTransformer<T, T> bindLifecycle(Object owner) {
        return PermissionUtils.bindLifecycle(owner);
    }
}
