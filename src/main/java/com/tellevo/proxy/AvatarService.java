/*
 * Downloads images on one background thread shared by all instances and reports each result on the
 * main thread. tasksFor turns a list of paths into tasks for the images not yet cached, each
 * carrying an AvatarRequest. loadImages queues one download per task, stores an AvatarResult in
 * the task and sends AVATAR_ACTION with it. clear drops still-queued downloads by replacing the
 * executor.
 */
package com.tellevo.proxy;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.ImageFetcher;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载图片：每个任务的 extra 是 AvatarRequest，下载后 info 是 AvatarResult，每张图发一次 AVATAR_ACTION
 */
public class AvatarService extends NetTextProxy {

	public static final String proxyName = "AvatarService";
	public static final String AVATAR_ACTION = "avatar_loaded";

	public enum ImageType {
		Avatar, Thumbnail, BitImage
	}

	public static class AvatarRequest {
		/** 下载地址 */
		public String url;
		/** 图片在缓存里的键 */
		public String cacheKey;
		public boolean cacheable;
		public ImageType type;
		/** 在列表里的位置 */
		public int position;
	}

	public static class AvatarResult {
		public Bitmap bitmap;
		public byte[] data;
	}

	/**
	 * Static and single-threaded, so downloads from every caller run one at a time in queue order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper so notifications reach listeners on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AvatarService() {
		super(proxyName);
	}

	public void loadImages(ArrayList<TaskResult> tasks) {
		for (final TaskResult task : tasks) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					AvatarRequest request = (AvatarRequest) task.extra;
					AvatarResult result = new AvatarResult();
					// A failed download leaves data null, and bitmap then stays null too; the task
					// is still reported, so listeners must check both.
					result.data = ImageFetcher.downloadBytes(request.url);
					if (result.data != null) {
						result.bitmap = ImageUtil.decodeBytes(result.data);
					}
					task.info = result;
					// info and tag are filled on the worker thread before the post, so the
					// main-thread listener sees them set.
					task.tag = AvatarService.this;
					handler.post(new Runnable() {
						@Override
						public void run() {
							sendNotification(AVATAR_ACTION, task);
						}
					});
				}
			});
		}
	}

	/** 为还没缓存的图片各做一个下载任务；position 是图片在 paths 里的位置 */
	public static ArrayList<TaskResult> tasksFor(Object payload, List<String> paths, ImageType type) {
		ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			// Positions keep the index in the full paths list: for ["", "a", "b"] with "b" cached,
			// one task is made, with position 1.
			if (StringUtil.isEmpty(path) || AppConfig.imageCache.contains(path)) {
				continue;
			}
			TaskResult task = TaskResult.of(payload, TaskResult.ResultAction.Quite);
			AvatarRequest request = new AvatarRequest();
			request.url = StringUtil.toFullUrl(path);
			request.cacheKey = StringUtil.toCacheKey(path);
			request.cacheable = true;
			request.type = type;
			request.position = i;
			task.extra = request;
			tasks.add(task);
		}
		return tasks;
	}

	/** 离开界面时丢掉还没开始的下载 */
	public static void clear() {
		// shutdownNow drops queued downloads and interrupts the running one; the fresh executor
		// lets later loadImages calls work.
		executor.shutdownNow();
		executor = Executors.newSingleThreadExecutor();
	}
}
