/*
 * Shows the signed-in user's own profile page and sends taps on to the pages for editing,
 * messages, follows, fans, favourites and works. Each onResume first binds the cached
 * AppConfig.loginState.user and then asks UserInfoHandler for fresh data. The
 * WorkProxy.WORK_INFO_EVENT reply replaces profile and binds again. Every bind shows the images
 * already in AppConfig.imageCache and requests the rest in one batch, and each AVATAR_ACTION reply
 * stores its bitmap and redraws all images. Notifications carrying another receiver's TaskResult
 * are ignored, so only replies to this page's own requests change it.
 */
package com.tellevo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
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

import org.puremvc.java.interfaces.INotification;

import java.util.ArrayList;

/**
 * 自己的空间，同主界面的“我”页：资料、消息、关注、粉丝、收藏和作品的入口。每次回到这里都重新取资料
 */
public class UserCenterSelfActivity extends MediatorActivity implements View.OnClickListener {
	private static final String TAG = "UserCenterSelfActivity";

	/**
	 * Set in onResume before any bind, and every method below reads it, so none of them may run
	 * before onResume.
	 */
	private Work profile;
	/**
	 * A fixed row of image cells for the latest works; its child count caps how many work paths
	 * are used.
	 */
	private LinearLayout worksLayout;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_self);
		worksLayout = (LinearLayout) findViewById(R.id.personal_works);
		// 换背景、认证和推荐只在主界面的“我”页
		findViewById(R.id.next_sel).setVisibility(View.GONE);
		findViewById(R.id.ll_approve_studio).setVisibility(View.GONE);
		findViewById(R.id.studio_item).setVisibility(View.GONE);
		findViewById(R.id.student_item).setVisibility(View.GONE);
		// All of these ids go to onClick; personal_works_rl and ll_space_work open the same list.
		int[] clickable = { R.id.back_btn, R.id.edit_btn, R.id.personal_works_rl, R.id.ll_space_msg,
				R.id.ll_space_attention, R.id.ll_space_fans, R.id.ll_space_collect, R.id.ll_space_work };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding the cached login user at once fills the page while the fresh copy is fetched.
		profile = AppConfig.loginState.user;
		bindProfile();
		// The request carries only user_id; the reply comes back as WORK_INFO_EVENT with this
		// activity as payload.
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(profile.id));
		task.extra = params;
		sendNotification(UserInfoHandler.GET_USER_INFO_ACTION, task);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { WorkProxy.WORK_INFO_EVENT, AvatarService.AVATAR_ACTION };
	}

	@Override
	public void handleNotification(INotification event) {
		TaskResult task = (TaskResult) event.getBody();
		if (task.payload != this) {
			return;
		}
		if (event.getName().equals(WorkProxy.WORK_INFO_EVENT)) {
			profile = (Work) task.info;
			bindProfile();
		} else {
			AvatarRequest request = (AvatarRequest) task.extra;
			AvatarResult result = (AvatarResult) task.info;
			if (result.bitmap != null) {
				// The cache gets both the bitmap and its raw data, and result.data is cleared once
				// stored. showImages then redraws every image rather than one cell, since the
				// reply is not matched to a cell here.
				AppConfig.imageCache.put(request.cacheKey, result.bitmap, result.data);
				result.data = null;
				showImages();
			}
		}
	}

	/**
	 * Writes every profile field into the views. Sex comes from p.phone ("F" is female, anything
	 * else male), and the verification mark shows only when p.count is 1. In the works area,
	 * p.width decides whether the grid or the empty note shows, and p.extras decides how many
	 * cells are visible. For example, width 3 with 2 extras and 4 cells shows cells 0 and 1 and
	 * hides 2 and 3. It ends by showing cached images and requesting the missing ones.
	 */
	private void bindProfile() {
		Work p = profile;
		((TextView) findViewById(R.id.top_title_bar_title)).setText(p.email);
		ImageView sex = (ImageView) findViewById(R.id.sex_type);
		sex.setVisibility(View.VISIBLE);
		sex.setImageResource("F".equals(p.phone) ? R.drawable.icon_female : R.drawable.icon_male);
		// 学校和手机显示填的值（没有时为“暂无”），同主界面的“我”页
		findViewById(R.id.read_school).setVisibility(View.GONE);
		findViewById(R.id.school).setVisibility(View.VISIBLE);
		findViewById(R.id.phone_number).setVisibility(View.GONE);
		findViewById(R.id.phone).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.user_type)).setText(FileCache.getTypeName(p.description));
		findViewById(R.id.attestation).setVisibility(p.count == 1 ? View.VISIBLE : View.GONE);
		setInfo(R.id.user_location, p.province);
		setInfo(R.id.sign, p.country);
		setInfo(R.id.go_city, p.zipCode);
		setInfo(R.id.school, p.subject);
		setInfo(R.id.phone, p.category);
		setInfo(R.id.enroll_city, p.label);
		setInfo(R.id.recomment, p.remark);
		// A blank p.city gives null, which setInfo shows as 暂无; any other value goes through
		// StringUtil.formatDate first.
		setInfo(R.id.reg_time, StringUtil.isEmpty(p.city) ? null : StringUtil.formatDate(p.city));
		((TextView) findViewById(R.id.score)).setText(p.level + " 积分");
		((TextView) findViewById(R.id.space_msg)).setText(String.valueOf(p.votes));
		// The new-message dot shows only when p.votes, the same count shown as the message number,
		// is above zero.
		findViewById(R.id.space_news).setVisibility(p.votes > 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.space_attention)).setText(String.valueOf(p.height));
		((TextView) findViewById(R.id.space_fans)).setText(String.valueOf(p.views));
		((TextView) findViewById(R.id.space_collect)).setText(String.valueOf(p.rating));
		((TextView) findViewById(R.id.space_work)).setText(String.valueOf(p.width));

		int works = p.extras == null ? 0 : p.extras.size();
		findViewById(R.id.personal_works_nocontent).setVisibility(p.width > 0 ? View.GONE : View.VISIBLE);
		worksLayout.setVisibility(p.width > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < worksLayout.getChildCount(); i++) {
			// INVISIBLE rather than GONE keeps the unused cells taking their space, so the row
			// layout does not shift.
			worksLayout.getChildAt(i).setVisibility(i < works ? View.VISIBLE : View.INVISIBLE);
		}
		showImages();
		loadImages();
	}

	/** 资料的一行；没有内容时为灰色的“暂无” */
	private void setInfo(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (StringUtil.isEmpty(text)) {
			view.setTextColor(getResources().getColor(R.color.gray_color));
			view.setText("暂无");
		} else {
			view.setText(text);
		}
	}

	/** 作品图片的路径（最多和格子一样多） */
	private ArrayList<String> workPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		// Stops at whichever is smaller, the extras list or the cell count, and null extras give
		// an empty list. For example, 6 extras and 4 cells give 4 paths, so path i always matches
		// cell i.
		for (int i = 0; profile.extras != null && i < profile.extras.size()
				&& i < worksLayout.getChildCount(); i++) {
			paths.add(profile.extras.get(i).title);
		}
		return paths;
	}

	/** 头像、背景和最新作品：缓存里有的显示出来 */
	private void showImages() {
		// Falls back to a bundled woman or man picture, using the same "F" test on profile.phone,
		// so some avatar is always shown, rounded by BitmapUtils.toRoundBitmap.
		Bitmap avatar = image(profile.avatarPath);
		if (avatar == null) {
			avatar = BitmapFactory.decodeResource(getResources(),
					"F".equals(profile.phone) ? R.drawable.woman : R.drawable.man);
		}
		((ImageView) findViewById(R.id.user_avatar)).setImageBitmap(BitmapUtils.toRoundBitmap(avatar));
		Bitmap background = image(profile.website);
		// Without a cached background the layout's own image stays.
		if (background != null) {
			((ImageView) findViewById(R.id.center_bg)).setImageBitmap(background);
		}
		ArrayList<String> paths = workPaths();
		for (int i = 0; i < paths.size(); i++) {
			Bitmap work = image(paths.get(i));
			if (work != null) {
				((ImageView) worksLayout.getChildAt(i)).setImageBitmap(work);
			}
		}
	}

	private Bitmap image(String path) {
		// Empty or null paths are never looked up in the cache.
		return StringUtil.isEmpty(path) ? null : AppConfig.imageCache.get(path);
	}

	/** 取还没缓存的图片，一次发出 */
	private void loadImages() {
		ArrayList<String> paths = workPaths();
		// The avatar and background paths are appended after the work paths;
		// AvatarService.tasksFor decides which paths actually get a task.
		paths.add(profile.avatarPath);
		paths.add(profile.website);
		ArrayList<TaskResult> tasks = AvatarService.tasksFor(this, paths, AvatarService.ImageType.Thumbnail);
		// Nothing is sent when no path yields a task.
		if (tasks.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.edit_btn:
			intent = new Intent(this, UserEditInfoActivity.class);
			break;
		case R.id.ll_space_msg:
			intent = new Intent(this, MsgUsersListActivity.class);
			break;
		case R.id.ll_space_attention:
			intent = new Intent(this, FansandAttentionActivity.class);
			// The extra "1" opens the follow list and "2" opens the fan list of the same activity.
			intent.putExtra("user_type", "1");
			break;
		case R.id.ll_space_fans:
			intent = new Intent(this, FansandAttentionActivity.class);
			intent.putExtra("user_type", "2");
			break;
		case R.id.ll_space_collect:
			intent = new Intent(this, WorkListActivity.class);
			intent.putExtra("user_id", profile.id);
			intent.putExtra("user_name", "我的收藏");
			// Favourites and works share WorkListActivity, and the collect flag picks between
			// them; user_name carries the label for each.
			intent.putExtra("collect", true);
			break;
		case R.id.ll_space_work:
		case R.id.personal_works_rl:
			intent = new Intent(this, WorkListActivity.class);
			intent.putExtra("user_id", profile.id);
			intent.putExtra("user_name", "我的作品");
			intent.putExtra("collect", false);
			break;
		default:
			break;
		}
		// Back finishes the page without building an intent, so only the other cases start an
		// activity.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
