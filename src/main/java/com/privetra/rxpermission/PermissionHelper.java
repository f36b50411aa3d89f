/*
 * Turns runtime permission requests into an Observable<Boolean>. The stream emits true and
 * completes when every requested permission is granted, or fails with a PermissionDeniedException
 * naming the denied ones. Convenience methods map string resource ids to Manifest names through
 * permissionMap. requestByNames records which names are not yet granted, and each subscription
 * hands copies of those lists to askRemaining. askRemaining finishes at once or calls
 * RxPermissions.requestEach and tallies each answer in onPermissionResult. init points RxJava's
 * global error handler at handleError, which toasts denials.
 */
package com.privetra.rxpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.privetra.common.util.ui.ToastUtils;
import com.privetra.track.Logger;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private final static String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Keys are string resource ids of user-facing permission labels, and values are Manifest
     * names. buildDeniedMessage walks this map in ascending key order, so the message follows
     * resource id order, not request order.
     */
    private static final SparseArray<String> permissionMap = new SparseArray<>();

    static {
        permissionMap.put(R.string.permission_msg_read_external, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionMap.put(R.string.permission_msg_write_external, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionMap.put(R.string.permission_msg_camera, Manifest.permission.CAMERA);
        permissionMap.put(R.string.permission_msg_location_cross, Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionMap.put(R.string.permission_msg_location, Manifest.permission.ACCESS_FINE_LOCATION);
        permissionMap.put(R.string.permission_read_phone_state, Manifest.permission.READ_PHONE_STATE);
        permissionMap.put(R.string.permission_record_audio, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Its message is the joined, localized denied labels, which handleError passes to ToastUtils.
     */
    private static class PermissionDeniedException extends Throwable {
        private PermissionDeniedException(String message) {
            super(message);
        }
    }

    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper of(Activity activity) {
        return new PermissionHelper(activity);
    }

    /**
     * Raw names work here, but a name absent from permissionMap never appears in a denial message.
     */
    public Observable<Boolean> request(String... permissions) {
        return requestByNames(activity, permissions);
    }

    public static Observable<Boolean> requestStorageRead(Activity activity) {
        return requestByIds(activity, R.string.permission_msg_read_external);
    }

    /**
     * permission msg is controlled by id, please add it in permissionMap.
     */
    public static Observable<Boolean> requestStorage(Activity activity) {
        return requestByIds(activity, R.string.permission_msg_read_external, R.string.permission_msg_write_external);
    }

    public static Observable<Boolean> requestRecordAudio(Activity activity) {
        return requestByIds(activity, R.string.permission_record_audio);
    }

    public static Observable<Boolean> requestCamera(Activity activity) {
        return requestByIds(activity, R.string.permission_msg_camera);
    }

    public static Observable<Boolean> requestLocation(Activity activity) {
        return requestByIds(activity, R.string.permission_msg_location_cross, R.string.permission_msg_location);
    }

    /**
     * An id missing from permissionMap becomes a null name, so any id used here must be registered
     * in the static block.
     */
    private static Observable<Boolean> requestByIds(Activity activity, int... ids) {
        String[] permissions = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            permissions[i] = permissionMap.get(ids[i]);
        }
        return requestByNames(activity, permissions);
    }

    private static Observable<Boolean> requestByNames(final Activity activity, final String... permissions) {
        // Only the array itself is checked; null elements pass through.
        if (permissions == null) {
            throw new IllegalArgumentException("request null permissions");
        }
        final List<String> toAsk = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Both lists start with every permission for which rxPermissions.isGranted is false. Every
        // response shrinks toAsk, but only a granted response shrinks denied.
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                toAsk.add(permission);
                denied.add(permission);
            }
        }
        // The lists are built once here; every run of the lambda mutates its own copies of them.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> askRemaining(new ArrayList<>(toAsk), rxPermissions, permissions, new ArrayList<>(denied), activity, emitter));
    }

    private static void askRemaining(List<String> toAsk, RxPermissions rxPermissions, String[] permissions, List<String> denied, Activity activity, ObservableEmitter<Boolean> emitter) {
        if (toAsk.isEmpty()) {
            // already have all permission
            emitter.onNext(true);
            emitter.onComplete();
        } else {
            // ask remaining
            rxPermissions.requestEach(permissions)
                    .subscribe((Consumer<Permission>) response -> onPermissionResult(toAsk, denied, emitter, activity, response));
        }
    }

    /**
     * Once toAsk is empty, every requested name has answered. denied then holds exactly those
     * never granted.
     */
    private static void onPermissionResult(List<String> toAsk, List<String> denied, ObservableEmitter<Boolean> emitter, Activity activity, Permission response) {
        // Worked case: CAMERA and RECORD_AUDIO are both ungranted. CAMERA granted leaves toAsk and
        // denied as [RECORD_AUDIO]. RECORD_AUDIO denied then empties toAsk but not denied, so
        // onError fires with its label.
        toAsk.remove(response.name);
        if (response.granted) {
            denied.remove(response.name);
        }
        // toAsk loses a name on every answer, but denied loses one only on a grant, so toAsk stays
        // within denied. An empty denied therefore means toAsk is empty too, and onComplete
        // follows.
        if (denied.isEmpty()) {
            // have all permission, no need to wait for all callbacks
            emitter.onNext(true);
        }
        if (toAsk.isEmpty()) {
            if (denied.isEmpty()) {
                emitter.onComplete();
            } else {
                // have at least one permission be denied
                String message = buildDeniedMessage(activity, denied);
                emitter.onError(new PermissionDeniedException(message));
                Logger.log(TAG, "Error in asking: \"%s\"", message);
            }
        }
        if (!response.granted) {
            // Every denial is logged with its rationale flag, apart from the terminal event above.
            Logger.log(TAG, "denied! ask: %s, in \"%s\"", response.shouldShowRequestPermissionRationale, response.name);
        }
    }

    /**
     * Replaces the process-wide RxJavaPlugins error handler. Call it once at startup so that
     * undeliverable errors, including denials subscribed without an onError consumer, reach
     * handleError.
     */
    public static void init() {
        RxJavaPlugins.setErrorHandler(PermissionHelper::onError);
    }

    private static void onError(Throwable e) {
        handleError(e);
    }

    public static void handleError(Throwable e) {
        if (e == null) {
            return;
        }
        // Only a denial held as the cause is toasted, which matches the wrapper RxJava puts around
        // errors it sends to the global handler. A bare PermissionDeniedException passed in
        // directly is only logged.
        if (e.getCause() instanceof PermissionDeniedException) {
            ToastUtils.show(R.string.no_permission, e.getCause().getMessage());
        } else {
            Logger.log(TAG, e.getMessage());
        }
    }

    private static String buildDeniedMessage(Context context, List<String> denied) {
        // Null gives an empty string. Each matched label is followed by a comma and a space, so a
        // single denied CAMERA yields its label with a trailing separator.
        if (denied == null) {
            return "";
        }
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < permissionMap.size(); i++) {
            if (denied.contains(permissionMap.valueAt(i))) {
                msg.append(context.getString(permissionMap.keyAt(i)));
                msg.append(", ");
            }
        }
        return msg.toString();
    }
}
