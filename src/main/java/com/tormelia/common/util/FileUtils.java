/*
 * Helpers for files on external and app storage: string and serialized-object reading and writing,
 * file and folder creation, media scanning, raw resource loading and cache sizing. getCacheSize
 * sums the two cache folders with the recursive getFolderSize and turns the byte count into text
 * with formatFileSize. CameraUtils relies on createDir and createFile to prepare the photo target.
 * Most methods return null, an empty string or a partial result instead of throwing when input is
 * null or an error is caught.
 */
package com.tormelia.common.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

public class FileUtils {
	/** 判断外部存储是否挂载可用 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/** 在存储卡上创建目录 */
	public static void createDir(String dirPath) {
		// When external storage is not mounted, no directory is created and nothing is reported.
		if (isExternalStorageMounted()) {
			File appDir = new File(dirPath);
			if (!appDir.exists()) {
				try {
					appDir.mkdirs();
				} catch (Exception e) {
					Log.e("hulutan",
							"error on creat dirs:" + e.getStackTrace());
				}
			}
		}
	}

	/** 读取文件到字符串对象 */
	public static String readFileToString(File file) throws java.io.IOException {

		if (file == null) {
			return null;
		}

		String ret = null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ret = readStreamToString(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return ret;
	}

	/** 读取Stream流到字符串对象 */
	public static String readStreamToString(InputStream is)
			throws java.io.IOException {

		StringBuffer stringBfr = new StringBuffer();

		BufferedReader br = null;
		try {
			// Text is decoded with the platform default charset, and closing the reader also
			// closes the caller's stream.
			br = new BufferedReader(new InputStreamReader(is));
			String s;
			while ((s = br.readLine()) != null) {
				// Every line ends in CRLF whatever the source used, so "a\nb" comes back as
				// "a\r\nb\r\n".
				stringBfr.append(s).append("\r\n");
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}

		return stringBfr.toString();
	}

	/** 将字符串对象写入到文件 */
	public static void writeStringToFile(File file, String s)
			throws java.io.IOException {
		if (file == null) {
			return;
		}

		DataOutputStream dos = null;
		try {
			// Any existing content is replaced, and the string is encoded with the platform
			// default charset.
			dos = new DataOutputStream(new FileOutputStream(file));
			dos.write(s.getBytes());
		} finally {
			if (dos != null) {
				dos.close();
			}
		}
	}

	/** 从序列化文件中读取对象 */
	public static Object readObject(File file) throws IOException {

		if (file == null) {
			return null;
		}

		Object obj = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject(); // 反序列化，从输入流读取对象
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream under it, so only one of the
			// two is closed.
			if (ois != null) {
				ois.close();
			} else if (fis != null) {
				fis.close();
			}
		}

		return obj;
	}

	/** 将对象序列化写入到文件 */
	public static void writeObject(File file, Object obj) throws IOException {
		if (file == null) {
			return;
		}

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj); // 序列化，将对象写入输出流

		} finally {
			if (oos != null) {
				oos.close();
			}
		}
		oos.close();
	}

	/**
	 * An existing file is returned as is; null means createNewFile threw an IOException.
	 */
	public static File createFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				file = null;
			}
		}
		return file;
	}

	public static void scanMediaFile(Context context, String path) {
		// 通知相册更新此文件
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(path, options); // 只解析尺寸和类型，不生成位图
		// The MIME type comes from the image header, without decoding pixels, and is handed to the
		// media scanner with the path.
		String imageType = options.outMimeType;
		MediaScannerConnection.scanFile(context, new String[] { path },
				new String[] { imageType }, null);
	}

	public static String readRawResourceAsString(Context context, int resId) {
		String text = "";
		try {
			InputStream inputStream = context.getResources().openRawResource(
					resId);
			// All bytes reported as available are taken in one read and decoded as GBK; any
			// exception yields an empty string.
			byte[] data = new byte[inputStream.available()];
			inputStream.read(data);
			text = new String(data, "GBK");

			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}


	public static String getCacheSize(Context context){
		String cache="";
		long filesize=0;
		try {
			// Each folder is created first if missing, so an empty one adds zero; any exception
			// makes the result an empty string.
			File dirs = DensityUtils.getCacheDir(context, "images");
			if (!dirs.exists()) {
				dirs.mkdir();
			}
			filesize += getFolderSize(dirs);

			File datas = DensityUtils.getFileDir(context, "data");
			if (!datas.exists()) {
				datas.mkdir();
			}

			filesize += getFolderSize(datas);
			cache = formatFileSize(filesize);

		}catch(Exception ex){
			ex.printStackTrace();
		}



		return cache;
	}


	/**
	 * Subfolders are summed recursively; an exception stops the walk and returns whatever was
	 * added so far.
	 */
	public static long getFolderSize(java.io.File file) throws Exception {

		long size = 0;

		try {

			java.io.File[] fileList = file.listFiles();

			for (int i = 0; i < fileList.length; i++)

			{

				if (fileList[i].isDirectory())

				{

					size = size + getFolderSize(fileList[i]);

				} else

				{

					size = size + fileList[i].length();

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return size;

	}

	/**
	 * The value is divided by 1024 until it is below 1024 and shown with two decimals, so 1536
	 * bytes gives 1.5, shown as "1.50KB", while anything under 1024 bytes is "0K".
	 */
	public static String formatFileSize(double filelength){
		double newdoule=filelength/1024.0f;
		String size="0K";
		if(newdoule<1.f){
			return "0K";
		}else{
			double newdoule1=newdoule/1024.0f;
			if(newdoule1<1.f) {
				size=new BigDecimal(Double.toString(newdoule)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"KB";
			}else{
				double newdoule2=newdoule1/1024.0f;
				if(newdoule2<1.f){
					size=new BigDecimal(Double.toString(newdoule1)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"MB";
				}else{
					double newdoule3=newdoule2/1024.0f;
					if(newdoule3<1.f)
						size=new BigDecimal(Double.toString(newdoule2)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"GB";
					else
						size=new BigDecimal(Double.toString(newdoule3)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"TB";
				}

			}
		}
		return size;
	}



}
