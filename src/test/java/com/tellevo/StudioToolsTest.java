/*
 * Drives a studio account's tools from its own space: the approval upload, environment photos, the
 * header skin and the introduction. Helpers wait for the own record to be bound and answer the
 * photo picker with a new 40 by 30 bitmap. They also pass a finished child screen's result back to
 * its parent and call onResume to make the main screen refresh the record. Tests check the screens
 * and the server's store, then stop the server or clear cookies to check failures.
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevo.parser.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: a studio's approval, environment photos, header skin and introduction. */
public class StudioToolsTest extends AppTestBase {

	/** Logs in and shows the main screen's own space once the server's record is bound. */
	private static MainActivity ownSpace(String mobile) {
		MainActivity main = next(loginAs(mobile));
		click(main, R.id.ll_personage);
		waitFor(() -> AppConfig.loginState.user.city != null);
		return main;
	}

	/** Picks "拍照" in the screen's photo picker and answers with a new small photo. */
	private static void pickPhoto(Activity a) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the camera choice; this must run right after the click that opened the picker,
		// because it takes the latest alert dialog.
		shadowOf(picker).clickOnItem(0);
		// The intent started for a result is answered with RESULT_OK and a bitmap under "data", so
		// the screen receives it through its result callback.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Hands the result that the child screen finished with back to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own intent identifies the request it was started for, so the parent receives
		// the child's result code and intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Back on the main screen: it refreshes the own record as on every resume. */
	private static void resume(MainActivity a) {
		// onResume is called directly, without a lifecycle controller.
		a.onResume();
	}

