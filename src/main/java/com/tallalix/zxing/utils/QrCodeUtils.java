/*
 * Turns text into a QR bitmap by encoding it with zxing's QRCodeWriter and copying each matrix
 * cell into a black or white ARGB pixel.
 */
package com.tallalix.zxing.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码图片
 */
public class QrCodeUtils {

	/**
	 * 把内容编码为二维码，返回 width x height 的黑白位图；内容为空或编码失败时返回 null
	 */
	public static Bitmap createQrCode(String content, int width, int height) {
		if (content == null || content.length() == 0) {
			return null;
		}
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// The UTF-8 hint lets non-ASCII text such as Chinese be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row, so cell (x, y) lands at y*width + x; for
					// example, width 200 puts (5, 2) at index 405.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
