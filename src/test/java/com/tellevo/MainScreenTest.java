/*
 * Robolectric tests for the main screen's four pager pages: the found list, the square entries,
 * the studio list and the own space, plus the update dialog and the unread-message badge. Most
 * tests log in through AppTestBase, take the MainActivity the login started, and then drive its
 * views with clicks, synthetic touch streams and pull gestures. The tests that need other data
 * restart the stub server on an edited copy of the seed, or post to it directly over HTTP as a
 * seed user. AppConfig.serverUrl is shared static state. Several tests point it at a dead port or
 * a 404 path to force failures, and then restore it before the retry.
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.model.User;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Issue 5: the main screen's four pages, the update check and the unread badge. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Clears the position written by the test that simulates a location, so distances in later
	 * tests do not depend on test order.
	 */
	@After
	public void noLocation() {
		AppConfig.myLatitude = 0;
		AppConfig.myLongitude = 0;
	}

	static PullToRefreshListView ptr(MainActivity m, int page) {
		// The found page (0) holds its list under work_list; the other pages use msg_list.
		int id = page == 0 ? R.id.work_list : R.id.msg_list;
		return (PullToRefreshListView) m.pageViews.get(page).findViewById(id);
	}

	static ListView list(MainActivity m, int page) {
		return ptr(m, page).getRefreshableView();
	}

	/** The users the list adapter holds, in order. */
	static List<String> names(ListView list) {
		// Adapter positions include headers such as the banner, which are neither User nor
		// Recommendation and so are skipped; the null check runs on each pass so an adapter not
		// yet set gives an empty list.
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof User) {
				out.add(((User) o).userName);
			} else if (o instanceof com.tellevo.model.Recommendation) {
				out.add(((com.tellevo.model.Recommendation) o).name);
			}
		}
		return out;
	}

	/** The row that shows the user, or null while none does. */
	private static View shownRow(ListView list, String name) {
		// Only attached children are searched, so a row scrolled out of view counts as not shown.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
			if (t != null && name.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View row(ListView list, String name) {
		View row = shownRow(list, name);
		if (row == null) {
			throw new AssertionError(name + " not shown");
		}
		return row;
	}

	/** The main screen the login started, with its controller (a second one is built only after destroy). */
	private static ActivityController<MainActivity> mainScreen(String mobile) {
		// Returns the controller rather than the activity so a test can pause, resume or destroy
		// the same screen later.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(loginAs(mobile)).getNextStartedActivity()).setup();
	}

	private static MainActivity main(String mobile, int listed) {
		// Waits until at least `listed` users are in the found list, because it loads after the
		// activity starts.
		MainActivity m = next(loginAs(mobile));
		waitFor(() -> names(list(m, 0)).size() >= listed);
		return m;
	}

	private static Intent started(Activity a) {
		// Consumes the next started intent, so two calls in a row check two different starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		return i;
	}

	private static String startedClass(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Strips the app package so a result can be compared with a bare class name; gives null
		// when nothing was started.
		return i == null ? null : i.getComponent().getClassName().replace("com.tellevo.", "");
	}

	private static void touch(View v) {
		// A DOWN and an UP 50 ms apart at the same point make a tap that goes through the view's
		// own touch handling, unlike performClick.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	// (the test window is not in touch mode, so a list keeps a selected row in view: scroll by selection)
	static void top(ListView list) {
		list.setSelection(0);
		// The short idle lets the list lay out its rows at the new selection before a test reads
		// them.
		idleFor(100);
	}

	private static void bottom(ListView list) {
		// Selects the second-to-last adapter position, which brings the end of the list into view
		// so a pull-up gesture can reach the footer.
		list.setSelection(list.getAdapter().getCount() - 2);
		idleFor(100);
	}

	/** Drags the list by dy pixels (positive pulls down) and lets go. */
	static void pull(PullToRefreshListView v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A pull down starts near the top and a pull up starts lower. The ten moves each advance
		// dy/10, so dy 600 from y 50 ends at y 650.
		float y = dy > 0 ? 50 : 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
		// A second of idle time lets the release animation finish and the refresh or load it
		// started begin.
		idleFor(1000);
	}

	/** Restarts the server on a copy of the seed changed by edit. */
	void reseed(SeedEdit edit) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8));
		edit.apply(seed);
		// next to the seed, whose image paths are relative to it; the server reads it at start
		File copy = new File("stubs/server/seed-" + System.nanoTime() + ".json");
		Files.write(copy.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		try {
			server.stop();
			// Port 0 lets the server take any free port, and a fresh data directory keeps no state
			// from the previous server.
			server = Server.start(0, new File("target/test-data/" + System.nanoTime()), copy);
		} finally {
			copy.delete();
		}
		// The app reaches the server only through this URL, so it must follow the new port.
		AppConfig.serverUrl = "http://127.0.0.1:" + server.port() + "/";
	}

	interface SeedEdit {
		void apply(JSONObject seed) throws Exception;
	}

	/** 12 more approved studios (found list and studio list then have a second page). */
	void moreStudios() throws Exception {
		// The 12 extra users are approved studios, which gives 17 users in the found list and 13
		// in the studio list. With pages of 10, both lists then need a second page.
		reseed(seed -> {
			JSONArray users = seed.getJSONArray("users");
			for (int i = 0; i < 12; i++) {
				users.put(new JSONObject().put("mobile", "1390000000" + i).put("pass", "123456")
						.put("user_name", "画室" + i).put("sex", "M").put("user_type", "100000").put("auth", 1)
						.put("avatar", "seed-img/gray.jpg").put("reg_time", "2013-01-01 10:00:00"));
			}
		});
	}

	/** A seed user's call over plain HTTP; returns the reply body. */
	static String call(String mobile, String route, String form) throws IOException {
		// Logs in first and keeps only the name=value part of the session cookie, before the first
		// ';', for the real call.
		String cookie = http("user/login", null, "mobile=" + mobile + "&pass=123456").getHeaderField("Set-Cookie");
		HttpURLConnection c = http(route, cookie.split(";")[0], form);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static HttpURLConnection http(String route, String cookie, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.serverUrl + route).openConnection();
		// setDoOutput makes the request a POST carrying the form body. Any status other than 200
		// fails the test inside http().
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		return c;
	}

	// ------------------------------------------------------------------ 1. start and navigation

	@Test
	public void startGoesToMainAndNavItemsAndSwipesSwitchPages() {
		// The login stores the account, and clearing the in-memory session makes the splash reach
		// the main screen without it.
		loginAs("13800000001");
		AppConfig.userSession = null;
		StartupActivity splash = start(StartupActivity.class);
		// Three seconds of idle time let the splash move on to the main screen.
		idleFor(3000);
		MainActivity m = next(splash);
		idleFor(100);
		ViewPager pager = (ViewPager) m.findViewById(R.id.tabpager);
		View cursor = m.findViewById(R.id.img_item_sel);
		// a finger drags the page half way: the cursor follows
		long t = SystemClock.uptimeMillis();
		// Five moves of 40 px drag the pager 200 px to the left. The cursor must then sit at
		// screenWidth/4 × scrollX / pagerWidth, within 1 px; for example, 480/4 × 200/480 = 50 px.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 300 - 40 * i, 200, 0));
		}
		assertTrue(pager.getScrollX() > 100);
		assertEquals(AppConfig.screenWidth / 4f * pager.getScrollX() / pager.getWidth(), cursor.getTranslationX(), 1);
		// Letting go at x 100, where the last move ended, settles on page 1.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals(1, pager.getCurrentItem());
		int[] nav = { R.id.nav_item_text, R.id.nav_item_action, R.id.ll_msg, R.id.ll_personage };
		// The order 3, 1, 2, 0 moves away from the page shown on each click, so every click must
		// change the current item.
		for (int page : new int[] { 3, 1, 2, 0 }) {
			click(m, nav[page]);
			assertEquals(page, pager.getCurrentItem());
		}
	}

	// ------------------------------------------------------------------ 2. found

	@Test
	@Config(qualifiers = "h800dp")
	public void foundListsUsersWithAvatarsAndBannerAndOpensTheirPages() throws Exception {
		// A network-provider fix is simulated so the found rows can show a distance from here.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.921);
		here.setLongitude(116.443);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		MainActivity m = main("13800000001", 5);
		ListView list = list(m, 0);
		assertTrue(names(list).containsAll(Arrays.asList("小红", "青木画室", "李老师", "白桦画室")));
		// The first four texts of a row are name, role, place and distance. The distance comes
		// from the simulated location.
		assertEquals(Arrays.asList("小红", "爱好者", "上海 徐汇区", "1071.7km"), texts(row(list, "小红")).subList(0, 4));
		waitFor(() -> ((android.widget.ImageView) ((GridView) row(list, "小红").findViewById(R.id.found_gridview))
				.getChildAt(0).findViewById(R.id.found_img)).getDrawable() != null);
		// names() skips header rows, so the header count is added to turn an index in names into
		// an adapter position.
		User red = (User) list.getAdapter().getItem(names(list).indexOf("小红") + list.getHeaderViewsCount());
		// The avatar is expected in the image cache under the key derived from its path.
		waitFor(() -> AppConfig.imageCache.contains(StringUtil.toCacheKey(red.avatarPath)));

		top(list);
		ViewPager banner = (ViewPager) m.pageViews.get(0).findViewById(R.id.banner_vp);
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(0, banner.getCurrentItem());
		// Banner pages are tagged with the cache key of their image path, which is how the first
		// page is found without knowing its position.
		banner.findViewWithTag(StringUtil.toCacheKey("img/seed-orange_1.jpg")).performClick();
		Intent page = started(m);
		assertEquals(IntroduceWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(AppConfig.serverUrl + "page/1.html", page.getStringExtra("url"));
		// After just over three seconds the banner is expected to have advanced by itself from
		// item 0 to item 1.
		idleFor(3100);
		assertEquals(1, banner.getCurrentItem());

		row(list, "小红").findViewById(R.id.user_avatar).performClick();
		Intent centre = started(m);
		assertEquals(UserCenterOtherActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals(2, centre.getIntExtra("user_id", 0));
		row(list, "小红").findViewById(R.id.ll_found).performClick();
		Intent works = started(m);
		assertEquals(WorkListActivity.class.getName(), works.getComponent().getClassName());
		assertEquals(2, works.getIntExtra("user_id", 0));
	}

	@Test
	@Config(qualifiers = "h800dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void foundRowsShowTheirOwnUsersAvatarsOnFirstLoad() {
		// Native graphics mode gives real decoded pixels, which shows() needs to read colours.
		ListView list = list(next(loginAs("13800000001")), 0);
		// the banner comes in as a header while the avatars load: no row may show another's, at any time
		waitFor(() -> {
			// The assertion runs inside the wait condition, so any frame in which this row shows
			// the other row's colour fails at once. The wait only ends when the banner header is
			// in (3 headers) and both rows show their own colours.
			assertFalse(shows(0xda534f, avatar(list, "青木画室")));
			return list.getHeaderViewsCount() == 3 && shows(0xda534f, avatar(list, "小红"))
					&& shows(0x5bb85d, avatar(list, "青木画室"));
		});
	}

	private static View avatar(ListView list, String name) {
		View row = shownRow(list, name);
		// Gives null while the row is not attached, which shows() treats as not showing.
		return row == null ? null : row.findViewById(R.id.user_avatar);
	}

	/** The image's centre has the seed picture's colour (JPEG may move each channel a little). */
	static boolean shows(int rgb, View image) {
		if (image == null) {
			return false;
		}
		// Only the centre pixel is read.
		Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		int shown = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Shifts 0, 8 and 16 compare the blue, green and red bytes, and alpha is ignored. Each
		// byte may differ by up to 9; for example, 0xd8 against 0xda differs by 2 and passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((shown >> shift & 0xff) - (rgb >> shift & 0xff)) >= 10) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void pullDownRefreshesAndPullUpAppendsTheNextPage() throws Exception {
		moreStudios();
		MainActivity m = main("13800000001", 10);
		assertEquals(10, names(list(m, 0)).size());
		// The rename goes through another user's session, so the screen only sees it after a
		// refresh.
		call("13800000002", "user/change_info", "user_name=" + java.net.URLEncoder.encode("小红红", "UTF-8"));
		top(list(m, 0));
		pull(ptr(m, 0), 600);
		waitFor(() -> names(list(m, 0)).contains("小红红"));
		// a next page that fails is asked for again by the next pull
		String url = AppConfig.serverUrl;
		// The socket binds a free port and is closed at the end of the try block, so that URL has
		// no listener and connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		bottom(list(m, 0));
		pull(ptr(m, 0), -600);
		// PeopleTest.settle() is left to let the failed load finish before the URL is restored.
		PeopleTest.settle();
		AppConfig.serverUrl = url;
		bottom(list(m, 0));
		pull(ptr(m, 0), -600);
		// The retried pull must append the rest: 10 plus the remaining 7 gives all 17 users.
		waitFor(() -> names(list(m, 0)).size() == 17);
	}

	@Test
	public void filterNarrowsTheListAndIsKeptButACancelledChoiceIsNot() {
		ActivityController<MainActivity> c = mainScreen("13800000001");
		MainActivity m = c.get();
		waitFor(() -> names(list(m, 0)).size() == 5);
		click(m, R.id.txt_filter);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Choosing the woman filter and confirming narrows the five users to two and stores "F" in
		// Prefs.
		popup.findViewById(R.id.btn_filter_woman).performClick();
		popup.findViewById(R.id.btn_filter_confirm).performClick();
		waitFor(() -> names(list(m, 0)).size() == 2);
		assertEquals(Arrays.asList("小红", "白桦画室"), names(list(m, 0)));
		assertEquals("F", Prefs.getInstance(m).getString("user_sex"));

		click(m, R.id.txt_filter);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView roles = (GridView) popup.findViewById(R.id.filter_gridview);
		int studio = Arrays.asList(m.filterRoles).indexOf("画室");
		// The role cell is clicked by its index in filterRoles, so a change to that array's order
		// moves the click with it.
		roles.performItemClick(null, studio, studio);
		popup.findViewById(R.id.btn_filter_cancel).performClick();
		click(m, R.id.txt_filter);
		// Cancel must drop the unconfirmed choice, so reopening shows the studio role still unset.
		assertEquals("false", m.filterState.get("画室"));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		roles = (GridView) popup.findViewById(R.id.filter_gridview);
		roles.performItemClick(null, studio, studio);
		popup.findViewById(R.id.btn_filter_confirm).performClick();
		waitFor(() -> names(list(m, 0)).size() == 1);
		assertEquals(Arrays.asList("白桦画室"), names(list(m, 0)));

		c.destroy();
		// Deleting the cached found list makes the new activity fetch it, so the result shows the
		// kept filter and not stale rows.
		new File(AvatarUtils.getAvatarDir() + "main_found.dat").delete();
		MainActivity again = start(MainActivity.class);
		waitFor(() -> names(list(again, 0)).equals(Arrays.asList("白桦画室")));
	}

	@Test
	public void failedFirstLoadsShowReloadWhichRetriesAndACachedListStays() throws Exception {
		LoginActivity login = loginAs("13800000001");
		String url = AppConfig.serverUrl;
		String dead;
		try (ServerSocket closed = new ServerSocket(0)) {
			dead = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		AppConfig.serverUrl = dead;
		// The controller is built while the URL points to the dead port, so both first loads fail.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		MainActivity m = c.get();
		ViewFlipper found = (ViewFlipper) m.pageViews.get(0).findViewById(R.id.view_found);
		ViewFlipper studios = (ViewFlipper) m.pageViews.get(2).findViewById(R.id.view_user_news);
		// Child 2 of the found flipper and child 3 of the studio flipper are the states the reload
		// views live in.
		waitFor(() -> found.getDisplayedChild() == 2 && studios.getDisplayedChild() == 3);
		AppConfig.serverUrl = url;
		m.pageViews.get(0).findViewById(R.id.rel_reload).performClick();
		// Reload switches to child 1 at once, before any reply; both pages are expected to reach
		// their lists, child 0, after that.
		assertEquals(1, found.getDisplayedChild());
		m.pageViews.get(2).findViewById(R.id.ll_reload).performClick();
		assertEquals(1, studios.getDisplayedChild());
		waitFor(() -> found.getDisplayedChild() == 0 && studios.getDisplayedChild() == 0);
		assertEquals(5, names(list(m, 0)).size());
		assertEquals(Arrays.asList("青木画室"), names(list(m, 2)));

		// the list loaded once is kept: a later failed start still shows it
		AppConfig.serverUrl = dead;
		c.destroy();
		MainActivity again = start(MainActivity.class);
		ViewFlipper flipper = (ViewFlipper) again.pageViews.get(0).findViewById(R.id.view_found);
		assertEquals(5, names(list(again, 0)).size());
		waitFor(() -> ((ViewFlipper) again.pageViews.get(2).findViewById(R.id.view_user_news)).getDisplayedChild() == 3);
		assertEquals(0, flipper.getDisplayedChild());
	}

	// ------------------------------------------------------------------ 3. square

	@Test
	public void squareEntriesOpenActivitiesWorkSetsQuestionsAndAbout() {
		MainActivity m = next(loginAs("13800000001"));
		View square = m.pageViews.get(1);
		// a touch the pager takes over for a swipe (CANCEL) only lights the entry while it lasts
		long t = SystemClock.uptimeMillis();
		TextView art = (TextView) square.findViewById(R.id.text_name);
		square.findViewById(R.id.art).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(m.getResources().getColor(R.color.art_text), art.getCurrentTextColor());
		square.findViewById(R.id.art).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(m.getResources().getColor(R.color.found_user_name), art.getCurrentTextColor());
		assertNull(shadowOf(m).getNextStartedActivity());
		String[] expected = { "EventActivity", "WorkSetActivity", "QuestionBankActivity", "ShowWebActivity" };
		int[] ids = { R.id.art, R.id.ll_work, R.id.squestion, R.id.about };
		// Each entry is tapped with a real DOWN/UP pair and must start the activity at the same
		// index in expected; the fourth also carries the bundled about page as url.
		for (int i = 0; i < ids.length; i++) {
			touch(square.findViewById(ids[i]));
			Intent in = started(m);
			assertEquals("com.tellevo." + expected[i], in.getComponent().getClassName());
			if (i == 3) {
				assertEquals("file:///android_asset/html/about_yiyou.html", in.getStringExtra("url"));
			}
		}
	}

	// ------------------------------------------------------------------ 4. studios

	@Test
	public void studioListLoadsPagesAndOpensAStudio() throws Exception {
		moreStudios();
		MainActivity m = next(loginAs("13800000001"));
		waitFor(() -> names(list(m, 2)).size() == 10);
		assertEquals("青木画室", names(list(m, 2)).get(0));
		// Switching to the studio page before scrolling lets the list lay out and be dragged.
		click(m, R.id.ll_msg);
		bottom(list(m, 2));
		pull(ptr(m, 2), -600);
		// The second page adds the three remaining studios: 10 + 3 = 13.
		waitFor(() -> names(list(m, 2)).size() == 13);
		top(list(m, 2));
		row(list(m, 2), "青木画室").performClick();
		Intent centre = started(m);
		assertEquals(UserCenterOtherActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals(3, centre.getIntExtra("user_id", 0));
	}

	@Test
	public void aFailedStudioPageEndsThePullAndTheNextPullLoadsIt() throws Exception {
		moreStudios();
		MainActivity m = next(loginAs("13800000001"));
		waitFor(() -> names(list(m, 2)).size() == 10);
		click(m, R.id.ll_msg);
		bottom(list(m, 2));
		String url = AppConfig.serverUrl;
		// The extra path segment keeps the server reachable but makes every route answer 404.
		AppConfig.serverUrl = url + "gone/"; // the server answers 404
		pull(ptr(m, 2), -600);
		// The failed page must end the refreshing state, or the next pull could not start a new
		// load.
		waitFor(() -> !ptr(m, 2).isRefreshing());
		AppConfig.serverUrl = url;
		pull(ptr(m, 2), -600);
		waitFor(() -> names(list(m, 2)).size() == 13);
	}

	@Test
	public void approveButtonFollowsTheApprovalState() {
		MainActivity student = next(loginAs("13800000001"));
		student.pageViews.get(2).findViewById(R.id.next_btn).performClick();
		assertEquals("非画室用户，不支持认证···", ShadowToast.getTextOfLatestToast());

		MainActivity approved = next(loginAs("13800000003"));
		approved.pageViews.get(2).findViewById(R.id.next_btn).performClick();
		assertEquals("您已认证通过不需要再一次认证。", ShadowToast.getTextOfLatestToast());

		// The auth value is changed in the server's store, and the user logs in again so the new
		// main screen reads the new state.
		server.store().setAuth(5, 2);
		MainActivity pending = next(loginAs("13800000005"));
		pending.pageViews.get(2).findViewById(R.id.next_btn).performClick();
		assertEquals("您已提交认证，请耐性等待···", ShadowToast.getTextOfLatestToast());
		// The pending state only shows a toast and starts nothing.
		assertNull(shadowOf(pending).getNextStartedActivity());

		server.store().setAuth(5, 3);
		MainActivity rejected = next(loginAs("13800000005"));
		rejected.pageViews.get(2).findViewById(R.id.next_btn).performClick();
		assertEquals("StudioApproveActivity", startedClass(rejected));
		// Once the state allows it, the own-space approve entry opens the same approval screen as
		// the studio-page button.
		rejected.pageViews.get(3).findViewById(R.id.approve_studio).performClick();
		assertEquals("StudioApproveActivity", startedClass(rejected));
	}

	// ------------------------------------------------------------------ 5. own space

	@Test
	public void ownSpaceShowsProfileAndCountsAndOpensEntries() throws Exception {
		// Sets up one follower, one collected work and one viewed activity, which the counts below
		// must show.
		call("13800000002", "user/attention", "to_user_id=1");
		call("13800000001", "works/change_info", "work_id=3&collect=1");
		call("13800000001", "activity/view_activity", "activity_id=1");
		MainActivity m = next(loginAs("13800000001"));
		View self = m.pageViews.get(3);
		// The fan count is waited for because the profile counts arrive after the page is built.
		waitFor(() -> "1".equals(((TextView) self.findViewById(R.id.space_fans)).getText().toString()));
		assertEquals("小明", ((TextView) self.findViewById(R.id.top_title_bar_title)).getText().toString());
		assertEquals("2", ((TextView) self.findViewById(R.id.space_work)).getText().toString());
		assertEquals("0", ((TextView) self.findViewById(R.id.space_attention)).getText().toString());
		assertEquals("1", ((TextView) self.findViewById(R.id.space_collect)).getText().toString());
		assertTrue(texts(self).containsAll(Arrays.asList("高中生", "每天一张速写", "北京八十中", "20 积分")));

		self.findViewById(R.id.ll_space_attention).performClick();
		// With zero followed users, the follow entry opens nothing.
		assertNull(shadowOf(m).getNextStartedActivity());
		self.findViewById(R.id.ll_space_collect).performClick();
		assertTrue(started(m).getBooleanExtra("collect", false));
		self.findViewById(R.id.ll_art).performClick();
		// The list extra holds the one activity viewed above.
		assertEquals(1, ((List<?>) started(m).getSerializableExtra("list")).size());
		self.findViewById(R.id.ll_space_fans).performClick();
		assertEquals("2", started(m).getStringExtra("user_type"));
		self.findViewById(R.id.ll_space_work).performClick();
		assertEquals("我的作品", started(m).getStringExtra("user_name"));
		self.findViewById(R.id.ll_space_msg).performClick();
		assertEquals("MsgUsersListActivity", startedClass(m));
		self.findViewById(R.id.edit_btn).performClick();
		assertEquals("UserEditInfoActivity", startedClass(m));
		// The recommended-studio entry is tapped only after its image is visible, once the page
		// has loaded it.
		waitFor(() -> self.findViewById(R.id.studio_img).getVisibility() == View.VISIBLE);
		self.findViewById(R.id.recom_studio).performClick();
		assertEquals("Studio", started(m).getStringExtra("type"));

		ActivityController<MainActivity> c = mainScreen("13800000003");
		MainActivity studio = c.get();
		View space = studio.pageViews.get(3);
		space.findViewById(R.id.editor_recommend).performClick();
		assertTrue(started(studio).getStringExtra("content").startsWith("青木画室位于"));
		space.findViewById(R.id.ll_environment).performClick();
		assertEquals(2, started(studio).getStringArrayExtra("data").length);
		// once the studio has no environment photos left, the entry says so and opens nothing
		call("13800000003", "user/del_env", "env=img/seed-gray_t1.jpg");
		call("13800000003", "user/del_env", "env=img/seed-orange_t1.jpg");
		c.pause().resume();
		TextView none = (TextView) space.findViewById(R.id.idea_environment);
		waitFor(() -> "暂无".equals(none.getText().toString()));
		space.findViewById(R.id.ll_environment).performClick();
		assertNull(shadowOf(studio).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownSpaceShowsTheAvatarFromTheServer() {
		MainActivity m = next(loginAs("13800000001"));
		ImageView avatar = (ImageView) m.pageViews.get(3).findViewById(R.id.user_avatar);
		// The wait ends when the bitmap shown is 160 px wide, and only then is the colour checked.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160);
		assertTrue(shows(0x347ab6, avatar));
	}

	@Test
	public void recommendedStudiosAndTeachersListPageAndOpenACentre() throws Exception {
		moreStudios();
		MainActivity m = next(loginAs("13800000001"));
		View self = m.pageViews.get(3);
		waitFor(() -> self.findViewById(R.id.recommend_img).getVisibility() == View.VISIBLE);
		self.findViewById(R.id.recom_studio).performClick();
		RecommentWorkActivity studios = next(m);
		ListView list = ((PullToRefreshListView) studios.findViewById(R.id.msg_list)).getRefreshableView();
		// The recommended-studio screen shows a first page of 10 with the first studio at the top;
		// a pull up brings it to 14.
		waitFor(() -> names(list).size() == 10);
		assertEquals("青木画室", names(list).get(0));
		row(list, "青木画室").performClick();
		assertEquals(3, started(studios).getIntExtra("user_id", 0));
		bottom(list);
		pull((PullToRefreshListView) studios.findViewById(R.id.msg_list), -600);
		waitFor(() -> names(list).size() == 14);

		self.findViewById(R.id.recom_teacher).performClick();
		RecommentWorkActivity teachers = next(m);
		ListView list2 = ((PullToRefreshListView) teachers.findViewById(R.id.msg_list)).getRefreshableView();
		waitFor(() -> names(list2).size() == 1);
		assertEquals("李老师", names(list2).get(0));
	}

	// ------------------------------------------------------------------ 6. update check

	@Test
	public void newerVersionOffersTheUpdateWhichDownloadsAndInstalls() throws Exception {
		// A higher server version than the app's makes the main screen offer the update.
		reseed(seed -> seed.getJSONObject("app").put("version", "2.0"));
		// Mounted external storage lets the download be saved; the forced-update test removes it
		// to reach the other branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity m = next(loginAs("13800000001"));
		AlertDialog dialog = alert();
		TextView text = (TextView) dialog.findViewById(R.id.upload_context);
		assertTrue(text.getText().toString().contains("新版本2.0"));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.upload_cancel).getVisibility());
		dialog.findViewById(R.id.upload_now).performClick();
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent install = started(m);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points to the downloaded file, which must have the stub APK's size.
		File apk = new File(install.getData().getPath());
		assertEquals(new File("stubs/server/update/MoYuan.apk").length(), apk.length());
		Notification done = shadowOf((NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void forcedUpdateCannotBeDeclinedAndWithoutStorageSaysSo() throws Exception {
		// mustUpdate "1" hides the cancel button, so the dialog cannot be declined.
		reseed(seed -> seed.getJSONObject("app").put("version", "1.1").put("mustUpdate", "1"));
		next(loginAs("13800000001"));
		AlertDialog dialog = alert();
		assertEquals(View.GONE, dialog.findViewById(R.id.upload_cancel).getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.findViewById(R.id.upload_now).performClick();
		// Without storage, the toast carries the storage state string itself.
		waitFor(() -> Environment.MEDIA_REMOVED.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void equalVersionOffersNothing() {
		main("13800000001", 5);
		// Waits half a second of wall-clock time so a late update reply would have had time to
		// open its dialog.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// An alert shown for other reasons is allowed, as long as it is not the update dialog with
		// its upload_context text.
		assertTrue(latest == null || latest.findViewById(R.id.upload_context) == null);
	}

	// ------------------------------------------------------------------ 7. unread badge

	@Test
	public void unreadMessageOnTheServerShowsTheBadge() throws Exception {
		ActivityController<MainActivity> c = mainScreen("13800000001");
		MainActivity m = c.get();
		View self = m.pageViews.get(3);
		TextView count = (TextView) self.findViewById(R.id.space_msg);
		// Waits for the first unread count, so the later value is known to come from a new query.
		waitFor(() -> "0".equals(count.getText().toString()));
		assertEquals(View.GONE, m.findViewById(R.id.news).getVisibility());
		call("13800000002", "user/send_user_msg", "to_user_id=1&content=hello");
		// Pause and resume make the screen query the unread count again, which now finds the new
		// message.
		c.pause().resume();
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(View.VISIBLE, m.findViewById(R.id.news).getVisibility());
		assertEquals(View.VISIBLE, self.findViewById(R.id.space_news).getVisibility());
	}
}
