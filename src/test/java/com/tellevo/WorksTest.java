/*
 * End-to-end Robolectric tests of the works features. Each test logs in as the seeded user 1 and
 * drives the real activities by clicks, touches and faked activity results, then checks both the
 * screens and the in-process server's store. Server replies arrive asynchronously, so every check
 * that depends on one goes through waitFor rather than asserting at once. The helpers build on
 * each other: takePhoto walks the publish chooser into the upload screen, serviceToast runs the
 * upload service by hand, firstRow waits until a list has rows, and pull fakes a drag gesture to
 * page or refresh a list.
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.tellevo.adapter.WorkListAdapter;
import com.tellevo.handler.UploadWorkHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;
import com.tellevo.service.UploadService;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class WorksTest extends AppTestBase {

	/** Main screen: publish -> camera -> UploadWorkActivity showing the photo. */
	private UploadWorkActivity takePhoto(MainActivity main, Bitmap photo) {
		// Item 0 of the publish chooser is the camera. The camera's answer is faked with a bitmap
		// under the "data" extra, the way an image-capture intent without an output file returns
		// its thumbnail, and next hands back the upload screen that this answer opens.
		click(main, R.id.publish_btn);
		shadowOf(alert()).clickOnItem(0);
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return next(main);
	}

	/** The toast UploadService shows for the intent the main screen started it with. */
	private static String serviceToast(MainActivity main) {
		// getNextStartedService consumes the intent, so each call handles exactly one start.
		// Robolectric records the start but does not run the service, so the service is built and
		// given the command here, and the toast it shows is read straight after.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Publishes one photo through the whole UI and checks what the server stored. It then
	 * publishes a second photo that was picked while the first was still on its way.
	 */
	@Test
	public void publishUploadsPhotoTypeAndText() {
		MainActivity main = next(loginAs("13800000001"));
		// Counted before the upload, so the later waits can look for exactly one and then two new
		// works.
		int before = server.store().worksOf(1).size();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		UploadWorkActivity up = takePhoto(main, photo);
		// assertSame: the upload screen shows the very bitmap the camera returned, not another
		// one.
		assertSame(photo, ((BitmapDrawable) ((ImageView) up.findViewById(R.id.work_thumb)).getDrawable()).getBitmap());

		click(up, R.id.worktype_rl);
		WorkTypeActivity types = next(up);
		ListView list = (ListView) types.findViewById(R.id.work_type_list);
		// Position 1 of the type list is the type the server later stores as 1 and the screen
		// labels "色彩".
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		assertTrue(types.isFinishing());
		// The type picker only finishes, so its result is delivered to the upload screen by hand,
		// with result code 3 and the picker's own intent as data.
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, 3, types.getIntent());
		assertEquals("色彩", ((TextView) up.findViewById(R.id.worktype)).getText().toString());

		type(up, R.id.work_desc, "我的新作");
		click(up, R.id.next_btn);
		// The screen closes as soon as next is tapped, before the server has answered.
		assertTrue(up.isFinishing());
		// a second photo, picked while the first upload's reply is on its way, is published at the end
		Bitmap photo2 = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		UploadWorkActivity second = takePhoto(main, photo2);
		waitFor(() -> server.store().worksOf(1).size() == before + 1);
		// The test expects the new work at index 0 of the user's works.
		Store.Work w = server.store().worksOf(1).get(0);
		assertEquals(1, w.type);
		assertEquals("我的新作", w.desc);
		// 40 is the bitmap's width, so the server received the photo at its full 40x30 size.
		assertEquals(40, w.width);
		assertTrue(server.store().imageFile(w.pic).length() > 0);
		// The service is started only after the upload's reply, so its start is awaited before
		// serviceToast consumes it.
		waitFor(() -> shadowOf(main).peekNextStartedService() != null);
		assertEquals("上传成功", serviceToast(main));
		// the main screen counts it, and my works list shows it first
		TextView count = (TextView) openMySpace(main).findViewById(R.id.space_work);
		// The seed gives user 1 two works (refusedUploadToastsFailure checks that), so after one
		// upload the counter reads 3.
		waitFor(() -> count.getText().toString().equals("3"));
		click(main, R.id.ll_space_work);
		WorkListActivity mine = next(main);
		assertEquals("我的新作", ((TextView) firstRow(mine, R.id.work_desc)).getText().toString());
		// Finishing the first upload must not have recycled the bitmap the second screen still
		// holds, and publishing that screen now must add a second work.
		assertFalse(photo2.isRecycled());
		click(second, R.id.next_btn);
		waitFor(() -> server.store().worksOf(1).size() == before + 2);
	}

	/**
	 * Runs the same publish flow, but the photo comes from the album and the session is dropped
	 * first. The upload is therefore refused and nothing is stored.
	 */
	@Test
	public void refusedUploadToastsFailure() throws Exception {
		MainActivity main = next(loginAs("13800000001"));
		// this time the photo comes from the album
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Robolectric's content resolver knows no media, so registering a stream makes opening the
		// picked uri yield the seed JPEG bytes.
		shadowOf(AppConfig.APP_CONTEXT.getContentResolver()).registerInputStream(picked,
				new FileInputStream("stubs/server/seed-img/red.jpg"));
		click(main, R.id.publish_btn);
		// Item 1 of the chooser is the album, which the assertion below confirms by its
		// ACTION_PICK action.
		shadowOf(alert()).clickOnItem(1);
		IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		UploadWorkActivity up = next(main);
		assertTrue(((ImageView) up.findViewById(R.id.work_thumb)).getDrawable() != null);
		AppConfig.COOKIE_STORE.clear(); // the session is gone: the server refuses
		click(up, R.id.next_btn);
		waitFor(() -> shadowOf(main).peekNextStartedService() != null);
		assertEquals("上传失败", serviceToast(main));
		// Still the two seeded works, because the refused upload stored nothing.
		assertEquals(2, server.store().worksOf(1).size());
	}

	/** The main screen's "me" tab. */
	private static MainActivity openMySpace(MainActivity main) {
		click(main, R.id.ll_personage);
		// Lets the tab switch and the counters' requests run before the caller reads them.
		idleFor(500);
		return main;
	}

	private static ListView listView(WorkListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.work_list)).getRefreshableView();
	}

	private static WorkListAdapter adapter(WorkListActivity a) {
		return (WorkListAdapter) ((HeaderViewListAdapter) listView(a).getAdapter()).getWrappedAdapter();
	}

	/** A view of the first row, once the list has loaded. */
	private static View firstRow(WorkListActivity a, int id) {
		// Waits on both the adapter and a view lookup, since rows exist only after the adapter has
		// data and the list has laid them out. findViewById returns the first match in child
		// order, which is the top row.
		waitFor(() -> adapter(a).getCount() > 0 && listView(a).findViewById(id) != null);
		return listView(a).findViewById(id);
	}

	private static WorkListActivity openList(int userId, String title, boolean collect) {
		// Builds the list directly from its extras instead of navigating to it. setup() takes the
		// activity through create, start and resume, so it starts loading.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkListActivity.class)
				.putExtra("user_id", userId).putExtra("user_name", title).putExtra("collect", collect);
		return Robolectric.buildActivity(WorkListActivity.class, i).setup().get();
	}

	@Test
	public void myWorksPraiseOpenAndDelete() {
		MainActivity main = next(loginAs("13800000001"));
		openMySpace(main);
		click(main, R.id.ll_space_work);
		WorkListActivity list = next(main);
		assertTrue(texts(list.getWindow().getDecorView()).contains("我的作品"));
		firstRow(list, R.id.approve_btn);
		// These are the two seeded works of user 1.
		assertEquals(2, adapter(list).getCount());
		assertEquals("静物色彩", ((TextView) firstRow(list, R.id.work_desc)).getText().toString());
		// The item's name holds the work's id as a string, which is used below to look the work up
		// in the store.
		int id = Integer.parseInt(adapter(list).getItem(0).name);

		firstRow(list, R.id.approve_btn).performClick();
		waitFor(() -> server.store().work(id).praise.contains(1));
		// The store changes first and the row's label after, so the two are awaited one after the
		// other.
		waitFor(() -> ((TextView) firstRow(list, R.id.approve)).getText().toString().equals("1 人赞"));

		firstRow(list, R.id.work_thumb).performClick();
		WorkDetailActivity detail = next(list);
		// The detail screen hides its progress view once the image has loaded.
		waitFor(() -> detail.findViewById(R.id.progress_ll).getVisibility() == View.GONE);
		assertTrue(((ImageView) detail.findViewById(R.id.work_image)).getDrawable() != null);
		// Tapping the full-size image closes the detail screen.
		click(detail, R.id.work_image);
		assertTrue(detail.isFinishing());

		firstRow(list, R.id.share_btn).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
		firstRow(list, R.id.user_info_rl).performClick();
		assertEquals(UserCenterSelfActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		firstRow(list, R.id.comment_btn).performClick();
		Intent comments = shadowOf(list).getNextStartedActivity();
		assertEquals("work", comments.getStringExtra("type"));
		assertEquals(String.valueOf(id), comments.getStringExtra("id"));

		firstRow(list, R.id.delete_ll).performClick();
		// Deleting asks first. The row goes away only after the confirmation is pressed and the
		// server has answered.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> adapter(list).getCount() == 1);
		assertNull(server.store().work(id));
	}

	/** Taps the first row's favourite box; waits for the server, then for the reply to be handled. */
	private void collect(WorkListActivity list, int favourites) {
		// The box toggles, so favourites is the count user 1 must have afterwards: 1 after an even
		// number of earlier taps, 0 after an odd number.
		firstRow(list, R.id.collect_btn).performClick();
		waitFor(() -> server.store().favouritesOf(1).size() == favourites);
	}

	/** A new request on a proxy cancels the one before; the next must not lose its connection to that. */
	@Test
	public void favouriteTappedInQuickSuccessionReachesTheServerEachTime() {
		loginAs("13800000001");
		WorkListActivity list = openList(2, "小红的作品", false);
		// i % 2 gives 1, 0, 1, and so on, so tap i turns the favourite on when i is odd and off
		// when it is even. Each tap follows the last as soon as the server count changes, 30 taps
		// in all.
		for (int i = 1; i <= 30; i++) {
			collect(list, i % 2);
		}
	}

	@Test
	public void othersWorksCollectIntoMyFavourites() {
		LoginActivity login = loginAs("13800000001");
		WorkListActivity list = openList(2, "小红的作品", false);
		// The delete control is hidden on another user's works.
		assertEquals(View.GONE, firstRow(list, R.id.delete_ll).getVisibility());
		int id = Integer.parseInt(adapter(list).getItem(0).name);
		collect(list, 1);
		waitFor(() -> ((TextView) firstRow(list, R.id.collect)).getText().toString().equals("1 人收藏"));
		// Turning it off and on again leaves user 1 with the one favourite that the favourites
		// list is checked for below.
		collect(list, 0);
		collect(list, 1);
		firstRow(list, R.id.user_info_rl).performClick();
		Intent centre = shadowOf(list).getNextStartedActivity();
		assertEquals(UserCenterOtherActivity.class.getName(), centre.getComponent().getClassName());
		// The row's user area opens the other user's centre with that user's id, which is 2 here.
		assertEquals(2, centre.getIntExtra("user_id", 0));

		// next(login) is the main screen that the login opened.
		MainActivity main = openMySpace(next(login));
		TextView count = (TextView) main.findViewById(R.id.space_collect);
		waitFor(() -> count.getText().toString().equals("1"));
		click(main, R.id.ll_space_collect);
		WorkListActivity favourites = next(main);
		// In the favourites list the box already shows as ticked.
		assertTrue(((CheckBox) firstRow(favourites, R.id.collect_btn)).isChecked());
		assertEquals(1, adapter(favourites).getCount());
		assertEquals(String.valueOf(id), adapter(favourites).getItem(0).name);
	}

	/** Drags the list down from its top, or up past its end. */
	private static void pull(WorkListActivity a, boolean down) {
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.work_list);
		ListView list = pull.getRefreshableView();
		// the thumbs, once loaded, set the rows' heights
		waitFor(() -> adapter(a).getCount() > 0 && AppConfig.imageCache.contains(
				StringUtil.toCacheKey(adapter(a).getItem(adapter(a).getCount() - 1).imagePaths[0])));
		// Puts the list at its top for a pull down, or two rows from its end for a pull up, before
		// the drag starts.
		list.setSelection(down ? 0 : list.getCount() - 2);
		idleFor(100);
		list.scrollListBy(down ? 0 : 2000); // the last row is taller than the list
		idleFor(100);
		long t = SystemClock.uptimeMillis();
		// Ten moves of 40 px drag the finger from y=300 to 700 for a pull down, or to -100 for a
		// pull up, all with the same event time.
		float step = down ? 40 : -40;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + step * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + step * 10, 0));
		// Refreshing right after the release proves that the 400 px drag passed the trigger
		// distance. The wait then lets the reload finish.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
	}

	/**
	 * Adds ten works straight through the upload handler, skipping the UI. It then checks that
	 * pulling up adds the next page once, and that pulling down reloads the first page.
	 */
	@Test
	public void pullUpLoadsTheNextPagePullDownTheFirst() throws Exception {
		loginAs("13800000001");
		byte[] jpeg = Files.readAllBytes(Paths.get("stubs/server/seed-img/gray.jpg"));
		// Works 3 to 12 on top of the two seeded ones make 12, which is 2 more than the 10-row
		// first page.
		for (int i = 3; i <= 12; i++) {
			RequestParams params = new RequestParams();
			params.put("qqfile", new ByteArrayInputStream(jpeg), "w.jpg");
			params.put("work_desc", "作品" + i);
			TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
			task.extra = params;
			AppManager.getInstance().sendNotification(UploadWorkHandler.UPLOAD_WORK_ACTION, task);
			waitFor(() -> task.info != null); // the reply is in: the next upload may start
		}
		assertEquals(12, server.store().worksOf(1).size());
		WorkListActivity list = openList(1, "我的作品", false);
		firstRow(list, R.id.work_desc);
		// The first page holds 10 of the 12 works.
		assertEquals(10, adapter(list).getCount());
		pull(list, false);
		assertEquals(12, adapter(list).getCount());
		// The last item, at index 11, is a seeded work, so the list runs from newest to oldest.
		assertEquals("石膏像素描", adapter(list).getItem(11).desc);
		pull(list, false); // past the end: nothing more, nothing twice
		assertEquals(12, adapter(list).getCount());
		// Pulling down replaces the loaded pages with the first page again: 10 rows, headed by the
		// newest upload, 作品12.
		pull(list, true);
		assertEquals(10, adapter(list).getCount());
		assertEquals("作品12", adapter(list).getItem(0).desc);
	}
}
