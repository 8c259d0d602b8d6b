/*
 * Holds one image waiting for upload: its file path, the key, token and signature for the upload,
 * a rotation and a status. compressForUpload reads the EXIF data once per path and takes the
 * rotation from it unless one was already set. It then decodes a scaled, rotated JPEG and writes
 * the EXIF back.
 */
package com.tormelia.common.image;

import android.graphics.Bitmap;
import android.util.Log;

import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 上传对象（图片）
 */
public class UploadItem {
	/**
	 * Rotation in degrees; 0 means none has been set, which lets the EXIF orientation apply.
	 */
	int degree;
	int status;
	String path;
	String key;
	String token;
	String sign;
	String name;
	Bitmap bitmap;
	String lastPath;
	JpegImageMetadata exifInfo;
	
	public UploadItem(String path, String key, String sign) {
		this.path = path;
		this.key = key;
		this.sign = sign;
		this.degree = 0;
		this.status = 0;
	}
	
	public UploadItem(String path, String key, String token, String sign) {
		this.path = path;
		this.key = key;
		this.token = token;
		this.sign = sign;
		this.degree = 0;
		this.status = 0;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setKeyTokenSign(String key, String token, String sign) {
		this.key = key;
		this.token = token;
		this.sign = sign;
	}
	
	public void setDegree(int degree) {
		this.degree = degree;
		// Changing the rotation recycles and drops the cached bitmap, so no bitmap for the old
		// angle is kept.
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	public String getPath() {
		return path;
	}

	public String getKey() {
		// The key counts only once both token and sign are set; until then null is returned.
		return token != null && sign != null ? key : null;
	}

	public int getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public String getSign() {
		return sign;
	}

	public String getFileName() {
		// Keeps the name between the last separator and the extension, so
		// "/sdcard/DCIM/IMG_01.jpg" gives "IMG_01"; a path with no '/' or '\' does not match and
		// comes back whole.
		return getPath().replaceAll(".*(/|\\\\)([^\\./\\\\]+)(\\.\\w+)?$", "$2");
	}
	
	@Override
	public String toString() {
		String str = "{name:" + name + ", path:" + path + ", key:" + key +
				", sign:" + sign + ", degree:" + degree + "status:" + status + "}";
		return str;
	}
	
	/**
	 * 读取缩放后的图片数据（尽量带上exif）。
	 */
	public byte[] compressForUpload() throws IOException {
		loadImageInfo(path);
		BitmapUtils.DecodedBitmap imgInfo = readScaledBitmap(path, degree);
		byte[] bytes = null;
		// A failed decode surfaces as an IOException rather than as an empty upload.
		if (imgInfo == null) {
			Log.i("UpItem", "----upload size(KB): 0 !!!!");
			throw new IOException("上传图片有错误!");
		}
		bytes = imgInfo.bytes;
		Log.i("UpItem", "----upload size(KB): " + (bytes.length/1024));			
		TiffOutputSet outputSet = ImageUtil.buildOutputSet(exifInfo, imgInfo, true);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageUtil.writeImage(bytes, baos, outputSet);
			byte[] newbytes = baos.toByteArray();
			// 写入exif后的数据不比原数据小时才采用
			if (newbytes.length >= bytes.length) bytes = newbytes;
		} catch (IOException e) {
			// When writing EXIF fails, the plain scaled bytes are uploaded.
			Log.e("UpItem", "----压缩exif失败！！！！");
		}
		Log.d("UpItem", "----upload size with exif (KB): " + (bytes.length/1024));
		
		return bytes;
	}
	
	private void loadImageInfo(String path) {
		// Skipped only when metadata is cached and lastPath is the same String reference as path.
		if (exifInfo == null || lastPath != path) {
			try {
				exifInfo = ImageUtil.readMetadata(new File(path));
				int degrees = ImageUtil.getRotationDegrees(exifInfo);
				if (this.degree == 0) {
					setDegree(degrees);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			lastPath = path;
		}
	}
	
	private BitmapUtils.DecodedBitmap readScaledBitmap(String path, Integer degrees) {
		int maxWidth = 960;
		int maxHeight = 1280;
		int quality = 100;
		// Passes bounds of 960 by 1280, the rotation and quality 100 to BitmapUtils.decodeScaled.
		BitmapUtils.DecodedBitmap imgInfo = BitmapUtils.decodeScaled(path, maxWidth, maxHeight, degrees, quality);
		return imgInfo;
	}
}
