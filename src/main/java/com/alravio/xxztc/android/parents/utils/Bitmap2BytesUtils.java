/*
 * Turns an image file into JPEG bytes for upload, capped at 1280 pixels on the longer side. It
 * decodes twice: first for bounds only, to pick a power-of-two sample size, then for pixels. If
 * the sampled bitmap is still too large it rescales exactly, then compresses at quality 80.
 */
package com.alravio.xxztc.android.parents.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片转字节数组，用于上传
 */
public class Bitmap2BytesUtils {

	/** 上传图片的最长边 */
	private static final int MAX_SIDE = 1280;
	/** JPEG压缩质量 */
	private static final int QUALITY = 80;

	/**
	 * 读取本地图片，长边超过1280像素时缩小到1280，再压缩成JPEG
	 * 
	 * @param path 图片文件路径
	 * @return JPEG字节；文件不是能解码的图片时返回null
	 * @throws IOException 文件不存在或读不了
	 */
	public static byte[] getImageBytes(String path) throws IOException {
		// 先只读尺寸，按2的倍数采样解码，省内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		// If the bounds pass cannot read the file as an image, the sizes are not positive and the
		// loop never runs. The second decode then returns null.
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles the sample size only while the result would still be at least 1280. Example: a
		// 5000 px side gives 2, since 5000/2 = 2500; then 5000/4 = 1250 stops the loop, leaving a
		// 2500 px bitmap.
		while (side / (sampleSize * 2) >= MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(path, options);
		if (bitmap == null) {
			return null;
		}
		// 采样后仍超过1280的，再精确缩放
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (Math.max(width, height) > MAX_SIDE) {
			// Example: 2500×1875 gives scale 0.512, so 1280×960. Math.max(1, …) keeps a very thin
			// image from getting a zero dimension.
			float scale = (float) MAX_SIDE / Math.max(width, height);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
			// createScaledBitmap can return the same object, and recycling it then would destroy
			// the bitmap still being compressed.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
		bitmap.recycle();
		return baos.toByteArray();
	}

	private static Bitmap decode(String path, BitmapFactory.Options options)
			throws IOException {
		// Each decode opens its own stream because the first pass consumes it.
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