	private static Bitmap shown(View v) {
		// The image view must hold a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	/** The approval screen with a photo in each slot that it requires. */
	private static StudioApproveActivity approvalWithThePhotosItNeeds(MainActivity main) {
		click(main, R.id.approve_studio);
		StudioApproveActivity a = next(main);
		for (int slot : new int[] { R.id.business_license, R.id.idcard_1, R.id.idcard_2 }) {
			// Each pick must add one entry to bitmapsByKey, so the wait targets the size plus one.
			int picked = a.bitmapsByKey.size() + 1;
			click(a, slot);
			pickPhoto(a);
			waitFor(() -> a.bitmapsByKey.size() == picked);
		}
		return a;
	}

	@Test
	public void approvalSubmitsEachPhotoFromItsSlotAndTheStudioIsPending() {
		MainActivity main = ownSpace("13800000005");
		click(main, R.id.approve_studio);
		StudioApproveActivity a = next(main);

		// With no photos, submitting stops at the first required photo's toast.
		click(a, R.id.next_btn);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());

		int[] slots = { R.id.aptitude, R.id.business_license, R.id.idcard_1, R.id.idcard_2 };
		String[] keys = { "qqfile3", "qqfile0", "qqfile1", "qqfile2" };
		// The aptitude slot is optional, so no check follows it. After the licence, submitting
		// asks for missing[1]; after the first ID card, for missing[2]. missing[0] is never read.
		String[] missing = { null, "请上传身份证", "请补全身份证信息" };
		for (int i = 0; i < slots.length; i++) {
			String key = keys[i];
			click(a, slots[i]);
			pickPhoto(a);
			waitFor(() -> a.bitmapsByKey.containsKey(key));
			// The slot must show the very bitmap that is stored under its upload key.
			assertSame(a.bitmapsByKey.get(key), shown(a.findViewById(slots[i])));
			if (i == 1 || i == 2) {
				String message = missing[i];
				click(a, R.id.next_btn);
				waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		click(a, R.id.next_btn);
		AlertDialog done = alert();
		assertEquals("提交成功！", ((TextView) done.findViewById(R.id.title)).getText().toString());
		// The store records all four files and sets auth to 2.
		assertEquals(2, server.store().user(5).auth);
		assertEquals(4, server.store().user(5).authFiles.size());
		done.findViewById(R.id.upload_now).performClick();
		assertTrue(a.isFinishing());

		resume(main);
		// After the refresh, the record's count reads 2 and the approval button's label changes.
		waitFor(() -> AppConfig.loginState.user.count == 2);
		assertEquals("认证中", ((TextView) main.findViewById(R.id.approve_studio)).getText().toString());
	}

	@Test
	public void environmentPhotosAreShownAddedAndDeleted() {
		MainActivity main = ownSpace("13800000003");
		click(main, R.id.ll_environment);
		StudioEnvironmentActivity look = next(main);
		ListView shown = (ListView) look.findViewById(R.id.enviromment_list);
		// In view mode the two stored photos are listed and the add button is hidden.
		assertEquals(2, shown.getAdapter().getCount());
		// getView for row 1 loads its image asynchronously, so the wait polls for the drawable.
		waitFor(() -> ((ImageView) shown.getAdapter().getView(1, null, shown).findViewById(R.id.studio_img)).getDrawable() != null);
		assertEquals(View.GONE, look.findViewById(R.id.next_btn).getVisibility());

		// 编辑模式：编辑资料页带着 type "editor" 和自己的环境图打开它
		Intent edit = new Intent(main, StudioEnvironmentActivity.class).putExtra("type", "editor")
				.putExtra("data", AppConfig.loginState.user.tags);
		StudioEnvironmentActivity a = Robolectric.buildActivity(StudioEnvironmentActivity.class, edit).setup().get();
		ListView list = (ListView) a.findViewById(R.id.enviromment_list);
		click(a, R.id.next_btn);
		pickPhoto(a);
		waitFor(() -> list.getAdapter().getCount() == 3);
		List<String> env = server.store().user(3).env;
		// A new photo goes to position 0, and the store then holds three paths including it.
		String added = (String) list.getAdapter().getItem(0);
		assertEquals(3, env.size());
		assertTrue(env.contains(added));

		String removed = (String) list.getAdapter().getItem(1);
		// Row 1's delete opens a confirmation; the photo leaves both the list and the store only
		// after upload_now is clicked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.upload_now).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, server.store().user(3).env.size());
		assertFalse(server.store().user(3).env.contains(removed));

		click(a, R.id.back_btn);
		resume(main);
		// the own record from the server, whose paths carry the size code "t1"
		waitFor(() -> Arrays.asList(AppConfig.loginState.user.tags).contains(added.replace("*", "t1")));
		// For example, a list path img/a_*.jpg appears in the refreshed record as img/a_t1.jpg.
		assertFalse(Arrays.asList(AppConfig.loginState.user.tags).contains(removed));
		// With environment photos present, the own space shows recomment_ll.
		assertEquals(View.VISIBLE, main.findViewById(R.id.recomment_ll).getVisibility());
	}

	/** Opens the skins from the own space's header button, once the server's skins are listed. */
	private static GridView skins(MainActivity main) {
		click(main, R.id.next_sel);
		SkinActivity a = next(main);
		GridView grid = (GridView) a.findViewById(R.id.grid_skin);
		// The grid is ready once it has five items, the number the seeded skins produce.
		waitFor(() -> grid.getAdapter().getCount() == 5);
		return grid;
	}

	@Test
	public void headerSkinIsChosenOrUploadedAndTheOwnSpaceShowsIt() {
		MainActivity main = ownSpace("13800000003");
		GridView grid = skins(main);
		SkinActivity a = (SkinActivity) grid.getContext();
		// Items 0 and 1 are the plain strings "1" and "2"; item 3 is a skin path from the server.
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
		String skin = (String) grid.getAdapter().getItem(3);
		// The skin's image must be cached first, so the header can be compared with that same
		// bitmap instance.
		waitFor(() -> AppConfig.imageCache.get(skin) != null);
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.img_skin).performClick();
		// Picking a skin sets result code 7 before the result is handed back to the main screen.
		assertEquals(7, shadowOf(a).getResultCode());
		returnTo(main, a);
		// Once the choice returns, the store's bg and the record's website both hold the skin
		// path, and the header shows the cached bitmap.
		waitFor(() -> skin.equals(server.store().user(3).bg));
		View header = main.findViewById(R.id.center_bg);
		waitFor(() -> skin.equals(AppConfig.loginState.user.website));
		assertSame(AppConfig.imageCache.get(skin), shown(header));

		grid = skins(main);
		SkinActivity b = (SkinActivity) grid.getContext();
		// Item 1's phone_skin opens the photo picker; the upload finishes the skin screen with the
		// new path under "path".
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.phone_skin).performClick();
		pickPhoto(b);
		waitFor(b::isFinishing);
		String own = shadowOf(b).getResultIntent().getStringExtra("path");
		// Paths are compared by the file they name in the store, not as strings.
		assertEquals(server.store().imageFile(server.store().user(3).skins.get(0)), server.store().imageFile(own));
		returnTo(main, b);
		waitFor(() -> own.equals(server.store().user(3).bg));
		waitFor(() -> own.equals(AppConfig.loginState.user.website));
		assertSame(AppConfig.imageCache.get(own), shown(header));
	}

