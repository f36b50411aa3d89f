package com.privetra.common.widget.transition;

/**
 * In TransitionManager, onFinish finishes the activity only when done is true.
 */
public interface TransitionListener {

	/**
	 * 动画状态切换的时候执行
	 * 
	 * @param transition
	 *            动画本身
	 */
	void onStateChange(Transition transition, boolean isOut);

	/**
	 * 进展变化的时候调用
	 * 
	 * @param transition
	 *            动画本身
	 * @param progress
	 *            进度
	 */
	void onProgress(Transition transition, boolean isOut, float progress);

	/**
	 * 动画结束后执行
	 */
	void onFinish(boolean done);
}
