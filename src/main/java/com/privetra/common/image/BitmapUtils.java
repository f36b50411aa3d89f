/*
 * Bitmap helpers for cropping to shapes, scaling, rotating, adding shadows, reading EXIF
 * orientation and recycling. The shape crops share one technique: draw the mask shape with an
 * anti-aliased paint into a fresh bitmap, switch the paint to the shared SRC_IN xfermode, then
 * draw the source so only pixels under the mask survive. Scaling goes through scaleByRatio, which
 * returns a plain copy for a negative ratio or when both ratios are about zero or one.
 * roundCorners and blurShadow recycle their input, and some methods recycle on request, so callers
 * must stop using those bitmaps afterwards; recycleAll is the shared release path.
 */
package com.privetra.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.privetra.common.graphics.IndexedBitmap;
import com.privetra.common.graphics.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class BitmapUtils {

	/**
	 * rect is in source coordinates and null means the whole bitmap; e.g. rect (10,20,110,70)
	 * gives a 100x50 output whose inscribed oval shows source pixels from (10,20) onward, since
	 * the source is drawn shifted by -left and -top.
	 */
	public static Bitmap cropOval(Bitmap bmp, RectF rect) {
		if (rect == null) {
			rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		}

		Bitmap output = Bitmap.createBitmap(Math.round(rect.width()), Math.round(rect.height()), bmp.getConfig());
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		RectF ovalRect = new RectF(0, 0, rect.width(), rect.height());
		canvas.drawOval(ovalRect, paint);
		// SRC_IN keeps the source only where the oval left alpha, so corners outside it stay
		// transparent.
		paint.setXfermode(srcInXfermode);
		canvas.drawBitmap(bmp, -rect.left, -rect.top, paint);
		return output;
	}

	/**
	 * The output is always ARGB_8888 so the cut corners can be transparent, and the input is
	 * recycled after drawing, so only the returned bitmap may be used.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF roundRect = new RectF(rect);
		canvas.drawRoundRect(roundRect, radius, radius, paint);
		paint.setXfermode(srcInXfermode);
		canvas.drawBitmap(bitmap, rect, rect, paint);

		recycleAll(bitmap);
		return output;
	}

	/**
	 * One shared xfermode instance is enough because it is only passed to paints and never
	 * changed.
	 */
	private static PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);


	/**
	 * If GeometryUtils.toPath gives null, the input instance itself is returned rather than a
	 * copy. Otherwise the output is sized to the polygon's bounds; e.g. points (50,40), (150,40),
	 * (100,120) give bounds 100x80, and the first point becomes (0,0) in the shifted copy.
	 */
	public static Bitmap cropToPoints(Bitmap bmp, ArrayList<PointF> points) {
		Path pathSource = GeometryUtils.toPath(points);
		if (pathSource == null) {
			return bmp;
		}

		RectF boundsSource = new RectF();
		pathSource.computeBounds(boundsSource, true);

		// copy the points themselves so the caller's points are not shifted
		ArrayList<PointF> pointsHumble = new ArrayList<PointF>(points.size());
		for (PointF point : points) {
			pointsHumble.add(new PointF(point.x, point.y));
		}
		for (PointF pointHumble : pointsHumble) {
			pointHumble.x -= boundsSource.left;
			pointHumble.y -= boundsSource.top;
		}

		Path pathTarget = GeometryUtils.toPath(pointsHumble);

		Bitmap output = Bitmap.createBitmap(Math.round(boundsSource.width()), Math.round(boundsSource.height()), bmp.getConfig());
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		canvas.drawPath(pathTarget, paint);

		paint.setXfermode(srcInXfermode);
		canvas.drawBitmap(bmp, -boundsSource.left, -boundsSource.top, paint);
		return output;
	}

	/**
	 * Both pathSource and matSource are changed in place by the offset and postTranslate below.
	 * shiftTop removes rows from the top: with bounds height 200 and shiftTop 20, the output is
	 * 180 tall and path row 20 lands on row 0.
	 */
	public static Bitmap clipToPath(Bitmap bmp, Path pathSource, Matrix matSource, int shiftTop) {
		RectF boundsSource = new RectF();
		pathSource.computeBounds(boundsSource, true);

		Bitmap output = Bitmap.createBitmap(Math.round(boundsSource.width()), Math.round(boundsSource.height()) - shiftTop, bmp.getConfig());
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		pathSource.offset(-boundsSource.left, -boundsSource.top - shiftTop);
		canvas.drawPath(pathSource, paint);

		paint.setXfermode(srcInXfermode);
		matSource.postTranslate(-boundsSource.left, -boundsSource.top - shiftTop);
		canvas.drawBitmap(bmp, matSource, paint);
		return output;
	}

	public static Bitmap scaleToSquare(Bitmap bitmap, int sizeSqure) {
		return scaleToSize(bitmap, sizeSqure, sizeSqure);
	}

	public static Bitmap scaleToSize(Bitmap bmp, int newWidth, int newHeight) {
		// Each axis gets its own ratio, e.g. 200x100 to 100x100 gives 0.5 and 1.0.
		float scaleWidth = ((float) newWidth) / bmp.getWidth();
		float scaleHeight = ((float) newHeight) / bmp.getHeight();
		return scaleByRatio(bmp, scaleWidth, scaleHeight);
	}

	public static Bitmap scaleByRatio(Bitmap bmp, float ratioWidth, float ratioHeight) {
		// A plain copy is returned when either ratio is negative, or when both are about zero or
		// one; if only one is about one, scaling still happens.
		if (ratioWidth < 0 || ratioHeight < 0 || (isInvalidScale(ratioWidth) && isInvalidScale(ratioHeight))) {
			return bmp.copy(bmp.getConfig(), false);
		}
		// ceil rounds fractional sizes up, e.g. 0.5 × 101 = 50.5 becomes 51; createScaledBitmap is
		// called without bilinear filtering.
		int newWidth = (int) Math.ceil(ratioWidth * bmp.getWidth());
		int newHeight = (int) Math.ceil(ratioHeight * bmp.getHeight());
		return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
	}

	/**
	 * A copy whose longer side is maxSide px.
	 */
	public static Bitmap scale(Bitmap bmp, int maxSide) {
		// This also enlarges when maxSide exceeds the longer side; e.g. 400x300 with maxSide 200
		// gives factor 0.5 and a 200x150 copy.
		return scaleByFactor(bmp, (float) maxSide / Math.max(bmp.getWidth(), bmp.getHeight()));
	}

	public static Bitmap scaleByFactor(Bitmap bmp, float factor) {
		if (isInvalidScale(factor)) {
			return bmp.copy(bmp.getConfig(), false);
		}
		return scaleByRatio(bmp, factor, factor);
	}

	/**
	 * The closeness test is whatever tolerance MathUtils.approximatelyEqual applies.
	 */
	private static boolean isInvalidScale(float scale) {
		return scale < 0 || MathUtils.approximatelyEqual(0.0f, scale) || MathUtils.approximatelyEqual(1.0f, scale);
	}

	/**
	 * The output grows by blurDistance in each dimension, and the alpha mask is painted in
	 * colorFilter with offset (blurDistance+1)/2 so the blur spreads into the margin; e.g.
	 * blurDistance 10 adds 10 px and draws at (5,5). The input is recycled.
	 */
	public static Bitmap blurShadow(Bitmap bitmap, int blurDistance, int colorFilter) {
		Bitmap shadow = Bitmap.createBitmap(bitmap.getWidth() + blurDistance, bitmap.getHeight() + blurDistance, bitmap.getConfig());
		final Paint bluringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bluringPaint.setColor(colorFilter);
		bluringPaint.setMaskFilter(new BlurMaskFilter(blurDistance, BlurMaskFilter.Blur.NORMAL));
		Canvas c = new Canvas(shadow);

		Bitmap alpha = bitmap.extractAlpha();
		int offset = (blurDistance + 1) / 2;
		c.drawBitmap(alpha, offset, offset, bluringPaint);

		recycleAll(bitmap);

		return shadow;
	}

	/**
	 * The drawable backId fills the whole output, then the bitmap is shrunk to leave offsetAll on
	 * every side; e.g. 100x100 with offsetAll 10 scales by 0.8 and places it at 10..90. The input
	 * is not recycled and its hashCode becomes the index.
	 */
	public static IndexedBitmap drawOverlay(Context context, Bitmap bmpLented, int backId, int offsetAll) {
		int offsetDouble = 2 * offsetAll;

		Matrix matLented = new Matrix();
		float scaleLentedX = (float) (bmpLented.getWidth() - offsetDouble) / bmpLented.getWidth();
		float scaleLentedY = (float) (bmpLented.getHeight() - offsetDouble) / bmpLented.getHeight();
		matLented.postScale(scaleLentedX, scaleLentedY);
		matLented.postTranslate(offsetAll, offsetAll);

		Bitmap bmpOut = Bitmap.createBitmap(bmpLented.getWidth(), bmpLented.getHeight(), bmpLented.getConfig());

		Canvas canvas = new Canvas(bmpOut);
		Drawable drawableBackPrev = ResourcesCompat.getDrawable(context.getResources(), backId, null);
		drawableBackPrev.setBounds(0, 0, bmpLented.getWidth(), bmpLented.getHeight());
		drawableBackPrev.draw(canvas);
		canvas.drawBitmap(bmpLented, matLented, null);

		return new IndexedBitmap(bmpLented.hashCode(), bmpOut);
	}


	public static IndexedBitmap addShadow(Bitmap bitmap, Path path, PointF pointBound, float scale) {
		// The constant is passed as renderShadow's scale and the caller's scale as its distance
		// factor.
		return renderShadow(bitmap, path, pointBound, 0.96f, scale);
	}

	public static IndexedBitmap addSoftShadow(Bitmap bitmap, Path path, PointF pointBound, float scale) {
		return renderShadow(bitmap, path, pointBound, 0.93f, scale);
	}

	/**
	 * Invalid input is returned unchanged. Otherwise the centered square of the shorter side is
	 * cut out, e.g. 300x200 gives min 200 and offsetX 50, and drawn as a circle through a clamped
	 * BitmapShader.
	 */
	public static Bitmap circleCrop(Bitmap bitmap, boolean recycle) {
		if (isValid(bitmap)) {
			final int min = Math.min(bitmap.getWidth(), bitmap.getHeight());

			final int offsetX = (bitmap.getWidth() - min) / 2;
			final int offsetY = (bitmap.getHeight() - min) / 2;
			Bitmap source = Bitmap.createBitmap(bitmap, offsetX, offsetY, min, min);
			// The input is recycled only on request and only when createBitmap made a new
			// instance.
			if (recycle && source != bitmap) {
				recycleAll(bitmap);
			}

			Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
			Bitmap output = Bitmap.createBitmap(min, min, config);

			Canvas canvas = new Canvas(output);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);

			float r = min / 2f;
			canvas.drawCircle(r, r, r, paint);

			// The intermediate square is no longer needed once the shader has drawn it.
			recycleAll(source);

			bitmap = output;
		}
		return bitmap;
	}

	/**
	 * The input is returned wrapped and unchanged when scale is outside (0,1), a pointBound
	 * coordinate is below 1, or the path bounds are under 1 px. Otherwise the output has
	 * blurDistance of padding on every side; the path is drawn in white with a grey shadow, then
	 * the bitmap is drawn scaled by scale and shifted toward pointBound, e.g. scale 0.96, bounds
	 * left 0 and pointBound.x 100 give a 4 px horizontal shift.
	 */
	private static IndexedBitmap renderShadow(Bitmap bitmap, Path path, PointF pointBound, float scale, float distance) {
		if (scale >= 1 || scale <= 0 || pointBound.x < 1 || pointBound.y < 1) {
			return new IndexedBitmap(bitmap.hashCode(), bitmap);
		}

		RectF boundsSource = new RectF();
		path.computeBounds(boundsSource, true);
		if (boundsSource.height() < 1 || boundsSource.width() < 1) {
			return new IndexedBitmap(bitmap.hashCode(), bitmap);
		}

		// The density is truncated, so 2.75 gives 2 and a density below 1 gives 0.
		final int blurDistance = (int) Resources.getSystem().getDisplayMetrics().density;
		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth() + 2 * blurDistance, bitmap.getHeight() + 2 * blurDistance, bitmap.getConfig());
		Canvas canvas = new Canvas(outputBitmap);

		Paint paint = createShadowPaint(blurDistance);

		Matrix mat = new Matrix();
		float scaleInverse = 1 - scale;
		mat.postScale(scale, scale);
		mat.postTranslate(Math.abs(boundsSource.left - pointBound.x) * scaleInverse,
				Math.abs(boundsSource.top - pointBound.y) * scaleInverse * distance);
		// Translating the canvas keeps both draws inside the padding that holds the shadow.
		canvas.translate(blurDistance, blurDistance);

		canvas.drawPath(path, paint);
		canvas.drawBitmap(bitmap, mat, paint);

		return new IndexedBitmap(bitmap.hashCode(), outputBitmap);
	}

	/**
	 * The shadow layer (radius blurDistance, offset 1,1, grey) applies to the path and the bitmap
	 * draws alike; filterBitmap smooths the scaled bitmap draw.
	 */
	private static Paint createShadowPaint(int blurDistance) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShadowLayer(blurDistance, 1, 1, Color.parseColor("#888888"));
		paint.setColor(Color.WHITE);
		paint.setFilterBitmap(true);
		return paint;
	}


	/**
	 * The same instance is returned when the bitmap is invalid or the angle is a multiple of 360.
	 * Otherwise the output is the rotated bounding box, e.g. 100x50 at 90 degrees gives 50x100,
	 * and the input is not recycled.
	 */
	public static Bitmap rotate(Bitmap bmp, float rotationAngle) {
		if (isValid(bmp)) {
			if (rotationAngle % 360 != 0) {
				Matrix matRotate = new Matrix();
				matRotate.postRotate(rotationAngle);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matRotate, true);
			}
		}
		return bmp;
	}

	/**
	 * The mirror is applied after the rotation. The rotated image is then cropped from its
	 * top-left corner, not its centre, to destSize's aspect ratio; e.g. rotated 1000x500 with dest
	 * 200x200 gives scaleX 0.2 < scaleY 0.4, so width becomes 500 × 1 and the crop is 500x500,
	 * while dest 400x100 gives targetHeight 1000 / 4 = 250.
	 */
	public static Bitmap rotateAndFit(Bitmap bmp, int exifRotationAngle, Size destSize, boolean flipHorizontally, boolean recycleSource) {
		Matrix mat = new Matrix();
		mat.postRotate(exifRotationAngle);
		if (flipHorizontally) {
			mat.postScale(-1, 1);
		}
		Bitmap bmpOrigRotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, false);
		if (recycleSource && bmp != bmpOrigRotated) {
			recycleAll(bmp);
		}
		if (destSize == null) {
			return bmpOrigRotated;
		}

		float bmpOrigRotatedWidth = bmpOrigRotated.getWidth();
		float bmpOrigRotatedHeight = bmpOrigRotated.getHeight();

		float originalScaleX = destSize.getWidth() / bmpOrigRotatedWidth;
		float originalScaleY = destSize.getHeight() / bmpOrigRotatedHeight;

		float approxFitRatio = (float) destSize.getWidth() / destSize.getHeight();

		float targetWidth = bmpOrigRotatedWidth;
		float targetHeight = bmpOrigRotatedHeight;

		if (originalScaleX > originalScaleY) {
			targetHeight = bmpOrigRotatedWidth / approxFitRatio;
		} else {
			targetWidth = bmpOrigRotatedHeight * approxFitRatio;
		}

		Bitmap croppedBitmap =
				Bitmap.createBitmap(bmpOrigRotated, 0, 0, (int) (targetWidth), (int) targetHeight);
		// The rotated intermediate is recycled whenever the crop made a new bitmap, whatever
		// recycleSource says.
		if (croppedBitmap != bmpOrigRotated) {
			recycleAll(bmpOrigRotated);
		}
		return croppedBitmap;
	}

	public static Bitmap copyBitmap(Bitmap bitmap) {
		return copyBitmapMutable(bitmap, false);
	}

	/**
	 * A null config falls back to ARGB_8888; invalid input, including null, is returned as is.
	 */
	public static Bitmap copyBitmapMutable(Bitmap bitmap, boolean mutable) {
		if (isValid(bitmap)) {
			Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
			return bitmap.copy(config, mutable);
		}
		return bitmap;
	}

	/**
	 * scaleWidth and scaleHeight are used as target sizes in pixels and divided by the current
	 * size; e.g. 200x100 with 100 and 50 gives ratio 0.5 and a 100x50 result. The original is
	 * returned when either value is below 1.
	 */
	public static Bitmap scaleAndRecycle(boolean recycle, Bitmap original, float scaleWidth, float scaleHeight) {
		int width = original.getWidth();
		int height = original.getHeight();
		if (!(scaleWidth < 1 || scaleHeight < 1)) {
			Matrix matrix = new Matrix();
			float scaleXTemplate = scaleWidth / (float) width;
			float scaleYTemplate = scaleHeight / (float) height;
			matrix.postScale(scaleXTemplate, scaleYTemplate);
			Bitmap scaledBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, false);
			if (recycle && scaledBitmap != original) {
				BitmapUtils.recycleAll(original);
			}
			return scaledBitmap;
		}
		return original;
	}

	/**
	 * The origin is clamped to 0 or more; width and height come from the rounded right and bottom
	 * values, capped to the space left after x and y, and the matrix is applied by createBitmap.
	 */
	public static Bitmap cropWithMatrix(Bitmap source, RectF cropRect, Matrix matrix) {
		int x = Math.max(0, Math.round(cropRect.left));
		int y = Math.max(0, Math.round(cropRect.top));
		return Bitmap.createBitmap(source, x, y, Math.min(Math.round(cropRect.right), source.getWidth() - x), Math.min(Math.round(cropRect.bottom), source.getHeight() - y), matrix, false);
	}

	/**
	 * Only the origin is clamped and the size is capped to what remains; e.g. a 100 px wide source
	 * with left 80 and width 50 gives width min(50, 20) = 20.
	 */
	public static Bitmap cropRect(Bitmap source, RectF cropRect) {
		int x = Math.max(0, Math.round(cropRect.left));
		int y = Math.max(0, Math.round(cropRect.top));

		return Bitmap.createBitmap(source,
				x,
				y,
				Math.min(Math.round(cropRect.width()), source.getWidth() - x),
				Math.min(Math.round(cropRect.height()), source.getHeight() - y)
		);
	}

	/**
	 * Returns 0 for a null file, a read failure, and every orientation value other than the three
	 * plain rotations, such as the mirrored ones.
	 */
	public static int getExifRotation(File imageFile) {
		if (imageFile == null)
			return 0;
		try {
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			// We only recognize a subset of orientation tag values
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED)) {

				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;

				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;

				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;

				default:
					return 0;

			}
		} catch (IOException e) {
			Log.e("Error getting Exif data", e.toString(), e);
			return 0;
		}
	}

	/**
	 * Expects outWidth and outHeight already filled, e.g. by a bounds-only decode, and returns a
	 * power of two of at least 1. With 4000x3000 and a request of 1000x1000, the halves are
	 * 2000x1500; at 1 both exceed the request, so the size doubles to 2; at 2 the width half is
	 * 1000, not above 1000, so the result is 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Largest power of two that still keeps both halves above the requested size
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Zero-sized and recycled bitmaps count as invalid, as well as null.
	 */
	public static boolean isValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
	}

	public static boolean recycleAll(Collection<Bitmap> bitmaps) {
		return recycleAll(bitmaps.toArray(new Bitmap[bitmaps.size()]));
	}

	/**
	 * Returns false only for a null array; null elements and bitmaps that are already recycled are
	 * skipped, so repeated calls are harmless.
	 */
	public static boolean recycleAll(Bitmap... bitmaps) {
		if (bitmaps == null) {
			return false;
		}
		for (Bitmap b : bitmaps) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		return true;
	}

	public static void recycleImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		recycleDrawable(imageView.getDrawable());
	}

	/**
	 * Only BitmapDrawable bitmaps are recycled. The drawable stays set on its view, so the view
	 * must not draw it again.
	 */
	public static void recycleDrawable(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		recycleAll(bitmap);
	}
}
