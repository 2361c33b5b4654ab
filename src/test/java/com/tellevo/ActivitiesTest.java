/*
 * Robolectric tests for the square's activity list, an activity's detail and web pages, the user's
 * own activities and the about page. The helpers drive the pull-to-refresh lists the way a finger
 * would, and lay screens out at a fixed size so that list rows exist as child views. reseed
 * restarts the test server on a seed file with extra entries, which forces paging. The app loads
 * over real HTTP on background threads, so each test waits until the server's Store and the list
 * counts agree before it asserts.
 */
package com.tellevo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.model.ActivityItem;
import com.tellevo.parser.StringUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Issue 8, jobs 1-3: the square's activities, an activity's page, the about page. */
public class ActivitiesTest extends AppTestBase {

	static MainActivity main() {
		return next(loginAs("13800000001"));
	}

	/** Lifts a finger from one of the square's entries, as MainActivity's touch listener expects. */
	static <T extends Activity> T enter(MainActivity main, int id) {
		// The square tab is opened first; its entries react to a lifted finger rather than a
		// click, so an ACTION_UP event is sent straight to the entry.
		click(main, R.id.nav_item_action);
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return next(main);
	}

	static ListView list(Activity a, int id) {
		// The pull-to-refresh wrapper holds the real ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static void layout(Activity a) {
		// Measures and lays out the window at 480 by 4000 pixels so that list rows become child
		// views that row can read; the tall window keeps every row the tests read on screen.
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 4000);
	}

	/** Pulls the list from its start or end and lets go, as a finger would. */
	static void pull(Activity a, int id, PullToRefreshBase.Mode from) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(id);
		// The library's private drag state is set by reflection to what a drag released past the
		// threshold leaves behind, so the following ACTION_UP starts a refresh from that end.
		Object[] state = { "mCurrentMode", from, "mIsBeingDragged", true, "mState", PullToRefreshBase.State.RELEASE_TO_REFRESH };
		for (int i = 0; i < state.length; i += 2) {
			Field f = PullToRefreshBase.class.getDeclaredField((String) state[i]);
			f.setAccessible(true);
			f.set(v, state[i + 1]);
		}
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void pullUp(Activity a, int id) throws Exception {
		pull(a, id, PullToRefreshBase.Mode.PULL_FROM_END);
	}

	/** The view of row i (from 0) of a list that shows it. */
	static View row(ListView l, int i) {
		// Child indexes start at the first visible position and include header views; with one
		// header and nothing scrolled, row 0 is child 1.
		return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	/** Rows the list shows (without the pull header and footer). */
	static int rows(ListView l) {
		// The adapter's count includes the pull header and footer, so these are subtracted; a list
		// with no adapter yet has zero rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Restarts the server on a copy of the seed with the given entries put first in the named lists. */
	static void reseed(AppTestBase test, String... listAndEntries) throws Exception {
		// Image paths in the seed are rewritten relative to the copy's folder, so the restarted
		// server still finds the seed images.
		String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)
				.replace("\"seed-img/", "\"../../stubs/server/seed-img/");
		for (int i = 0; i < listAndEntries.length; i += 2) {
			// Entries go right after the opening bracket of each named list, ahead of the seed's
			// own entries, so every entry must end with a comma, as entries produces.
			seed = seed.replace("\"" + listAndEntries[i] + "\": [", "\"" + listAndEntries[i] + "\": [" + listAndEntries[i + 1]);
		}
		// nanoTime keeps each seed copy and data folder distinct between restarts in the same run.
		File copy = new File("target/test-data/seed-" + System.nanoTime() + ".json");
		Files.write(copy.toPath(), seed.getBytes(StandardCharsets.UTF_8));
		test.server.stop();
		// Port 0 lets the server pick a free port, and the app's serverUrl is then pointed at that
		// port.
		test.server = Server.start(0, new File("target/test-data/" + System.nanoTime()), copy);
		AppConfig.serverUrl = "http://127.0.0.1:" + test.server.port() + "/";
	}

	/** n JSON entries from a format whose %d is 100, 101, ... */
	static String entries(String format, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// %1$d reuses the same number, so "u%d-%1$d" with n = 2 gives u100-100,u101-101, each
			// followed by a comma.
			b.append(String.format(format, 100 + i)).append(',');
		}
		return b.toString();
	}

	static Bitmap shown(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void squareListsActivitiesWithPostersAndARowShowsTheEventRecordingOneView() {
		// User 4 is seeded as a viewer so the detail page has a viewer row to open.
		server.store().activity("1").viewers.add(4);
		EventActivity events = enter(main(), R.id.art);
		ListView list = list(events, R.id.msg_list);
		waitFor(() -> rows(list) == 3);
		// The posters must be in the cache before layout, so that the row's image can be compared
		// by identity with the cache entry.
		String poster = StringUtil.toCacheKey("img/seed-orange_t1.jpg");
		waitFor(() -> AppConfig.imageCache.contains(poster) && AppConfig.imageCache.contains(StringUtil.toCacheKey("img/seed-blue_t1.jpg")));
		idleFor(100);
		layout(events);
		View row = row(list, 0);
		assertEquals(asList("春季写生大赛", "05-01至05-31 每天09:00至18:00", "北京 颐和园", "12人浏览"), texts(row));
		assertSame(AppConfig.imageCache.get(poster), shown(row, R.id.event_img));

		row.performClick();
		EventDetailsActivity details = next(events);
		ListView viewers = list(details, R.id.event_list);
		// Opening the page records one view: the count shown as 12 becomes 13, and user 1 joins
		// the viewers.
		waitFor(() -> server.store().activity("1").views == 13 && rows(viewers) == 1);
		assertTrue(server.store().activity("1").viewers.contains(1));
		List<String> shown = texts(details.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(asList("活动详情页", "春季写生大赛", "05-01至05-31 每天09:00至18:00",
				"免费参与", "北京 颐和园", "12人浏览此活动", "李老师")));
		waitFor(() -> AppConfig.imageCache.contains(StringUtil.toCacheKey("img/seed-gray_64.jpg")));
		assertSame(AppConfig.imageCache.get(poster), shown(details.getWindow().getDecorView(), R.id.event_img));

		layout(details);
		row(viewers, 0).findViewById(R.id.ll_user).performClick();
		Intent centre = shadowOf(details).getNextStartedActivity();
		assertEquals(UserCenterOtherActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals(4, centre.getIntExtra("user_id", 0));
		click(details, R.id.head_right);
		// Sharing goes through the system chooser; the wrapped intent's text is the activity name,
		// then a space and the poster address.
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("春季写生大赛 http"));
	}

	@Test
	public void activitiesAndViewersComePageByPageAndTheViewIsRecordedOnce() throws Exception {
		// Ten activities and twelve users are added, so the first page of activities is full and
		// the seeded activities arrive only with the next page.
		reseed(this, "activities", entries("{\"id\": \"%d\", \"activity_name\": \"活动%1$d\", \"begin\": \"2014-05-01 09:00:00\", "
				+ "\"end\": \"2014-05-01 18:00:00\", \"price\": \"20\"}", 10),
				"users", entries("{\"user_id\": %d, \"mobile\": \"1390000%1$d\", \"pass\": \"123456\", \"user_name\": \"画友%1$d\"}", 12));
		// Users 100 to 111 view activity 1, so its viewer list also needs a second page.
		for (int id = 100; id < 112; id++) {
			server.store().activity("1").viewers.add(id);
		}
		EventActivity events = enter(main(), R.id.art);
		ListView list = list(events, R.id.msg_list);
		waitFor(() -> rows(list) == 10);
		pullUp(events, R.id.msg_list);
		waitFor(() -> rows(list) == 13 && AppConfig.imageCache.contains(StringUtil.toCacheKey("img/seed-blue_t1.jpg")));
		assertEquals("春季写生大赛", ((ActivityItem) list.getItemAtPosition(11)).name);
		// Pulling down starts over at the first page, and pulling up again must append the second
		// page rather than repeat it.
		pull(events, R.id.msg_list, PullToRefreshBase.Mode.PULL_FROM_START);
		waitFor(() -> rows(list) == 10);
		pullUp(events, R.id.msg_list);
		waitFor(() -> rows(list) == 13);
		// The row view is built straight from the adapter, so it can be clicked without scrolling.
		list.getAdapter().getView(11, null, list).performClick();
		EventDetailsActivity details = next(events);
		ListView viewers = list(details, R.id.event_list);
		waitFor(() -> rows(viewers) == 10 && server.store().activity("1").views == 13);
		pullUp(details, R.id.event_list);
		waitFor(() -> rows(viewers) == 13);
		// Loading more viewers must not record the visit a second time.
		idleFor(500);
		assertEquals(13, server.store().activity("1").views);
	}

	@Test
	public void aFailedFirstLoadIsAskedAgainByPullingDown() throws Exception {
		MainActivity main = main();
		String url = AppConfig.serverUrl;
		// A socket bound to a free port and closed at once gives an address where nothing listens,
		// so the first load fails.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		EventActivity events = enter(main, R.id.art);
		PeopleTest.settle();
		AppConfig.serverUrl = url;
		// After the address is restored, pulling down must load the list, which shows that a
		// failed first load can be asked for again.
		pull(events, R.id.msg_list, PullToRefreshBase.Mode.PULL_FROM_START);
		ListView list = list(events, R.id.msg_list);
		waitFor(() -> rows(list) == 3);
	}

	@Test
	public void myActivitiesListsTheViewedOnesAndDeletesOneClosingTheProgressAlsoWhenRefused() {
		server.store().activity("1").viewers.add(1);
		server.store().activity("2").viewers.add(1);
		MainActivity main = main();
		click(main, R.id.ll_personage);
		// The personal tab's activities entry opens the same list screen, this time holding the
		// activities the user viewed.
		click(main, R.id.ll_art);
		EventActivity mine = next(main);
		ListView list = list(mine, R.id.msg_list);
		layout(mine);
		assertEquals(2, rows(list));
		assertEquals("春季写生大赛", texts(row(list, 0)).get(0));

		// Delete asks for confirmation in a dialog whose upload_now button confirms it.
		row(list, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_now).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertFalse(server.store().activity("1").viewers.contains(1));
		assertEquals(1, rows(list));

		// With the cookies cleared, the second delete is refused: the viewer and the row stay, and
		// the progress dialog must still close.
		AppConfig.COOKIE_STORE.clear();
		layout(mine);
		row(list, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_now).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		waitFor(() -> !refused.isShowing());
		assertTrue(server.store().activity("2").viewers.contains(1));
		assertEquals(1, rows(list));
	}

	@Test
	public void myActivitiesKeepTheirDatesAfterTheNextStart() {
		server.store().activity("1").viewers.add(1);
		main();
		server.stop(); // the next start shows the stored record
		AppConfig.userSession = null;
		StartupActivity splash = start(StartupActivity.class);
		idleFor(3000);
		MainActivity main = next(splash);
		click(main, R.id.ll_personage);
		click(main, R.id.ll_art);
		EventActivity mine = next(main);
		layout(mine);
		// The date line built from the stored record must read the same as one built from a fresh
		// load.
		assertEquals("05-01至05-31 每天09:00至18:00", texts(row(list(mine, R.id.msg_list), 0)).get(1));
	}

	/** Picks a photo through the page's picker (camera) and returns it to the page. */
	private static void pickPhoto(IntroduceWebViewActivity page) {
		// Item 0 of the picker is the camera; its result comes back with a 20 by 20 bitmap in the
		// data extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	@Test
	public void activityPageShowsTheServersPageAndItsHooksWork() throws Exception {
		EventActivity events = enter(main(), R.id.art);
		ListView list = list(events, R.id.msg_list);
		waitFor(() -> rows(list) == 3);
		layout(events);
		row(list, 0).performClick();
		EventDetailsActivity details = next(events);
		click(details, R.id.ll_event_details);
		IntroduceWebViewActivity page = next(details);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(AppConfig.serverUrl + "page/1.html", url);
		// The page is fetched directly to confirm that the server serves the action.win hook link.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<a href=\"action.win\">"));
		assertTrue(texts(page.getWindow().getDecorView()).contains("春季写生大赛"));
		// Progress of 100 must hide the progress bar.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());

		WebViewClient client = shadowOf(web).getWebViewClient();
		String base = AppConfig.serverUrl + "page/";
		// the page is handed the activity, the user and the session; a page of another site is not
		client.onPageFinished(web, "http://other.example/page.html");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, url);
		// The finished page receives a setParameter call that starts with activity id 1 and
		// carries the session token.
		String params = shadowOf(web).getLastLoadedUrl();
		assertTrue(params, params.startsWith("javascript: setParameter('1'") && params.contains(AppConfig.userSession.getToken()));
		// Hook links are addresses under the page's base that end in action and a name, with
		// arguments after each #.
		client.shouldOverrideUrlLoading(web, base + "action.win");
		Intent winners = shadowOf(page).getNextStartedActivity();
		assertEquals(WinnersActivity.class.getName(), winners.getComponent().getClassName());
		assertEquals("1", winners.getStringExtra("activity_id"));
		// action.person#3 opens the centre page of user 3.
		client.shouldOverrideUrlLoading(web, base + "action.person#3");
		assertEquals(3, shadowOf(page).getNextStartedActivity().getIntExtra("user_id", 0));

		// action.photo#1#0#1 starts a photo upload to activity 1, and the stored work then has
		// activity type 1.
		client.shouldOverrideUrlLoading(web, base + "action.photo#1#0#1");
		pickPhoto(page);
		waitFor(() -> "上传作品成功···".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store().activity("1").works.size());
		assertEquals(1, server.store().activity("1").works.get(0).activityType);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the upload, the page is told to refresh itself.
		assertEquals("javascript: setRefresh()", shadowOf(web).getLastLoadedUrl());

		// A load error flips to the error view, child 1; reload flips back and loads the same
		// address again.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "x", url);
		ViewFlipper flipper = (ViewFlipper) page.findViewById(R.id.vf_web);
		assertEquals(1, flipper.getDisplayedChild());
		click(page, R.id.reload);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(web, base + "action.return");
		assertTrue(page.isFinishing());
	}

	@Test
	public void uploadToAnActivityTheServerLacksShowsItsMessage() {
		loginAs("13800000001");
		// The page is started directly with an activity id the server does not know.
		Intent intent = new Intent().putExtra("url", AppConfig.serverUrl + "page/99.html").putExtra("activity_id", "99");
		IntroduceWebViewActivity page = Robolectric.buildActivity(IntroduceWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.serverUrl + "page/action.photo#99#0#2");
		pickPhoto(page);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The server's message is shown as a toast, and the progress dialog must close.
		waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void aboutShowsTheAssetPageUnderItsTitle() throws Exception {
		ShowWebActivity about = enter(main(), R.id.about);
		assertTrue(texts(about.getWindow().getDecorView()).contains("关于艺友"));
		String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/html/about_yiyou.html", url);
		// The about page is a bundled asset; opening it proves the file exists.
		about.getAssets().open("html/about_yiyou.html").close();
	}
}
