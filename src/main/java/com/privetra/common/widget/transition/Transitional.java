package com.privetra.common.widget.transition;

/**
 * Driven as start(), then repeated update() calls, then stop().
 */
public interface Transitional  {

	/**
	 * @param timeCost
	 *            距离开始的间隔时间
	 * @param progress
	 *            动画的进度
	 */
	void update(long timeCost, float progress);

	/**
	 * 开始动画时调用
	 */
	void start();

	/**
	 * 停止动画，做一些清理作业
	 */
	void stop(boolean done);
}
