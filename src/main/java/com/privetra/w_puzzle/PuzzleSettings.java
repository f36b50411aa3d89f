package com.privetra.w_puzzle;

import android.graphics.Color;

/**
 * Values the collage editor starts from. They are static, so a change made in one editor carries
 * over to the next one opened in the same process.
 */
public class PuzzleSettings {
    public static int lineColor = Color.WHITE;
    public static float piecePadding = 8;
    public static int backgroundColor = Color.WHITE;
    public static float pieceRadian = 0;
    public static int animateDuration = 300;
    public static float maxScale = 50;
    public static float cornerMaxScale = 100;
    /** width / height of the collage */
    public static float widthHeightFactor = 1f;
    /** border of the mosaic screen; a width below 1 means unset */
    public static int borderColor = Color.WHITE;
    public static float borderWidth = 0;
    public static float baseBorderWidth = 20;
}
