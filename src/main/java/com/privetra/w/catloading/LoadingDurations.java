/*
 * Fixed animation periods in milliseconds for the eyelid blink and the head rotation.
 */
package com.privetra.w.catloading;

/**
 * 描述：  这个类中设置了动画的时间间隔
 */
public class LoadingDurations {
  /**
   * 眼皮运行周期,毫秒
   */
  public static int getEyelidDuration() {
    return 1000;
  }

  /**
   * 头部旋转周期
   */
  public static int getRotateDuration() {
    return 2000;
  }
}
