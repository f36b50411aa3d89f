/*
 * Callback given a TransitionHolder before the transition runs, to swap its view.
 */
package com.privetra.common.widget.transition;

public interface PrepareListener {
	/**
	 * 准备好执行的时候调用，用于查找TransitionHolder.TransitionView,做一些元素替换
	 * @param holder 占据原有view的位置进行执行动画效果
	 */
	void onPrepare(TransitionHolder holder);
}
