/*
 * Warps a bitmap along a 40 by 40 path mesh that narrows toward an anchor point, and animates the
 * warp on a host view. setBitmap flips and scales the bitmap, an IntAnimation feeds progress that
 * moves the mesh vertices, and draw renders the bitmap through those vertices. The bitmap is
 * recycled when an animation ends.
 */
package com.privetra.w.mesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

public class BitmapMeshEffect {
	private Bitmap bitmap;
	private PathMesh mesh;
	private boolean animating;
	private View view;

	public BitmapMeshEffect(View v, int width, Bitmap bitmap, Rect rect,
	                        Point point) {
		view = v;
		mesh = new PathMesh(40, 40);
		// The anchor must be set before the bitmap, because setting the mesh rect rebuilds the
		// paths from the anchor.
		setAnchor(point);
		setBitmap(width, bitmap, rect);
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean setBitmap(int width, Bitmap bitmap, Rect rect) {
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		// A 180 degree turn followed by a negative x scale leaves a vertical flip scaled by
		// 1/width. With width 2, a 400 by 200 bitmap becomes 200 by 100, upside down.
		matrix.postScale(-1.0f / width, 1.0f / width);
		Bitmap newBitmap = Bitmap
				.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The passed bitmap is recycled unless createBitmap returned the same object, so callers
		// must not use it afterwards.
		if (bitmap != newBitmap) {
			bitmap.recycle();
		}
		mesh.setRect(rect);
		int cols = newBitmap.getWidth();
		int rows = newBitmap.getHeight();
		//可以控制目标位置的大小。Y轴
		mesh.setTarget(cols, rows);
		this.bitmap = newBitmap;
		return true;
	}

	public boolean hasBitmap() {
		return bitmap != null && !bitmap.isRecycled();
	}

	public void setAnchor(Point point) {
		mesh.setPoint(point);
	}

	public void onViewSizeChanged(int x, int y, int width, int height) {
		mesh.updatePaths(x, y);
	}

	public boolean draw(Canvas canvas) {
		prepareDraw(canvas);
		canvas.drawBitmapMesh(bitmap, mesh.getCols(), mesh.getRows(), mesh.getVertices(), 0,
		                      null, 0, null);
		return true;
	}

	public boolean animate(final boolean reverse, final OnAnimationFinishListener listener) {
		Animation animation = view.getAnimation();
		if (animation != null && !animation.hasEnded()) {
			return false;
		}
		if (bitmap == null) {
			return false;
		}
		if (bitmap.isRecycled()) {
			return false;
		}
		// Progress runs from 0 to 41 over one second, or from 41 to 0 when reversed, against a
		// mesh of 40 rows.
		IntAnimation anim = new IntAnimation(0, 41, reverse, new IntAnimation.OnProgressListener() {
			@Override public void onProgress(int progress) {
				mesh.setProgress(progress);
				view.invalidate();
			}
		});
		anim.setDuration(1000);
		anim.setAnimationListener(new EmptyAnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override public void onAnimationEnd(Animation animation) {
				// After the end, hasBitmap is false. A new setBitmap is needed before draw or
				// another animate. The bitmap goes before the listener runs, so one that it sets
				// stays.
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (listener != null) {
					listener.aladdinAnimationFinish(reverse);
				}
				animating = false;
			}
		});
		view.startAnimation(anim);
		return true;
	}

	private void prepareDraw(Canvas canvas) {
	}

	private static class EmptyAnimationListener implements Animation.AnimationListener {

		@Override public void onAnimationStart(Animation animation) {
		}

		@Override public void onAnimationEnd(Animation animation) {
		}

		@Override public void onAnimationRepeat(Animation animation) {
		}
	}

	public interface OnAnimationFinishListener {
		void aladdinAnimationFinish(boolean reverse);
	}
}
