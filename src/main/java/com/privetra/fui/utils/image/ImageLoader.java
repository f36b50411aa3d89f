package com.privetra.fui.utils.image;

import com.privetra.picasso.Picasso;

/**
 * The app's image loader under the name the sticker strip uses; it is PicassoHolder's instance.
 */
public class ImageLoader {

    public static Picasso picasso = PicassoHolder.picasso;
}
