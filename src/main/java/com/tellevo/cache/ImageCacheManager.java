/*
 * A two-level bitmap cache: an in-memory LRU sized in bytes sits in front of a directory of files,
 * each named by the MD5 of its key. Every public entry point first passes the key through
 * StringUtil.toCacheKey. loadBitmap calls get, which tries memory and then disk. Only on a miss
 * does it download, decode and store the result through put. The caller supplies the directory,
 * and clear deletes only the files directly inside it.
 */
package com.tellevo.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.tellevo.parser.FileUtil;
import com.tellevo.parser.ImageFetcher;
import com.tellevo.parser.StringUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 图片缓存：内存 LRU 加磁盘文件（文件名为键的散列）。每个键先经 StringUtil.toCacheKey。
 */
public class ImageCacheManager {
	public final MemoryCache memoryCache;
	public final DiskCache diskCache;

	public ImageCacheManager(File dir) {
		// The budget is one eighth of the heap limit, counted in bytes because sizeOf reports
		// bitmap bytes. For example, a 64 MB heap limit gives an 8 MB cache.
		memoryCache = new MemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
		diskCache = new DiskCache(dir);
	}

	/**
	 * 位图放入内存；有原始字节时写入磁盘
	 */
	public void put(String key, Bitmap bmp, byte[] raw) {
		if (key == null) return;
		key = StringUtil.toCacheKey(key);
		// Memory and disk are filled independently. A null bitmap with raw bytes only writes the
		// file, and a bitmap without bytes only reaches memory.
		if (bmp != null) memoryCache.lru.put(key, bmp);
		if (raw != null) diskCache.write(key, raw);
	}

	/**
	 * 先查内存，再读磁盘（读到的放入内存）；都没有为 null
	 */
	public Bitmap get(String key) {
		key = StringUtil.toCacheKey(key);
		Bitmap bmp = memoryCache.get(key);
		if (bmp == null) {
			File file = diskCache.fileOf(key);
			if (file.isFile()) {
				bmp = BitmapFactory.decodeFile(file.getPath());
				// A disk hit is decoded and promoted into memory, so the next get for the same key
				// skips decoding.
				if (bmp != null) memoryCache.lru.put(key, bmp);
			}
		}
		return bmp;
	}

	public boolean contains(String key) {
		key = StringUtil.toCacheKey(key);
		return memoryCache.get(key) != null || diskCache.fileOf(key).isFile();
	}

	/**
	 * 缓存里有就用缓存，否则下载、缓存再返回；阻塞，不要在主线程调用。失败为 null
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bmp = get(url);
		if (bmp != null) return bmp;
		// The cache key is the url as the caller gave it, while the download uses the full url
		// built from it.
		byte[] data = ImageFetcher.downloadBytes(StringUtil.toFullUrl(url));
		if (data == null) return null;
		bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Only bytes that decode are stored, so an undecodable download writes nothing to disk.
		if (bmp != null) put(url, bmp, data);
		return bmp;
	}

	/**
	 * 内存部分
	 */
	public static class MemoryCache {
		final LruCache<String, Bitmap> lru;

		MemoryCache(int maxBytes) {
			lru = new LruCache<String, Bitmap>(maxBytes) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Entries are weighed by pixel bytes, so eviction follows memory use rather
					// than entry count.
					return value.getByteCount();
				}
			};
		}

		public Bitmap get(String key) {
			if (key == null) return null;
			return lru.get(StringUtil.toCacheKey(key));
		}
	}

	/**
	 * 磁盘部分
	 */
	public static class DiskCache {
		final File dir;

		DiskCache(File dir) {
			this.dir = dir;
		}

		/**
		 * 文件的 Uri；没有该文件时为 null
		 */
		public Uri getUri(String key) {
			if (key == null) return null;
			File file = fileOf(StringUtil.toCacheKey(key));
			return file.isFile() ? Uri.fromFile(file) : null;
		}

		public void clear() {
			File[] files = dir.listFiles();
			if (files == null) return;
			for (File file : files) {
				file.delete();
			}
		}

		void write(String key, byte[] raw) {
			FileUtil.writeBytes(fileOf(key).getPath(), raw);
		}

		File fileOf(String key) {
			// The name is a hash of the already converted key, so every key maps to a flat file
			// directly inside dir.
			return new File(dir, hash(key));
		}
	}

	/** 键的 MD5（十六进制） */
	static String hash(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
			// %032x pads the result to 32 hex digits, because BigInteger drops leading zero bytes
			// of the digest.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Falls back to the key's decimal hashCode if the digest or the UTF-8 encoding is
			// unavailable.
			return String.valueOf(key.hashCode());
		}
	}
}
