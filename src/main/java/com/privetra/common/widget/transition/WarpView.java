/*
 * Draws a bitmap captured from another view through a grid mesh that squeezes it sideways and
 * pinches it vertically in waves, acting as a transition hook. update maps progress to
 * targetOffset. A 20 ms task posted by start eases currentOffset toward it. onDraw bends each grid
 * row by the gap between the two, weighted by its distance from pivot. On API 18 and up,
 * per-vertex gray colors darken the folds; below that, a pre-drawn gradient bitmap is drawn over
 * the same mesh at a computed alpha.
 */
package com.privetra.common.widget.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;

public class WarpView extends View implements TransitionHook {

	private int gridColumns = 40; // 横向分割块的数量
	private int gridRows = 7; // 纵向分割块的数量
	private int direction = 2; // 变形方向，可取1或2

	private int targetOffset; // 当前view移动距离

	private int currentOffset; // 当前实际变形尺寸

	private float meshVerts[]; // 坐标点数组

	private int meshColors[]; // 坐标颜色数组

	private Bitmap texture; // 目标view图像

	private int imageHeight, imageWidth; // 图像尺寸

	private Paint paint;

	private boolean useMesh; // 是否使用网格颜色，A4.3以上使用，A4.3以下用渐变图模拟

	private Shader shader; // 用于生成渐变图的shader

	private Bitmap gradientBitmap;

	private int pivot; // 焦点

	private int maxAlpha = 0xFF;

	private AccelerateInterpolator interpolator;

	private TimingHandler handler = new TimingHandler();

	private boolean running;

	/**
	 * Each tick closes 30% of the gap, truncated to int: target 100 from 0 gives 30, then 51; it
	 * reposts itself until stop or detach removes it.
	 */
	private Runnable scrollTask = new Runnable() {
		public void run() {
			currentOffset += (targetOffset - currentOffset) * 0.3f;
			handler.postDelayed(this, 20);
			invalidate();
		}
	};

	public WarpView(Context context) {
		this(context, null);
	}

	public WarpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WarpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// JELLY_BEAN_MR2 is API 18; below it the per-vertex colors are skipped and buildShader's
		// gradient bitmap is used.
		useMesh = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
		interpolator = new AccelerateInterpolator();

