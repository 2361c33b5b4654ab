/*
 * Shows a work's images in a swipeable photo pager and fetches uncached ones on demand. initViews
 * reads the Event passed as the "work" extra and builds one page view per image URL in
 * loadWorkImages, filling pages whose image is already cached. It then hands those views to a
 * PhotoPagerAdapter. For each preloadCount-page window starting at the current page, uncached
 * images are downloaded by ImageLoadTask instances tracked in loadingTasks. These write into the
 * shared AppConfig.imageCache and into pager views found by tag. Avatar-service replies addressed
 * to this activity also fill the cache and refresh the adapter, and onDestroy cancels pending
 * downloads.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellevo.adapter.PhotoPagerAdapter;
import com.tellevo.handler.ImageHandler;
import com.tellevo.model.Event;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.ImageFetcher;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

/**
 * 作品相册浏览页面
 */
public class WorkViewPager extends MediatorActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, PhotoPagerAdapter.PhotoPagerListener {

	private static final String TAG = "WorkViewPager";

	private HackyViewPager pager;

	private TextView numberText;

	/**
	 * One inflated page per image URL, in URL order. The adapter gets this same list, so it must
	 * be filled before the adapter is created.
	 */
	private List<View> pageViews = new ArrayList<View>();

	private PhotoPagerAdapter adapter;

	private Intent intent;

	// ViewPager当前索引
	private int currentIndex = 0;

	// 正在下载中的任务集合
	private Set<ImageLoadTask> loadingTasks = new HashSet<ImageLoadTask>();

	// 每次预载入的图片数量
	private int preloadCount = 3;

	/**
	 * Read only by the log line in loadWorkImages.
	 */
	private int position = 0;

	private Event work;

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Downloads one image off the UI thread, caches it, then shows it in the page for its index.
	 * Each task is added to loadingTasks before execute and removes itself when it finishes.
	 */
	class ImageLoadTask extends AsyncTask<String, Integer, Object> {

		/**
		 * Page index, used to find the page's ProgressBar, which is tagged with this Integer.
		 */
		private int position;

		/**
		 * Set in the background step from the URL; showImage uses it to find the PhotoView tagged
		 * with the same key.
		 */
		private String cacheKey;

		public ImageLoadTask(int pos) {
			this.position = pos;
		}

		@Override
		protected Object doInBackground(String... params) {
			return decodeImage(params);
		}

		protected Bitmap decodeImage(String... urls) {
			cacheKey = StringUtil.toCacheKey(urls[0]);
			byte[] data = ImageFetcher.downloadBytes(urls[0]);
			Bitmap bmp = ImageUtil.decodeBytes(data);
			// The cache receives bytes and bitmap only when both exist. Otherwise bmp, possibly
			// null, is returned without caching.
			if (data == null || bmp == null)
				return bmp;
			AppConfig.imageCache.put(cacheKey, bmp, data);
			return bmp;
		}

		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the UI thread, so the views can be changed here.
			showImage((Bitmap) result);
		}

