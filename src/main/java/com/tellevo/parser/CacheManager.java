/*
 * Measures and deletes the app's internal cache directory, and also the external cache directory
 * when external storage is mounted. Sizes are summed recursively and turned into a KB, MB, GB or
 * TB string. Deletion removes every file and subdirectory, then the cache directories themselves.
 */
package com.tellevo.parser;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用程序cache管理类
 *
 */
public class CacheManager {


	/**
	 * 获取应用程序缓存文件夹的大小
	 */
	public static String getCacheSize(Context context) {
		long fileSize = 0;
		fileSize += getDirSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 判断sd卡是否存在
		{
			fileSize += getDirSize(context.getExternalCacheDir());
		}
		return formatSize(fileSize);
	}


	private static long getDirSize(File dir) {
		long size = 0;
		try {
			// listFiles gives null for a directory that is missing, unreadable or not a directory,
			// and a null dir also throws. The resulting exception is caught and logged, and the
			// size counted so far is returned.
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					size += getDirSize(files[i]); // 如果遇到子文件夹就再次进行递归
				} else {
					size += files[i].length();
				}
			}
		} catch (Exception e) {
			Logger.getInstance().log("CacheManager e = "+e);
			e.printStackTrace();
		}

		return size;
	}


	/***
	 * 格式化文件大小
	 */
	private static String formatSize(long size) {
		// size / 1024 is long division, so the KB value is a whole number before it becomes a
		// double: 1536 bytes gives 1.0 and returns "1.00KB". Fewer than 1024 bytes returns an
		// empty string.
		double kbsize = size / 1024;
		if (kbsize < 1) {
			return "";
		}

		double mbsize = kbsize / 1024;
		if (mbsize < 1) {
			BigDecimal bigDecimal = new BigDecimal(Double.toString(kbsize));
			String mbBack = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
			return mbBack + "KB";
		}

		double gbsize = mbsize / 1024;
		if (gbsize < 1) {
			BigDecimal bigDecimal = new BigDecimal(Double.toString(mbsize));
			String mbBack = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
			return mbBack + "MB";
		}

		double tbsize = gbsize / 1024;
		if (tbsize < 1) {
			BigDecimal bigDecimal = new BigDecimal(Double.toString(gbsize));
			String mbBack = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
			return mbBack + "GB";
		}

		BigDecimal bigDecimal = new BigDecimal(tbsize);
		String tbBack = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		return tbBack + "TB";
	}
	

	/***
	 * 清除缓存
	 */
	public static boolean clearCache(Context context) {
		boolean done = true;
		// Both deletions run, and the result is true only if every one of them succeeded.
		done &= deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 判断sd卡是否存在
		{
			done &= deleteDir(context.getExternalCacheDir());
		}
		return done;
	}

	/***
	 * 递归删除文件夹
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			// Stops at the first child that cannot be deleted and returns false, leaving the
			// remaining entries in place.
			for (int i = 0; i < children.length; i++) {
				boolean done = deleteDir(new File(dir, children[i]));
				if (!done) {
					return false;
				}
			}
		}
		// A null directory counts as deleted. Otherwise the now-empty directory, or a plain file,
		// is removed.
		return dir == null || dir.delete();// 递归删除目录中的子目录下
	}
}
