/*
 * Loads another user's profile by user_id through UserInfoHandler and fills the page from the Work
 * object that arrives with WORK_INFO_EVENT. Its fields are reused for profile data: email as name,
 * phone as sex, width as work count, height as followed count, views as fans and collected as the
 * follow flag. Follow changes go through AttentionHandler and come back as ATTENTION_ADDED or
 * ATTENTION_CANCELLED with the new fans count. Images are drawn from the cache at once, and
 * missing ones are fetched through ImageHandler; each AVATAR_ACTION stores one image and redraws.
 */
package com.tellevo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.AttentionHandler;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.UserInfoHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.Work;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.WorkProxy;

import org.json.JSONObject;
import org.puremvc.java.interfaces.INotification;

import java.util.ArrayList;

/**
 * 别人的空间（extras user_id int，user_name 为标题）：资料、关注和取消关注、TA 的作品、私信
 */
public class UserCenterOtherActivity extends MediatorActivity implements View.OnClickListener {
	private static final String TAG = "UserCenterOtherActivity";

	private int userId;
	private String userName;
	/**
	 * Null until WORK_INFO_EVENT arrives; the follow and works buttons do nothing before then.
	 */
	private Work profile;
	/** 我是否关注了 TA */
	private boolean following;

	private TextView titleView;
	private TextView attentionText;
	private TextView fansCount;
	private ImageView avatarView;
	private ImageView backgroundView;
	private LinearLayout worksLayout;

	@Override
	protected String getTag() {
		// 可以叠开几个（同一个人的中心、同一个聊天），每个要有自己的名字
		return TAG + hashCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_other);
		userId = getIntent().getIntExtra("user_id", 0);
		userName = getIntent().getStringExtra("user_name");

