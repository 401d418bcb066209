/*
 * Box-blurs a bitmap by averaging each ARGB channel over the pixels around each pixel. It reads
 * from a snapshot array and writes to a second array, so averaged pixels never feed into later
 * ones.
 */
package com.evbevan.lightapp.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊: each pixel becomes the mean of the square of side 2 * radius + 1 around it, clipped
 * at the edges.
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// The copy is made before the radius check, so a radius below 1 leaves the input untouched
		// and returns null.
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		if (radius < 1) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The work is up to w*h*(2r+1)^2 reads per call; a 100x100 bitmap at radius 2 reads at
		// most 250,000 pixels.
		int[] pix = new int[w * h];
		int[] out = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++) {
					for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
						int c = pix[j * w + i];
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				// Integer division truncates each channel mean. At a corner with radius 1, only 4
				// pixels are in range, so n is 4, not 9.
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		bitmap.setPixels(out, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
