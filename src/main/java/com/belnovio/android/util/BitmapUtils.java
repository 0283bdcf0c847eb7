/*
 * Utility routines for bitmaps: load an image file, add a faded mirror of its lower part, and save
 * a circular crop of an image file. saveCircleBitmap uses loadBitmap for input and
 * Utility.saveBitmap for output. Each call releases the intermediate bitmaps it created.
 */
package com.belnovio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import java.io.File;

public final class BitmapUtils {
	/**
	 * Returns null when the file is missing, cannot be decoded, or decoding throws; on
	 * OutOfMemoryError it requests a garbage collection before returning null.
	 */
	public static Bitmap loadBitmap(String saveFilePath) {
		Bitmap bitmap = null;

		try {
			
			File file = new File( saveFilePath);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile( file.getAbsolutePath());
			}
		} catch (Exception e) {

		}catch (OutOfMemoryError e){
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Output is the original with a flipped copy of its bottom fifth appended below it. Example: a
	 * 100x100 input takes rows 80..99 (20 rows), mirrors them, and returns a 100x120 bitmap.
	 */
	public static Bitmap createReflectedBitmap(Bitmap originalImage) {
		if (originalImage == null)
			return null;
		final int reflectionGap = 0;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		// A vertical flip, so the slice taken below is drawn upside down.
		matrix.preScale(1, -1);

		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height * 4 / 5, width, height / 5, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height / 5), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint defaultPaint = new Paint();
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		if (reflectionImage != null) {
			// The slice was already drawn onto the canvas, so its pixels are no longer needed.
			reflectionImage.recycle();
		}

		Paint paint = new Paint();
		// The gradient runs from the top of the reflection to the bottom of the output, so the
		// mirrored part fades downward.
		LinearGradient shader = new LinearGradient(0, height, 0,
				bitmapWithReflection.getHeight() + reflectionGap,
				0x20ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// DST_IN keeps the already drawn reflection and scales its alpha by the gradient's alpha;
		// no new colour is added.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);

		return bitmapWithReflection;
	}

	/**
	 * Crops the centre square of the image at path, scales it to 2*radius, masks it to a circle,
	 * and writes it to target. A radius of zero or less means half the shorter side. Example:
	 * 200x300 with radius 0 gives radius 100, a crop at y=(300-200)/2=50, and no scaling. Any
	 * failure returns silently and writes nothing.
	 */
	public static void saveCircleBitmap(String path, String target, int radius) {
		Bitmap bitmap = null;
		Bitmap originalBitmap = null;
		Bitmap drawCircleBitmap = null;
		try {
			originalBitmap = loadBitmap( path);
			if (originalBitmap == null)
				return;
			if (radius <= 0) {
				radius = Math.min(originalBitmap.getWidth(),
						originalBitmap.getHeight()) / 2;
			}
			int length = radius * 2;
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();
			Bitmap squareBitmap = null;
			// Takes the centred square from the longer dimension; a square image is used as it is.
			if (height > width) {
				squareBitmap = Bitmap.createBitmap(originalBitmap, 0,
						(height - width) / 2, width, width);
			} else if (height < width) {
				squareBitmap = Bitmap.createBitmap(originalBitmap,
						(width - height) / 2, 0, height, height);
			} else
				squareBitmap = originalBitmap;
			if (squareBitmap.getWidth() != length
					|| squareBitmap.getHeight() != length) {
				drawCircleBitmap = Bitmap.createScaledBitmap(squareBitmap, length,
						length, true);
			} else
				drawCircleBitmap = squareBitmap;
			bitmap = Bitmap.createBitmap(drawCircleBitmap.getWidth(),
					drawCircleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, drawCircleBitmap.getWidth(),
					drawCircleBitmap.getHeight());
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			canvas.drawARGB(0, 0, 0, 0);
			// The opaque circle is drawn first so that the SRC_IN draw that follows keeps image
			// pixels only inside it.
			canvas.drawCircle(drawCircleBitmap.getWidth() / 2,
					drawCircleBitmap.getHeight() / 2,
					drawCircleBitmap.getWidth() / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(drawCircleBitmap, rect, rect, paint);

			// Intermediates are recycled only when they are distinct objects from bitmaps still in
			// use, so the caller-loaded original is never recycled here.
			if (squareBitmap != null && squareBitmap != originalBitmap)
				squareBitmap.recycle();
			if (drawCircleBitmap != null && drawCircleBitmap != squareBitmap
					&& drawCircleBitmap != originalBitmap) {
				drawCircleBitmap.recycle();
				drawCircleBitmap = null;
			}
		} catch (Throwable e) {
			return;
		}
		if (bitmap != null) {
			try {
				Utility.saveBitmap(bitmap, target);
			} catch (Throwable e) {
			}
		}
		if (bitmap != null) {
			try{
				bitmap.recycle();
				bitmap = null;
			}catch(Throwable e){
			}
		}
	}
}
