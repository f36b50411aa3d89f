/*
 * Wraps an image slide show and an overlay image view in one square frame. setUris, start, stop
 * and isPlaying pass through to the slide view and are ignored while it is null. setBg only sets
 * the overlay's background resource.
 */
package com.privetra.video.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privetra.video.VideoItemSizes;

import java.util.List;

/**
 * Stacks an ImageSlideView and a plain ImageView, both an item width square. The ImageView is added
 * last, so its background draws over the slides.
 */
public class ImageContainer extends FrameLayout {
	private ImageSlideView imageSlide;
	private ImageView imageView;

	public ImageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		imageSlide = new ImageSlideView(context);
		imageView = new ImageView(context);

		// One params object serves both children, so the slides and the overlay always share the
		// same size and top-left position.
		FrameLayout.LayoutParams lp =
			new LayoutParams(VideoItemSizes.itemWidth, VideoItemSizes.itemWidth);
		addView(imageSlide, lp);
		addView(imageView, lp);
	}

	public void setUris(List<Uri> uris) {
		if (imageSlide == null) {
			return;
		}

		imageSlide.setUris(uris);
	}

	public void start() {
		if (imageSlide == null) {
			return;
		}

		imageSlide.start();
	}

	public void stop() {
		if (imageSlide == null) {
			return;
		}

		imageSlide.stop();
	}

	public void setBg(int res) {
		imageView.setBackgroundResource(res);
	}

	/**
	 * True only between the first slide frame and the next stop, because the slide view tracks
	 * this by its frame index.
	 */
	public boolean isPlaying() {
		if (imageSlide == null) {
			return false;
		}

		return imageSlide.isRunning();
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
