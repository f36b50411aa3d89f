/*
 * Holds one loader built from the application instance when the class is first accessed; both
 * public fields start out as that same instance.
 */
package com.privetra.fui.utils.image;

import com.privetra.fui.FuiApplication;
import com.privetra.picasso.Picasso;

public class PicassoHolder {

    private static Picasso picassoInstance = Picasso.with(FuiApplication.getInstance());
    public static Picasso picasso = picassoInstance;
    public static Picasso picassoFallback = picassoInstance;

}