		titleView = (TextView) findViewById(R.id.top_title_bar_title);
		titleView.setText(userName);
		attentionText = (TextView) findViewById(R.id.attention);
		fansCount = (TextView) findViewById(R.id.space_fans);
		avatarView = (ImageView) findViewById(R.id.user_avatar);
		backgroundView = (ImageView) findViewById(R.id.center_bg);
		worksLayout = (LinearLayout) findViewById(R.id.personal_works);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.attention_rl).setOnClickListener(this);
		findViewById(R.id.message_rl).setOnClickListener(this);
		findViewById(R.id.personal_works_rl).setOnClickListener(this);

		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Retry);
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(userId));
		task.extra = params;
		sendNotification(UserInfoHandler.GET_USER_INFO_ACTION, task);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { WorkProxy.WORK_INFO_EVENT, WorkProxy.ATTENTION_ADDED,
				WorkProxy.ATTENTION_CANCELLED, WorkProxy.CANCEL_ATTENTION_FAILED,
				AvatarService.AVATAR_ACTION };
	}

	@Override
	public void handleNotification(INotification event) {
		TaskResult task = (TaskResult) event.getBody();
		// Several of these screens can be open at once; only replies carrying this instance as
		// payload are handled.
		if (task.payload != this) {
			return;
		}
		String name = event.getName();
		if (name.equals(WorkProxy.WORK_INFO_EVENT)) {
			profile = (Work) task.info;
			bindProfile();
		} else if (name.equals(WorkProxy.ATTENTION_ADDED) || name.equals(WorkProxy.ATTENTION_CANCELLED)) {
			hideProgress();
			// The flag follows the notification name, not what was requested.
			following = name.equals(WorkProxy.ATTENTION_ADDED);
			attentionText.setText(following ? R.string.cancel_attention : R.string.attention);
			// optInt gives 0 when the reply has no fans field.
			fansCount.setText(String.valueOf(((JSONObject) task.info).optInt("fans")));
		} else if (name.equals(WorkProxy.CANCEL_ATTENTION_FAILED)) {
			hideProgress();
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		} else if (name.equals(AvatarService.AVATAR_ACTION)) {
			AvatarRequest request = (AvatarRequest) task.extra;
			AvatarResult result = (AvatarResult) task.info;
			if (result.bitmap != null) {
				AppConfig.imageCache.put(request.cacheKey, result.bitmap, result.data);
				// The raw bytes are released once cached, and the redraw then takes the image from
				// the cache.
				result.data = null;
				showImages();
			}
		}
	}

	private void bindProfile() {
		Work p = profile;
		// A missing user_name extra is replaced by the loaded name, which is also passed on to
		// chat and the works list.
		if (StringUtil.isEmpty(userName)) {
			userName = p.email;
			titleView.setText(userName);
		}
		((TextView) findViewById(R.id.user_name)).setText(p.email);
		((ImageView) findViewById(R.id.sex_type)).setImageResource(
				"F".equals(p.phone) ? R.drawable.icon_female : R.drawable.icon_male);
		((TextView) findViewById(R.id.user_type)).setText(FileCache.getTypeName(p.description));
		// The badge shows only when count is exactly 1.
		findViewById(R.id.attestation).setVisibility(p.count == 1 ? View.VISIBLE : View.GONE);
		setInfo(R.id.user_location, p.province);
		setInfo(R.id.sign, p.country);
		setInfo(R.id.school, p.subject);
		setInfo(R.id.go_city, p.zipCode);
		setInfo(R.id.enroll_city, p.label);
		setInfo(R.id.recomment, p.remark);
		// city holds the registration date string and is formatted only when present.
		setInfo(R.id.reg_time, StringUtil.isEmpty(p.city) ? null : StringUtil.formatDate(p.city));
		((TextView) findViewById(R.id.score)).setText(p.level + " 积分");
		((TextView) findViewById(R.id.space_work)).setText(String.valueOf(p.width));
		((TextView) findViewById(R.id.space_attention)).setText(String.valueOf(p.height));
		fansCount.setText(String.valueOf(p.views));
		following = p.collected;
		attentionText.setText(following ? R.string.cancel_attention : R.string.attention);

		// width serves as the work count: with 0, the empty hint shows instead of the thumbnails.
		findViewById(R.id.personal_works_nocontent).setVisibility(p.width > 0 ? View.GONE : View.VISIBLE);
		worksLayout.setVisibility(p.width > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < worksLayout.getChildCount(); i++) {
			// Slots beyond the number of works become INVISIBLE and keep their space: with three
			// slots and one work, slots 1 and 2 are hidden.
			worksLayout.getChildAt(i).setVisibility(i < p.extras.size() ? View.VISIBLE : View.INVISIBLE);
		}
		showImages();
		loadImages();
	}

	/** 资料的一行；没有内容时为灰色的“暂无” */
	private void setInfo(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (StringUtil.isEmpty(text)) {
			// Only the empty branch sets the gray color; the filled branch leaves the current
			// color as it is.
			view.setTextColor(getResources().getColor(R.color.gray_color));
			view.setText("暂无");
		} else {
			view.setText(text);
		}
	}

	/** 头像、背景和最新作品：缓存里有的显示出来 */
	private void showImages() {
		// profile is set by the time this runs, because bindProfile calls it and AVATAR_ACTION
		// only answers requests sent from loadImages.
		Bitmap avatar = image(profile.avatarPath);
		// Without a cached avatar, the default picture for the sex is drawn, woman for F and man
		// otherwise; either way it is rounded.
		avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(avatar != null ? avatar
				: android.graphics.BitmapFactory.decodeResource(getResources(),
						"F".equals(profile.phone) ? R.drawable.woman : R.drawable.man)));
		Bitmap background = image(profile.website);
		// Without a cached background, the layout's own picture stays.
		if (background != null) {
			backgroundView.setImageBitmap(background);
		}
		// Bounded by both the number of works and the number of slots.
		for (int i = 0; i < profile.extras.size() && i < worksLayout.getChildCount(); i++) {
			Bitmap work = image(profile.extras.get(i).title);
			if (work != null) {
				((ImageView) worksLayout.getChildAt(i)).setImageBitmap(work);
			}
		}
	}

	private Bitmap image(String path) {
		return StringUtil.isEmpty(path) ? null : AppConfig.imageCache.get(path);
	}

	/** 取还没缓存的图片，一次发出 */
	private void loadImages() {
		ArrayList<String> paths = new ArrayList<String>();
		// Order is avatar, then background, then one path per filled work slot; the same bounds as
		// showImages keep the two in step.
		paths.add(profile.avatarPath);
		paths.add(profile.website);
		for (int i = 0; i < profile.extras.size() && i < worksLayout.getChildCount(); i++) {
			paths.add(profile.extras.get(i).title);
		}
		ArrayList<TaskResult> tasks = AvatarService.tasksFor(this, paths, AvatarService.ImageType.Thumbnail);
		if (tasks.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.attention_rl:
			if (profile != null) {
				RequestParams params = new RequestParams();
				params.put("to_user_id", String.valueOf(userId));
				// "0" cancels when already following; otherwise "1" follows.
				params.put("attention", following ? "0" : "1");
				TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Notify);
				task.extra = params;
				sendNotification(AttentionHandler.ATTENTION_ACTION, task);
				// Progress is shown after sending, and each attention notification hides it.
				showProgress(following ? "正在取消关注···" : "正在关注···");
			}
			break;
		case R.id.message_rl:
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("user_id", userId);
			chat.putExtra("user_name", userName);
			startActivity(chat);
			break;
		case R.id.personal_works_rl:
			// Opens the works list only once the profile shows at least one work.
			if (profile != null && profile.width > 0) {
				Intent works = new Intent(this, WorkListActivity.class);
				works.putExtra("user_id", userId);
				works.putExtra("user_name", userName);
				works.putExtra("collect", false);
				startActivity(works);
			}
			break;
		default:
			break;
		}
	}
}
