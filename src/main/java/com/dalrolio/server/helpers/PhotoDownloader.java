/*
 * Fetches image bytes with ServerCall and decodes them twice: first only the bounds, to choose a
 * power-of-two sample size, then the pixels at that reduced size.
 */
package com.dalrolio.server.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrolio.services.ServerCall;

/**
 * Downloads a photo and decodes it no larger than it needs to be shown.
 */
public class PhotoDownloader {

	private static final int MAX_SIZE = 800;

	/**
	 * Halves the decoded size until its longer side is at most MAX_SIZE; null when the download or
	 * the decoding fails.
	 */
	public Bitmap downloadOptimalPhoto(String url) {
		byte[] data = new ServerCall().executeHttpGetRequest(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// E.g. 1280 px wide: 1280 / 1 > 800 so the size becomes 2, 1280 / 2 = 640 fits, and the
		// bitmap decodes 640 px wide.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
