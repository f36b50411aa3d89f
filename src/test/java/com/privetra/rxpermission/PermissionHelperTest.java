package com.privetra.rxpermission;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.privetra.common.util.ContextHolder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Granted permissions give true at once; a denied one ends in an error naming it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    @Test
    public void grantedPermissionGivesTrue() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TestObserver<Boolean> observer = PermissionHelper.requestStorageRead(activity).test();

        observer.assertValue(true).assertComplete();
    }

    @Test
    public void deniedPermissionEndsInErrorNamingIt() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TestObserver<Boolean> observer = PermissionHelper.requestCamera(activity).test();
        observer.assertNoValues();
        RxPermissions.RequestFragment fragment = (RxPermissions.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("RxPermissions");
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        observer.assertNoValues();
        observer.assertError(e -> e.getMessage().contains(app.getString(R.string.permission_msg_camera)));
    }
}
