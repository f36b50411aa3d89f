package com.privetra.fui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

/**
 * Runtime permissions the app asks for, and the lifecycle binding of the Rx chains that follow a
 * permission request.
 */
public class PermissionUtils {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The storage permissions not granted yet; empty when all are granted.
     */
    public static String[] getRequiredPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Ends the chain when the owner (an activity or fragment) is destroyed, so no result reaches
     * a dead screen. Other objects pass the chain through unchanged.
     */
    public static <T> ObservableTransformer<T, T> bindLifecycle(Object owner) {
        return upstream -> {
            if (!(owner instanceof LifecycleOwner)) return upstream;
            Lifecycle lifecycle = ((LifecycleOwner) owner).getLifecycle();
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return Observable.empty();
            Observable<Boolean> destroyed = Observable.create(emitter -> {
                LifecycleEventObserver observer = (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(true);
                };
                lifecycle.addObserver(observer);
                emitter.setCancellable(() -> lifecycle.removeObserver(observer));
            });
            return upstream.takeUntil(destroyed);
        };
    }

    /** bindLifecycle under the name the social screens use. */
    public static <T> ObservableTransformer<T, T> bindTo(Object owner) {
        return bindLifecycle(owner);
    }

    /** bindLifecycle under the name the dialogs use. */
    public static <T> ObservableTransformer<T, T> resolve(Object owner) {
        return bindLifecycle(owner);
    }

    /** A storage permission result bound to the owner's lifecycle. */
    public static ObservableTransformer<Boolean, Boolean> storagePermissions(Object owner) {
        return bindLifecycle(owner);
    }

    /** Lets only granted results through, while the owner lives. */
    public static ObservableTransformer<Boolean, Boolean> permissionFilter(Object owner) {
        ObservableTransformer<Boolean, Boolean> bound = bindLifecycle(owner);
        return upstream -> upstream.compose(bound).filter(Boolean::booleanValue);
    }

    /** Clicks on the activity's views with these ids; ids not found are skipped. */
    public static Observable<View> clicks(Activity activity, int[] ids) {
        return Observable.<View>create(emitter -> {
            List<View> views = new ArrayList<>();
            for (int id : ids) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(emitter::onNext);
                    views.add(view);
                }
            }
            emitter.setCancellable(() -> {
                for (View view : views) {
                    view.setOnClickListener(null);
                }
            });
        }).compose(bindLifecycle(activity));
    }
}
