/*
 * Resolves and caches the app's cache directory, writes a Bitmap to a file in a chosen format and
 * quality, and rotates a Bitmap with a half-size retry when memory runs out. Failures are logged
 * and reported as false or null rather than thrown.
 */
package me.torrenor.papagame.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.util.interfaces.IFileHandler;

public class FileHandler implements IFileHandler {
	/**
	 * Computed once per process by getCacheDir and reused afterwards.
	 */
	private static String cachedCacheDir;
	private static FileHandler instance = new FileHandler();

	public static FileHandler getInstance() {
		return instance;
	}

	public String getCacheDir() {
		if (!TextUtils.isEmpty(cachedCacheDir)) {
			return cachedCacheDir;
		}
		String cacheDir = null;
		// External cache is preferred when storage is mounted, and internal cache is the fallback.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = MainApp.app.getApplicationContext().getExternalCacheDir();
			if (file != null) {
				cacheDir = file.getAbsolutePath();
			}
		}
		if (TextUtils.isEmpty(cacheDir)) {
			cacheDir = MainApp.app.getApplicationContext().getCacheDir().getAbsolutePath();
		}
		cachedCacheDir = cacheDir;
		return cachedCacheDir;
	}

	public boolean saveBitmap(File file, Bitmap bitmap, int compressQuality, Bitmap.CompressFormat format) {
		if (bitmap == null || file == null) {
			return false;
		}
		OutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(file);
			saved = bitmap.compress(format, compressQuality, out);
		} catch (Exception e) {
			LogUtil.logFormat("saveBitmap error : %s", e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
		}
		// True only when compress succeeded, the stream closed cleanly and the file exists
		// afterwards.
		return saved && file.exists();
	}

	public Bitmap rotateBitmapFile(Bitmap sourceBitmap, int degree, boolean needRecycle) {
		if (sourceBitmap == null) {
			return null;
		}
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		try {
			bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {
			try {
				// Applied after the rotation, so the retry output has half the width and height.
				matrix.postScale(0.5f, 0.5f);
				bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
			} catch (Exception | OutOfMemoryError e2) {
				LogUtil.logFormat("rotateBitmapFile error : %s", e2.getMessage());
				e2.printStackTrace();
			}
		}
		// A degree of 0 leaves the matrix as identity, and createBitmap may then return the source
		// itself, so recycling it would break the result. After a failed retry the source is still
		// recycled and null is returned.
		if (needRecycle && !matrix.isIdentity()) {
			sourceBitmap.recycle();
		}
		return bitmap;
	}
}
