/*
 * Whole-file byte read and write helpers that turn I/O errors into a log line. A failed read
 * returns null, and a failed write returns nothing.
 */
package com.tellevo.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

	/**
	 * 文件内容；文件不存在或读不了时为 null
	 */
	public static byte[] readBytes(String path) {
		File file = new File(path);
		// Checking isFile first returns null for missing paths and directories without logging
		// anything.
		if (!file.isFile()) return null;
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				return ImageFetcher.readAllBytes(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.getInstance().error("FileUtil read " + path + " e = " + e);
			return null;
		}
	}

	/**
	 * 新建或覆盖文件，需要时先建目录；失败只记日志
	 */
	public static void writeBytes(String path, byte[] data) {
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			// Creates missing parent directories. If mkdirs fails, the stream constructor throws
			// and only a log line results.
			if (dir != null && !dir.isDirectory()) dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Logger.getInstance().error("FileUtil write " + path + " e = " + e);
		}
	}
}
