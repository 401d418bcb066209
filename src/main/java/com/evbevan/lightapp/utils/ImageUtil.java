/*
 * Converts bitmaps to PNG bytes, and writes byte arrays to files through Utils.setInputStream.
 */
package com.evbevan.lightapp.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class ImageUtil {

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 将字节写入文件, 已有文件会被覆盖
	 */
	public static void byte2File(String filePath, byte[] data) {
		Utils.setInputStream(new ByteArrayInputStream(data), filePath);
	}
}