		// 网格坐标初始化
		meshVerts = new float[(gridColumns + 1) * (gridRows + 1) * 2];
		// 41 by 8 vertices: 656 coordinates and 328 colors, indexed row by row in onDraw.
		meshColors = new int[(gridColumns + 1) * (gridRows + 1)];
		buildShader();
	}

	private void buildShader() {
		// Does nothing in the constructor, since texture is still null there; setTexture calls it
		// again once a bitmap is set.
		if (!useMesh && texture != null) {
			gradientBitmap = Bitmap
					.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas gradientCanvas = new Canvas(gradientBitmap);
			float shaderWidth = (texture.getWidth() / gridColumns) * 6.28f;
			// For a 1080 px texture, a column is 27 px, shaderWidth is 169.56 and this ratio
			// truncates to 6, which is then made odd to give 7 stops.
			int colorsSize = (int) (shaderWidth / (texture.getWidth() / gridColumns));
			if (colorsSize % 2 == 0)
				colorsSize++;
			float to = 1.0f * texture.getWidth();
			// Shifts the repeating gradient so a stripe ends on the texture's right edge; for 1080
			// px this is about 62.6 plus half a stripe, 84.8, so roughly 147.
			float shaderOffset = (float) ((to / shaderWidth - Math.floor(to / shaderWidth)) * shaderWidth)
					+ shaderWidth / 2;
			int[] colors = new int[colorsSize];
			float[] positions = new float[colorsSize];
			float partWidth = 1.0f / colors.length;
			int halfArraySize = (int) Math.floor(colors.length / 2f);
			// Needs halfArraySize ≥ 2. With 7 stops it is 3, so the step is 255/2 = 127.
			int alphaAccumulator = maxAlpha / (halfArraySize - 1);
			for (int i = -halfArraySize; i < halfArraySize + 1; i++) {
				// z rises from 0 at the ends to halfArraySize in the middle, so alpha follows a
				// sine hump; with 7 stops the middle stop gets about 123 in the alpha byte.
				int z = halfArraySize - Math.abs(i);
				int index = i + halfArraySize;
				colors[index] = (int) (alphaAccumulator * Math.sin(z / (float) colors.length * 3.14f))
						<< 24;
				positions[index] = index * partWidth;
			}

			shader = new LinearGradient(shaderOffset, 0, shaderWidth + shaderOffset, 0, colors,
					positions, Shader.TileMode.REPEAT);
			paint.setShader(shader);
			gradientCanvas.drawRect(0, 0, texture.getWidth(), texture.getHeight(), paint);
			paint.setShader(null);
		}
	}

	public void setTexture(Bitmap bitmap) {
		ImageUtils.recycleBitmapArray(new Bitmap[] { texture });
		texture = bitmap;
		// The gradient is built only for the first texture that reaches buildShader; later
		// textures reuse it.
		if (gradientBitmap == null)
			this.buildShader();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With a valid texture the view takes the bitmap's pixel size whatever the measure specs
		// ask for.
		if (!ImageUtils.isValidBitmap(texture))
			return;
		imageWidth = texture.getWidth();
		imageHeight = texture.getHeight();
		setMeasuredDimension(imageWidth, imageHeight);
	}

	public void setTargetOffset(int target, int pivot) {
		// In direction 2, targets below 2 are ignored, so the squeeze never closes fully.
		if (direction == 2 && target < 2)
			return;
		this.targetOffset = target;
		this.pivot = pivot;
		invalidate();
	}

	/**
	 * 
	 * @param progress
	 *            移动的进度，0到1
	 */
	public void setProgress(float progress) {
		int width = getMeasuredWidth();
		if (direction == 1)
			setTargetOffset((int) (width * progress), 0);
		else {
			// In direction 2, progress above 0.99 is dropped, leaving the last target in place;
			// width 1000 at progress 0.5 gives target 500 either way.
			if (progress > 0.99) {
				return;
			}
			setTargetOffset((int) (width - progress * width), 0);
		}
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
		// Direction 2 starts fully open at screen width so it can shrink toward the right edge.
		if (this.direction == 2)
			currentOffset = targetOffset = DisplayUtil.screenWidth;
		invalidate();
	}

	public void onDraw(Canvas canvas) {
		if (!ImageUtils.isValidBitmap(texture))
			return;
		float progress = targetOffset / (float) imageWidth;
		float distort;
		if (direction == 1)
			distort = 1.0f - progress;
		else
			distort = progress;
		// The vertical pinch peaks at 60 px: at the start of direction 1 and at full targetOffset
		// in direction 2.
		distort = distort * 60;
		int alpha = 0;
		int redDistort;
		int k = 0;
		for (int y = 0; y <= gridRows; y++) {
			int ky = imageHeight / gridRows * y;
			// maxValue is the larger of pivot's distances to the top and bottom, so factor runs
			// from 0 at pivot to 1 at the farthest edge.
			float maxValue = pivot > imageHeight - pivot ? pivot : imageHeight - pivot;
			float factor = Math.abs(ky - pivot) / maxValue;
			// AccelerateInterpolator's default curve squares factor, so rows far from pivot lag
			// behind the target while the row at pivot matches it.
			float fixedOffset = (float) ((targetOffset - currentOffset) * interpolator
					.getInterpolation(factor));
			float tileXWidth = 1.0f * imageWidth / gridColumns;
			for (int x = 0; x <= gridColumns; x++) {
				// Fraction of width this row keeps; it shadows the field of the same name.
				float currentOffset = (float) (targetOffset - fixedOffset) / imageWidth;
				// Direction 1 scales x toward the left edge; direction 2 pins x = 40 at imageWidth
				// and moves the left edge to imageWidth times the fraction.
				if (direction == 1) {
					meshVerts[k * 2] = x * tileXWidth * currentOffset;
				} else if (direction == 2)
					meshVerts[k * 2] = x * tileXWidth + (gridColumns - x) * tileXWidth
							* currentOffset;

				// The sine term runs from -1 to 1, so each column loses 0 to 2 × distort of height
				// and is centered by adding half the loss.
				float redDistortV = imageHeight
						- ((float) Math.sin(x * 0.5f - Math.PI) * distort + distort);
				meshVerts[k * 2 + 1] = redDistortV / gridRows * y + (imageHeight - redDistortV) / 2;
				// Height lost, doubled: a 120 px loss gives 240, so brightness drops to 15.
				redDistort = (int) (imageHeight - redDistortV) * 2;

				int brightness = 255 - redDistort;
				if (brightness < 255) {
					// alpha ends up from the last vertex whose brightness fell below 255 and is
					// used only by the gradient path.
					alpha = (int) (((255 - brightness) / 120.0f) * maxAlpha) * 4;
				}
				if (useMesh) {
					if (brightness < 0) {
						brightness = 0;
					}
					if (brightness > 255) {
						brightness = 255;
					}
					// Opaque gray that drawBitmapMesh multiplies into the texture, darkening
					// columns in proportion to their pinch.
					int argb = 0X00000000;
					argb = argb | 0xFF << 24;
					argb = argb | (brightness | brightness << 8 | brightness << 16);
					meshColors[k] = argb;
				}

				k++;
			}
		}
		canvas.drawBitmapMesh(texture, gridColumns, gridRows, meshVerts, 0, useMesh ? meshColors : null, 0, null);
		// Without vertex colors, the gradient bitmap follows the same mesh at alpha clamped to
		// 0–255, and paint alpha is restored afterwards.
		if (!useMesh) {
			if (alpha > 255)
				alpha = 255;
			if (alpha < 0)
				alpha = 0;
			paint.setAlpha(alpha);
			canvas.drawBitmapMesh(gradientBitmap, gridColumns, gridRows, meshVerts, 0, null, 0,
					paint);
			paint.setAlpha(255);
		}
	}

	@Override
	public void update(long timeCost, float progress) {
		setProgress(progress);
	}

	@Override
	public void start() {
		running = true;
		// running lets onAttachedToWindow restart the easing loop after a detach.
		handler.post(scrollTask);
	}

	@Override
	public void stop(boolean shadow) {
		running = false;
		handler.removeCallbacks(scrollTask);
		// With shadow true the texture is handed to recycleBitmapArray, so it should not be drawn
		// again.
		if (shadow) {
			ImageUtils.recycleBitmapArray(new Bitmap[] { texture });
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			// Removed first so that reattaching never leaves two copies of the task posted.
			handler.removeCallbacks(scrollTask);
			handler.post(scrollTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops ticking while detached but leaves running set, so a reattach resumes the loop.
		handler.removeCallbacks(scrollTask);
	}

}
