package com.tormelia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, scaling, rotation and JPEG compression, and the names and keys of image files.
 * Sizes are boxes the result fits in (0: no limit), keeping the aspect ratio; rotation comes first.
 */
public class BitmapUtils {

	/** JPEG bytes and the size of the image they hold. */
	public static class DecodedBitmap {
		public byte[] bytes;
		public int width;
		public int height;
	}

	public static DecodedBitmap decodeScaled(String path, int maxWidth, int maxHeight, Integer degrees, int quality) {
		return compressFile(path, maxHeight, maxWidth, degrees != null ? degrees : 0, quality);
	}

	public static DecodedBitmap compressFile(String path, int maxHeight, int maxWidth, int degrees, int quality) {
		Bitmap bitmap = decodeFile(path, maxHeight, maxWidth, degrees, quality);
		if (bitmap == null) {
			return null;
		}
		DecodedBitmap decoded = new DecodedBitmap();
		decoded.bytes = compress(bitmap, quality);
		decoded.width = bitmap.getWidth();
		decoded.height = bitmap.getHeight();
		bitmap.recycle();
		return decoded;
	}

	/** Decodes the file fitted in maxWidth x maxHeight and turned by degrees; null if unreadable. */
	public static Bitmap decodeFile(String path, int maxHeight, int maxWidth, int degrees, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		boolean turned = degrees % 180 != 0;
		int width = turned ? options.outHeight : options.outWidth;
		int height = turned ? options.outWidth : options.outHeight;
		maxWidth = maxWidth > 0 ? maxWidth : width;
		maxHeight = maxHeight > 0 ? maxHeight : height;
		float fit = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (width / (options.inSampleSize * 2) >= width * fit && height / (options.inSampleSize * 2) >= height * fit) {
			options.inSampleSize *= 2;
		}
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		width = turned ? source.getHeight() : source.getWidth();
		height = turned ? source.getWidth() : source.getHeight();
		float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		if (scale == 1f && degrees % 360 == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	public static Bitmap decodeBytes(byte[] data) {
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
	}

	public static byte[] toByteArray(Bitmap bitmap) {
		return compress(bitmap, 90);
	}

	private static byte[] compress(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** One spelling per file: no "!" mark, no file:// scheme, forward slashes, no doubled slashes. */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		String result = path.trim().replaceAll("^!", "").replace('\\', '/');
		if (result.startsWith("file://")) {
			result = result.substring(7);
		}
		return result.replaceAll("(?<!:)/{2,}", "/");
	}

	public static boolean isNetworkUrl(String url) {
		return url != null && url.matches("^(?i)(http|https|ftp)://.*");
	}

	public static boolean isLocalFile(String path) {
		return path != null && !isNetworkUrl(path) && new File(normalizePath(path)).isFile();
	}

	/**
	 * A local photo larger than 1280 px on a side is copied, turned upright and fitted in
	 * 1280 x 1280, into a JPEG named by the MD5 of the source; others are returned as they are.
	 */
	public static String compressImage(String path) {
		if (!isLocalFile(path)) {
			return path;
		}
		File source = new File(normalizePath(path));
		File target = new File(System.getProperty("java.io.tmpdir"), "upload_"
				+ CacheKeys.hash(source.getAbsolutePath() + source.length() + source.lastModified()) + ".jpg");
		if (target.isFile()) {
			return target.getAbsolutePath();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getAbsolutePath(), options);
		if (Math.max(options.outWidth, options.outHeight) <= 1280) {
			return path;
		}
		DecodedBitmap decoded = compressFile(source.getAbsolutePath(), 1280, 1280,
				ImageUtil.getRotationFromPath(source.getAbsolutePath()), 90);
		if (decoded == null) {
			return path;
		}
		try {
			FileOutputStream out = new FileOutputStream(target);
			try {
				out.write(decoded.bytes);
			} finally {
				out.close();
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			target.delete();
			return path;
		}
	}

	/** A network address stands for an image uploaded before, whose key it holds. */
	public static boolean hasUploadedKey(String path) {
		return isNetworkUrl(path);
	}

	public static String getUploadedKey(String path) {
		String key = encodeImage(path);
		return isNetworkUrl(key) ? null : key;
	}

	/** The last part of the address without query, "!thumb" suffix and extension, else its MD5. */
	public static String getFileName(String url) {
		String name = url.replaceAll("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("!.*$", "").replaceAll("\\.\\w+$", "");
		return name.length() > 0 ? name : CacheKeys.hash(url);
	}

	/** The image key of an image address (what ImageUri builds addresses from); others unchanged. */
	public static String encodeImage(String imgUrl) {
		if (!isNetworkUrl(imgUrl)) {
			return imgUrl;
		}
		String key = getFileName(imgUrl);
		return key.matches("^[\\w+\\-]+$") ? key : imgUrl;
	}

	/** Local files are read in place by the photo caches: nothing to copy. */
	public static void cacheLocalFile(String path) {
	}

	/**
	 * Keeps the key of a network image, from which ImageUri rebuilds its address; the image
	 * loader fetches and caches the file itself when it is shown.
	 */
	public static String downloadToLocal(String url) {
		return encodeImage(url);
	}

	/** Scales the part src of the bitmap (all of it when null) to fill width x height, cropping the centre. */
	public static Bitmap cropBitmap(Bitmap bitmap, Rect src, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		Rect from = src != null ? new Rect(src) : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float ratio = (float) width / height;
		if (from.width() > from.height() * ratio) {
			int cut = (int) (from.width() - from.height() * ratio) / 2;
			from.inset(cut, 0);
		} else {
			int cut = (int) (from.height() - from.width() / ratio) / 2;
			from.inset(0, cut);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, from, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/** Stretches the part src of the bitmap (all of it when null) to width x height. */
	public static Bitmap scaleBitmap(Bitmap bitmap, Rect src, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		Rect from = src != null ? src : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, from, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/** cropBitmap, then a box blur: each pixel becomes the mean of its neighbours. */
	public static Bitmap blur(Bitmap bitmap, Rect src, int width, int height) {
		Bitmap result = cropBitmap(bitmap, src, width, height);
		if (result == null || result == bitmap) {
			return result;
		}
		int radius = Math.max(2, Math.min(width, height) / 20);
		int[] pixels = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		boxBlur(pixels, width, height, radius, 1, width);
		boxBlur(pixels, height, width, radius, width, 1);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	public static Bitmap blurBitmap(Bitmap bitmap, Rect src, int width, int height) {
		return blur(bitmap, src, width, height);
	}

	/** One pass along lines of length len (count lines), step apart within a line, line apart. */
	private static void boxBlur(int[] pixels, int len, int count, int radius, int step, int line) {
		int[] copy = new int[len];
		for (int l = 0; l < count; l++) {
			for (int i = 0; i < len; i++) {
				copy[i] = pixels[l * line + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
					a += copy[k] >>> 24;
					r += (copy[k] >> 16) & 0xff;
					g += (copy[k] >> 8) & 0xff;
					b += copy[k] & 0xff;
				}
				pixels[l * line + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/** The image cropped to width x height and cut to the frame's shape (its opaque part). */
	public static Bitmap applyFrame(Bitmap frame, Bitmap image, int width, int height) {
		Bitmap result = cropBitmap(image, null, width, height);
		if (frame == null || result == null || result == image) {
			return result;
		}
		Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(masked);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(result, 0, 0, paint);
		result.recycle();
		return masked;
	}
}