		protected void showImage(Bitmap bmp) {
			super.onPostExecute(bmp);
			PhotoView tagView = (PhotoView) pager.findViewWithTag(cacheKey);
			ProgressBar progressBar = (ProgressBar) pager
					.findViewWithTag(this.position);
			// The progress bar stays visible when the download or decode failed, or when the pager
			// does not currently hold a view with that tag.
			if (tagView != null && bmp != null) {
				tagView.setImageBitmap(bmp);
				progressBar.setVisibility(View.GONE);
			}
			// Removed whether or not the image was shown, so the set keeps only tasks still
			// running.
			loadingTasks.remove(this);
		}
	}

	@Override
	public String[] listNotificationInterests() {
		// Only avatar-service replies reach handleNotification.
		return new String[] { AvatarService.AVATAR_ACTION };

	}

	@Override
	public void handleNotification(INotification e) {
		TaskResult result = (TaskResult) e.getBody();
		// Replies are broadcast, so any reply whose payload is not this activity belongs to
		// another sender and is ignored.
		if (!result.payload.equals(this))
			return;
		if (e.getName().equals(AvatarService.AVATAR_ACTION)) {
			AvatarService.AvatarRequest request = (AvatarService.AvatarRequest) result.extra;
			AvatarService.AvatarResult info = (AvatarService.AvatarResult) result.info;
			if (info.bitmap != null) {
				// Stored under the key sent in the request, so later lookups by that image's key
				// find it.
				AppConfig.imageCache.put(request.cacheKey, info.bitmap,
						info.data);
			}

			// The raw bytes are dropped once cached. Refresh is skipped when a reply arrives
			// before initViews has created the adapter.
			info.data = null;
			if (adapter != null)
				adapter.refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_view_pager);
		initViews();
	}

	// 初始化View
	private void initViews() {

		intent = getIntent();

		// The launching intent must carry an Event under "work"; getExtras returns null when there
		// are no extras.
		work = (Event) intent.getExtras().getSerializable("work");

		requestComment(work.id);

		pager = (HackyViewPager) findViewById(R.id.img_vp);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		Logger.getInstance().log("62 name = " + work.name);
		((TextView) findViewById(R.id.top_title_bar_title)).setText(work.name);

		numberText = (TextView) findViewById(R.id.txt_number);
		// The counter starts at page 1, and the total is shown only when the URL array exists.
		numberText.setText("1");
		if (work.imageUrls != null) {
			((TextView) findViewById(R.id.txt_count)).setText("/"
					+ work.imageUrls.length);
		}
		// Starts downloads for uncached images at indices 0 through preloadCount - 1.
		loadImagesInRange(currentIndex, preloadCount);

		loadWorkImages();

		// The page views are built first because the adapter takes the filled list.
		adapter = new PhotoPagerAdapter(this, pageViews, this, work);
		pager.setAdapter(adapter);
		// Page changes drive the page counter and the next preload window.
		pager.setOnPageChangeListener(this);
	}

	/**
	 * Rebuilds pageViews from work.imageUrls, which must be non-null. Each page starts with its
	 * progress bar showing. If the image is in the cache or its disk file decodes, the bitmap goes
	 * in and the bar is hidden; other pages keep the spinner until a download fills them.
	 */
	private void loadWorkImages() {

		Logger.getInstance().log("WorkViewPager 122 position = " + position);
		pageViews.clear();

		for (int i = 0; i < work.imageUrls.length; i++) {

			View pageView = LayoutInflater.from(this).inflate(
					R.layout.work_set_view_item, null);

			final ProgressBar progressBar = (ProgressBar) pageView
					.findViewById(R.id.progress_bar);

			progressBar.setVisibility(View.VISIBLE);

			PhotoView photoView = (PhotoView) pageView
					.findViewById(R.id.photo_view);

			// 先读取内存缓存，找不到再读取磁盘
			String cacheKey = StringUtil.toCacheKey(work.imageUrls[i]);
			Bitmap photoBmp = AppConfig.imageCache.get(cacheKey);

			if (photoBmp == null) {
				Uri uri = AppConfig.imageCache.diskCache.getUri(cacheKey);
				// A disk hit is decoded here but not added back to the memory cache.
				if (uri != null)
					photoBmp = BitmapFactory.decodeFile(uri.getEncodedPath());
			}
			if (photoBmp != null) {
				progressBar.setVisibility(View.GONE);
				photoView.setImageBitmap(photoBmp);
			}

			pageViews.add(pageView);
		}
		Logger.getInstance().log("  workLIst 173 = " + pageViews.size());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking pauses and resumes with the activity.
		MobclickAgent.onPause(this);

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			this.finish();
			break;

		}
	}

	@Override
	public void onPageChanged(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Logger.getInstance().log("144 viewpager position = " + state);

	}

	// 页面滑动时更新当前页码
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Logger.getInstance().log(
				"152 viewpager arg0 = " + position + " arg1 = " + positionOffset + " arg2 = "
						+ positionOffsetPixels);

		// position is the page at the left edge of the scroll. While dragging from page 0 toward
		// page 1 the counter shows "1" until page 1 settles, then "2".
		numberText.setText((position + 1) + "");
	}

	@Override
	public void onPageSelected(int position) {
		Logger.getInstance().log("160 viewpager position = " + position);
		this.currentIndex = position;
		// Only pages from the new index onward are loaded; pages before it are not requested
		// again.
		loadImagesInRange(currentIndex, preloadCount);
	}

	/**
	 * 
	 * @param index
	 *            当前pager下标
	 */
	public void preloadAdjacentPages(int index) {

		// Builds requests for a window of about three images around index, skipping cached ones.
		// Index 1 covers 0 up to min(3, length). An index below length - 2 covers index to index +
		// 2. Otherwise the window runs from index - 1 to the end. With 5 images, index 2 covers 2
		// to 4 and index 4 covers 3 to 4.
		ArrayList<TaskResult> temp = new ArrayList<TaskResult>();
		if (work == null)
			return;

		if (work.imageUrls != null) {
			if (index == 1) {
				int len = work.imageUrls.length > 3 ? 3
						: work.imageUrls.length;
				addPendingImages(temp, len, 0);
			} else if (index < work.imageUrls.length - 2) {
				addPendingImages(temp, index + 3, index);
			} else {
				addPendingImages(temp, work.imageUrls.length, index - 1);

			}
		}
		// Nothing is sent when every image in the window is already cached.
		if (temp.size() > 0)
			sendNotification(ImageHandler.GET_IMAGE_ACTION, temp);
	}

	/**
	 * Adds one request per uncached image in [start, endIndex), each asking for a cacheable
	 * thumbnail with the Quite action.
	 */
	private void addPendingImages(ArrayList<TaskResult> results, int endIndex,
			int start) {
		for (int i = start; i < endIndex; i++) {
			String key = StringUtil.toCacheKey(work.imageUrls[i]);
			Logger.getInstance().log("WorkViewPager 218 url = " + key);
			if (!AppConfig.imageCache.contains(key)) {
				TaskResult req = TaskResult
						.of(this, TaskResult.ResultAction.Quite);
				AvatarService.AvatarRequest avar = new AvatarService.AvatarRequest();
				avar.url = StringUtil.toCacheKey(work.imageUrls[i]);
				avar.cacheable = true;
				avar.type = AvatarService.ImageType.Thumbnail;
				// The position and cacheKey come back with the result, and handleNotification stores the
				// bitmap under that key.
				avar.position = i;
				avar.cacheKey = key;
				req.extra = avar;
				results.add(req);
			}
		}
	}

	@Override
	protected void onDestroy() {
		pageViews.clear();
		pager.destroyDrawingCache();
		// cancel(false) does not interrupt running downloads, but AsyncTask then skips
		// onPostExecute, so they no longer touch the pager.
		cancelLoadingTasks();

		super.onDestroy();
	}

	/**
	 * 加载指定范围图片
	 * 
	 * @param currentIndex
	 *            当前索引
	 * 
	 * @param preloadCount
	 *            预加载数量
	 */
	private void loadImagesInRange(int currentIndex, int preloadCount) {
		try {
			final int start = currentIndex;
			// endIndex is capped at the image count. With 5 images, currentIndex 3 and
			// preloadCount 3, 3 + 3 exceeds 5, so only indices 3 and 4 load.
			final int endIndex = currentIndex + preloadCount > work.imageUrls.length ? work.imageUrls.length
					: currentIndex + preloadCount;
			for (int i = start; i < endIndex; i++) {

				String url = work.imageUrls[i];

				Bitmap bmp = AppConfig.imageCache.get(StringUtil
						.toCacheKey(url));
				if (bmp == null) {
					// Each uncached index gets its own task, added to the set before it starts so
					// cancelLoadingTasks can reach it.
					ImageLoadTask loadTask = new ImageLoadTask(i);
					loadingTasks.add(loadTask);
					loadTask.execute(url);
				} else {
					// Cached images go straight into the page views found by tag, if those views
					// exist.
					PhotoView tagView = (PhotoView) pager.findViewWithTag(StringUtil.toCacheKey(url));
					ProgressBar progressBar = (ProgressBar) pager
							.findViewWithTag(i);
					if (tagView != null && bmp != null) {
						tagView.setImageBitmap(bmp);
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops the remaining indices and is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 取消现有的图片载入任务
	 */
	public void cancelLoadingTasks() {
		if (loadingTasks != null) {

			Iterator<ImageLoadTask> it = loadingTasks.iterator();
			while (it.hasNext()) {
				// Cancelled tasks stay in the set; only showImage removes entries.
				it.next().cancel(false);
			}
		}
	}

	private void requestComment(String taskid) {
		TaskResult tr = TaskResult.of(this,
				TaskResult.ResultAction.Notify);
		// Asks for the comments on the given work. The id travels as the extra and this activity
		// as the payload so the reply can be matched.
		tr.extra = taskid;
		sendNotification("get_comment", tr, "6");
	}
}