	@Test
	public void aRecycledRowWhoseImageIsNotLoadedShowsNoneOfTheRowBefore() throws Exception {
		// Reseeding adds one more skin, so the grid holds 6 items instead of 5.
		ActivitiesTest.reseed(this, "skins", "\"img/none_*.jpg\", ");
		MainActivity main = ownSpace("13800000003");
		Intent edit = new Intent(main, StudioEnvironmentActivity.class).putExtra("type", "editor")
				.putExtra("data", new String[] { "img/seed-gray_t1.jpg", "img/none_t1.jpg" });
		ListView list = (ListView) Robolectric.buildActivity(StudioEnvironmentActivity.class, edit).setup().get()
				.findViewById(R.id.enviromment_list);
		waitFor(() -> AppConfig.imageCache.get(StringUtil.toCacheKey("img/seed-gray_t1.jpg")) != null);
		// Row 0's view is reused to show item 1, whose image is not known to be cached; the reused
		// view must carry no drawable from row 0.
		View row = list.getAdapter().getView(0, null, list);
		assertNull(((ImageView) list.getAdapter().getView(1, row, list).findViewById(R.id.studio_img)).getDrawable());

		click(main, R.id.next_sel);
		GridView grid = (GridView) ((SkinActivity) next(main)).findViewById(R.id.grid_skin);
		waitFor(() -> grid.getAdapter().getCount() == 6 && AppConfig.imageCache.get((String) grid.getAdapter().getItem(3)) != null);
		View cell = grid.getAdapter().getView(3, null, grid);
		// The grid checks the same rule: cell 3's view, reused for item 2, must show no image.
		assertNull(((ImageView) grid.getAdapter().getView(2, cell, grid).findViewById(R.id.img_skin)).getDrawable());
	}

	@Test
	public void failedUploadsSaySoAndStayForAnotherTry() {
		MainActivity main = ownSpace("13800000005");
		StudioApproveActivity a = approvalWithThePhotosItNeeds(main);
		// With the server stopped, every upload in this test fails.
		server.stop();
		click(a, R.id.next_btn);
		AlertDialog failed = alert();
		assertEquals("提交失败！", ((TextView) failed.findViewById(R.id.title)).getText().toString());
		// The failure dialog offers cancel; upload_now closes the dialog but leaves the approval
		// screen open for another try.
		assertEquals(View.VISIBLE, failed.findViewById(R.id.upload_cancel).getVisibility());
		failed.findViewById(R.id.upload_now).performClick();
		assertFalse(failed.isShowing());
		assertFalse(a.isFinishing());

		Intent edit = new Intent(main, StudioEnvironmentActivity.class).putExtra("type", "editor")
				.putExtra("data", new String[] { "img/seed-gray_t1.jpg" });
		StudioEnvironmentActivity env = Robolectric.buildActivity(StudioEnvironmentActivity.class, edit).setup().get();
		click(env, R.id.next_btn);
		pickPhoto(env);
		waitFor(() -> ShadowToast.showedToast("上传失败，请重试···"));
		// A failed environment upload keeps the one existing photo and never shows the empty
		// notice.
		assertEquals(View.GONE, env.findViewById(R.id.no_msg).getVisibility());
		assertEquals(1, ((ListView) env.findViewById(R.id.enviromment_list)).getAdapter().getCount());

		click(main, R.id.next_sel);
		SkinActivity skin = next(main);
		GridView grid = (GridView) skin.findViewById(R.id.grid_skin);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.phone_skin).performClick();
		pickPhoto(skin);
		waitFor(() -> ShadowToast.showedToast("上传失败，请重新上传···"));
		// A failed skin upload leaves the skin screen open.
		assertFalse(skin.isFinishing());
	}

	@Test
	public void refusedApprovalClosesItsProgress() {
		MainActivity main = ownSpace("13800000005");
		StudioApproveActivity a = approvalWithThePhotosItNeeds(main);
		AppConfig.COOKIE_STORE.clear(); // the session is gone: the server refuses
		click(a, R.id.next_btn);
		// The progress dialog is captured right after the click; it must be closed once the
		// refusal toast appears, and the failure dialog follows.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		assertEquals("提交失败！", ((TextView) alert().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void studioIntroductionIsShownAndEdited() {
		MainActivity main = ownSpace("13800000003");
		// The introduction comes from the store, so view mode must show the same text, with
		// editing hidden.
		String intro = server.store().user(3).studioDesc;
		click(main, R.id.editor_recommend);
		EditorDesc look = next(main);
		assertTrue(texts(look.getWindow().getDecorView()).contains(intro));
		assertEquals(View.GONE, look.findViewById(R.id.next_btn).getVisibility());

		Intent edit = new Intent(main, EditorDesc.class).putExtra("type", "editor").putExtra("content", intro);
		EditorDesc a = Robolectric.buildActivity(EditorDesc.class, edit).setup().get();
		// The counter reads the text's length over 600.
		assertEquals(intro.length() + "/600", ((TextView) a.findViewById(R.id.txt_number)).getText().toString());
		type(a, R.id.editor, "小班教学");
		// After four characters are typed, the counter reads 4/600, so the field holds only the
		// typed text.
		assertEquals("4/600", ((TextView) a.findViewById(R.id.txt_number)).getText().toString());
		click(a, R.id.next_btn);
		assertTrue(a.isFinishing());
		// Saving finishes with result code 6 and puts the new text under "editor_desc".
		assertEquals(6, shadowOf(a).getResultCode());
		assertEquals("小班教学", shadowOf(a).getResultIntent().getStringExtra("editor_desc"));
	}
}
