package com.privetra.sdk;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Prepares the third-party SDKs before any of them is used. Only the pre-init runs here; the
 * full analytics init (UMConfigure.init) is done later by EventTracker.
 */
public class SdkInitializer {
    public static void init(Context context) {
        UMConfigure.preInit(context, null, null);
    }
}
