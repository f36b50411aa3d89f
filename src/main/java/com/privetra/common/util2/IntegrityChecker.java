/*
 * Verifies at runtime that the Application object has the expected class name and that the package
 * manager's internal binder field holds the stock proxy class. Any mismatch or reflection failure
 * surfaces from verify as a RuntimeException.
 */
package com.privetra.common.util2;

import android.app.Application;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

public class IntegrityChecker {
	public static void verify(Application application, String applicationClassName) {
		try {
			checkApplicationClass(application, applicationClassName);
			checkPackageManagerProxy(application);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static void checkApplicationClass(Application application, String applicationClassName) {
		Class<? extends Application> aClass = application.getClass();
		String aName = aClass.getName();
		
		if (!applicationClassName.equals(aName)) {
			// The message carries the class actually found.
			throw new RuntimeException(aName);
		}
	}
	
	// Fails when the package manager's binder proxy has been replaced by another class
	private static void checkPackageManagerProxy(Application application) throws IllegalAccessException, NoSuchFieldException {
		PackageManager pm = application.getPackageManager();
		
		Class<?> apmClass = pm.getClass();
		// getDeclaredField searches only the concrete class, not superclasses, so a different
		// PackageManager subclass throws NoSuchFieldException here.
		Field mPMField = apmClass.getDeclaredField("mPM");
		
		mPMField.setAccessible(true);
		Object mPMProxy = mPMField.get(pm);
		
		Class<?> aClass = mPMProxy.getClass();
		String aName = aClass.getName();
		
		if (!"android.content.pm.IPackageManager$Stub$Proxy".equals(aName)) {
			throw new RuntimeException(aName);
		}
	}
}
