/*
 * Decodes image files into bitmaps of a chosen size or a lower-memory format. decodeSampledBitmap
 * first reads only the bounds, picks a power-of-two sample size with calculateInSampleSize,
 * decodes at that reduced size and then scales exactly to the target with resizeBitmap.
 * decodeScaledBitmap instead decodes the full image as RGB_565 and scales it with a Matrix to the
 * requested pixel size.
 */
package com.mimevan.androidbase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtils {

	/**
	 * Doubles the sample size while both halved dimensions divided by it stay above the request.
	 * Example: 4000x3000 to 500x500 halves to 2000x1500; 2000 and 1500 exceed 500 so it becomes 2,
	 * then 1000 and 750 give 4, then 375 fails and 4 is returned, decoding about 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {
		// 原始图片大小
		final int rawHeight = opts.outHeight;
		final int rawWidth = opts.outWidth;
		int inSampleSize = 1;// 默认比例

		if (rawHeight > reqHeight || rawWidth > reqWidth) {
			final int halfWidth = rawWidth / 2;
			final int halfHeight = rawHeight / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;// 每次*2，处理后的bitmap大小会越来越小
			}
		}
		return inSampleSize;
	}

	private static Bitmap resizeBitmap(Bitmap original, int destWidth,
			int destHeight, int inSampleSize) {
		// 调整到指定大小
		final Bitmap output = Bitmap.createScaledBitmap(original, destWidth,
				destHeight, false);
		// createScaledBitmap can hand back the same object when the size already matches, so the
		// original is recycled only when a new bitmap was made.
		if (original != output) {
			original.recycle();
		}
		return output;
	}

	/**
	 * 解码指定路径图片，并获得固定大小的bitmap
	 * 
	 * @param path
	 * @param destWidth
	 * @param destHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String path, int destWidth,
			int destHeight) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, destWidth,
				destHeight);

		opts.inJustDecodeBounds = false;
		final Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		return BitmapUtils.resizeBitmap(bmp, destWidth, destHeight,
				opts.inSampleSize);
	}

	/**
	 * 可以降低图片的内存占用
	 * 
	 * @param filePath
	 *            读取的图片路径
	 * @return
	 */
	public static Bitmap decodeRgb565(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * 读取SD卡上图片
	 */
	public static Bitmap decodeScaledBitmap(String filePath, double scaleWidth,
			double scaleHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options bfQueryOptions = new BitmapFactory.Options();
		bfQueryOptions.inJustDecodeBounds = true;
		bfQueryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(filePath, bfQueryOptions);
		bfQueryOptions.inJustDecodeBounds = false;
		int imageWidth = bfQueryOptions.outWidth;
		int imageHeight = bfQueryOptions.outHeight;
		Matrix matrix = new Matrix();
		// Factors map the full size onto the requested size, e.g. a 2000x1000 image with 500 and
		// 250 gives 0.25 on both axes.
		matrix.postScale((float) scaleWidth / imageWidth, (float) scaleHeight
				/ imageHeight);
		// The source is the full-resolution RGB_565 decode; only the created result is scaled.
		Bitmap blankBitmap = decodeRgb565(filePath);
		bitmap = Bitmap.createBitmap(blankBitmap, 0, 0, imageWidth,
				imageHeight, matrix, true);
		return bitmap;
	}
}
