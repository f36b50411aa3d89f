/*
 * Shows a list of image Uris one after another in a single image view, loading each one through
 * Picasso. setUris loads the first image at once. start posts this view as a Runnable, and each
 * run loads the next page and reposts itself every 150 ms until stop resets the index and removes
 * the pending callback.
 */
package com.privetra.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.picasso.Callback;
import com.privetra.picasso.Picasso;
import com.privetra.video.VideoItemSizes;

import java.util.List;

public class ImageSlideView extends AppCompatImageView implements Runnable {
	private final int offset = 0;
	private int index = 0;

	private List<Uri> uris;

	public ImageSlideView(Context context) {
		super(context);
	}

	public void setUris(List<Uri> uris) {
		if (uris == null) {
			return;
		}

		this.uris = uris;

		// Observable.create with no scheduler runs loadPage on subscribe, on the calling thread,
		// so page 0 shows before any start.
		createLoader(0).subscribe();
	}

	public void start() {
		if (!hasImages()) {
			return;
		}

		// Clearing first keeps a second start from leaving two posted loops running.
		stop();
		post(this);
	}

	public void stop() {
		index = 0;
		removeCallbacks(this);
	}

	@Override public void run() {
		if (!hasImages()) {
			stop();
			return;
		}

		// With three Uris, index 0, 1, 2, 3 gives pages 0, 1, 2, 0. The increment also makes
		// isRunning true after the first frame.
		int page = index++ % uris.size();
		createLoader(page).subscribe();

		postDelayed(this, 150);
	}

	private Observable<Boolean> createLoader(final int page) {
		return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
			loadPage(page, emitter);
		});
	}

	@SuppressWarnings("unchecked")
	private void loadPage(int page, ObservableEmitter emitter) {
		if (!hasImages()) {
			emitter.onNext(false);
			return;
		}

		// Decodes at least an item width square, larger if the view is bigger. A 300 x 500 view
		// decodes at 500 x 500 when the item width is smaller.
		int size = Math.max(VideoItemSizes.itemWidth, getWidth());
		size = Math.max(size, getHeight());

		Picasso.with(getContext())
			.load(uris.get(page))
			.config(Bitmap.Config.RGB_565)
			.resize(size, size)
			.into(this, new Callback() {
				@Override public void onSuccess() {
					emitter.onNext(true);
				}

				@Override public void onError() {
					emitter.onNext(false);
				}
			});
	}

	public boolean isRunning() {
		return index != 0;
	}

	private boolean hasImages() {
		return this.uris != null && this.uris.size() > 0;
	}
}
