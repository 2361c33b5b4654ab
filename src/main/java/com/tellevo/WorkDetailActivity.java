/*
 * Shows one image full screen with zooming. The cached thumbnail appears blurred at once, and the
 * full image then replaces it, either from the disk cache or from a request sent to ImageHandler.
 * The intent extras "0" and "1" carry the thumbnail and full image paths. The AVATAR_ACTION reply
 * caches the image, shows it and hides the progress layout. A tap on the image or the back key
 * closes the screen with the detail_out animation.
 */
package com.tellevo;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.StringUtil;
import com.tellevo.handler.ImageHandler;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.model.TaskResult;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class WorkDetailActivity extends MediatorActivity implements
		View.OnClickListener {
	public static final String TAG = "WorkDetailActivity";
	private PhotoView photoView;
	/**
	 * Path of the full image from extra "1"; the cache key and request URL are both derived from
	 * it.
	 */
	private String imagePath;
	private LinearLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.detail_in, 0);
		setContentView(R.layout.activity_work_detail);
		photoView = (PhotoView) this.findViewById(R.id.work_image);
		photoView.setOnClickListener(this);
		// Sends the tapped view to onClick, which closes the screen when the id is work_image.
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				onClick(view);
			}
		});
		progressLayout = (LinearLayout) this.findViewById(R.id.progress_ll);

		Intent intent = this.getIntent();
		String thumbPath = intent.getStringExtra("0");
		imagePath = intent.getStringExtra("1");

		String key = StringUtil.toCacheKey(thumbPath);
		Bitmap bitmap = AppConfig.imageCache.get(key);
		Bitmap blurredBitmap = null;
		// If the thumbnail is not cached, blurredBitmap stays null and the view starts with no
		// image.
		if (bitmap != null) {
			blurredBitmap = ImageUtil.blur(bitmap);
		}
		photoView.setImageBitmap(blurredBitmap);
		this.loadImage();
	}

	private void loadImage() {
		TaskResult taskResult = null;
		ArrayList<TaskResult> taskResults = new ArrayList<TaskResult>();
		String key = StringUtil.toCacheKey(imagePath);
		// On a cache miss the progress layout stays until handleNotification hides it. The request
		// uses the Notify action and type BitImage.
		if (!AppConfig.imageCache.contains(key)) {// no cache
			taskResult = TaskResult.of(this, TaskResult.ResultAction.Notify);
			AvatarRequest avatarRequest = new AvatarRequest();
			avatarRequest.url = StringUtil.toFullUrl(imagePath);
			avatarRequest.cacheable = true;
			avatarRequest.type = ImageType.BitImage;
			avatarRequest.cacheKey = key;
			taskResult.extra = avatarRequest;
			taskResults.add(taskResult);
			this.sendNotification(ImageHandler.GET_IMAGE_ACTION, taskResults);
		} else {// has cache
			// On a cache hit the image is read through the disk cache's URI for the same key, and
			// no request is sent.
			Uri src = AppConfig.imageCache.diskCache.getUri(StringUtil
					.toCacheKey(imagePath));
			photoView.setImageURI(src);
			this.showProgress(false);
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { AvatarService.AVATAR_ACTION };
	}

	@Override
	public void handleNotification(INotification event) {
		TaskResult taskResult = (TaskResult) event.getBody();
		if (taskResult.payload.equals(this)) {
			String action = event.getName();
			if (action.equals(AvatarService.AVATAR_ACTION)) {
				AvatarResult avatarResult = (AvatarResult) taskResult.info;
				AvatarRequest avatarRequest = (AvatarRequest) taskResult.extra;
				// Here the bitmap arrives already decoded. It is cached together with its bytes,
				// and then the bytes are dropped.
				if (avatarResult.bitmap != null) {
					AppConfig.imageCache.put(avatarRequest.cacheKey,
							avatarResult.bitmap, avatarResult.data);
					avatarResult.data = null;
					Bitmap bmp = null;
					float scale = (float) avatarResult.bitmap.getWidth()
							/ AppConfig.density;
					if (1.5f * scale < 2.0f) {
						bmp = avatarResult.bitmap;
					} else {
						bmp = avatarResult.bitmap;
					}
					photoView.setImageBitmap(bmp);
					this.showProgress(false);
				} else {
					// The image could not be loaded: the blurred thumbnail stays.
					this.showProgress(false);
				}
			}
		}
	}

	private void showProgress(boolean show) {
		if (show) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.work_image:
			// Setting the exit transition together with finish gives the close the detail_out
			// animation.
			this.overridePendingTransition(0, R.animator.detail_out);
			this.finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		this.showProgress(false);
		AvatarService.clear();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is applied after the superclass handles the back press.
		this.overridePendingTransition(0, R.animator.detail_out);
		this.finish();
	}
}
