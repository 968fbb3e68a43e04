/*
 * Fetches data from a URL in three forms: raw bytes through an HTTP GET, a full bitmap, or a
 * thumbnail sized to fit a width and height box. Failures are caught, and the method returns null
 * instead of throwing. getThumbnailImage reads the image bounds first, uses calcSampleSize to
 * choose a power-of-two sample size, then scales the decoded bitmap down to the exact fit.
 */
package com.zendanor.Cocoon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
	private static final boolean LOCAL_LOGD = true;
	/**
	 * Below this ratio the thumbnail is decoded at full resolution and only rescaled afterwards.
	 */
	private static final float MIN_PRERESIZE_SCALE = 2.f;
	public static byte[] getByteArrayFromURL(String url) {
		HttpURLConnection httpURLConnection = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		byte[] buf = new byte[1024];
		byte[] ret = null;

		try {
			httpURLConnection = (HttpURLConnection) (new URL(url)).openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.connect();
			is = httpURLConnection.getInputStream();
			baos = new ByteArrayOutputStream();

			int len = 0;

			// Copies the stream in chunks of up to 1024 bytes until read returns -1 at end of
			// stream.
			while (true) {
				len = is.read(buf);
				if (len == -1) break;
				baos.write(buf, 0, len);
			}

			ret = baos.toByteArray();
		} catch	(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (httpURLConnection != null) httpURLConnection.disconnect();
				if (is != null) is.close();
				if (baos != null) baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public static Bitmap getImage(String url) {
		if (LOCAL_LOGD) LogUtil.d("url=" + url);

		Bitmap bitmap = null;
		// A null or empty URL returns null without opening a connection.
		if (TextUtils.isEmpty(url)) {
		    return bitmap;
		}

		InputStream inputStream = null;
		try {
			inputStream = (new URL(url)).openStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (MalformedURLException e) {
			bitmap = null;
		} catch	(IOException e) {
			bitmap = null;
		} finally {
			try {
			    if (inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
		}

		return bitmap;
	}

	public static Bitmap getThumbnailImage(String imageURL, float width, float height) {
		if (LOCAL_LOGD) LogUtil.d("URL=\"" +imageURL +"\" width=" + width + " height=" + height);
		URL url = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			url = new URL(imageURL);
			is = new BufferedInputStream((InputStream) url.getContent());

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only decode consumes the header, so the stream is marked with no read
			// limit to allow a rewind for the real decode.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(is, null, options);
			try {
				is.reset();
			} catch (IOException e) {
				// stream could not be rewound, so open it again
				is.close();
				is = (InputStream) url.getContent();
			}
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			if (LOCAL_LOGD) LogUtil.d("Original width=" + originalWidth + " height=" + originalHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Taking the larger ratio makes the image fit both limits; for example, 1000x500 into
			// a 200x200 box gives max(5, 2.5) = 5.
			float scale = Math.max(originalWidth / width, originalHeight / height);
			if (scale >= MIN_PRERESIZE_SCALE) {
				options.inSampleSize = calcSampleSize(scale);
			}
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			final Bitmap orgBitmap = bitmap;
	                if (bitmap != null && scale > 1.0f) {
				// The ratio is recomputed from the sampled bitmap. With sample size 4, the
				// 1000x500 image decodes to 250x125, so the ratio is max(1.25, 0.625) = 1.25 and
				// the result is 200x100. Each side is at least 1.
				float resizeScale = Math.max(bitmap.getWidth() / width, bitmap.getHeight() / height);
				width = Math.max((int)(bitmap.getWidth() / resizeScale), 1);
				height = Math.max((int)(bitmap.getHeight() / resizeScale), 1);
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);
				// The sampled bitmap is freed once the scaled copy exists.
				orgBitmap.recycle();
			}
		} catch (NullPointerException e) {
			if (LOCAL_LOGD) LogUtil.w(e.toString() + ": " + e.getMessage());
			bitmap = null;
		} catch (IOException e) {
			if (LOCAL_LOGD) LogUtil.w(e.toString() + ": " + e.getMessage());
			bitmap = null;
		} catch (OutOfMemoryError e) {
			if (LOCAL_LOGD) LogUtil.w(e.toString() + ": " + e.getMessage());
			bitmap = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns the largest power of two not above floor(scale), capped at 16; for example, 5.7
	 * gives 4, 2.0 gives 2 and 40 gives 16.
	 */
	private static int calcSampleSize(float scale) {

		int divider = (int)Math.floor(scale);

		for (int i = 1; i < 16; i<<=1) {
			if (divider == i) {
				return i;
			} else if ((i < divider) && (divider < (i << 1))) {
				return i;
			}
		}

		return 16;
	}
}
