/*
 * Drives the app's people screens against the test server: other users' centres, the own centre,
 * the following and fans lists, the user-list channels and activity winners. The static helpers
 * seed data by posting forms straight to the server (call, newUser, token). They also open
 * activities with extras, lay out pull-to-refresh lists so their rows exist, and fire the
 * next-page pull through the library's private fields. Each test then waits for replies with
 * waitFor and checks both the screen and the server's store. AppConfig.serverUrl is shared state:
 * call reads it on every request, and the failure test points it at a 503 server and restores it
 * before the retry.
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Other users' and the own centre, follows, fans, user lists and winners. */
public class PeopleTest extends AppTestBase {

	/** A form POST to the server as another client makes it (to seed data); returns "i". */
	static String call(String route, String form) throws Exception {
		// The target is read from AppConfig.serverUrl at call time, so seeding follows whichever
		// server the app currently points at.
		HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.serverUrl + route).openConnection();
		// setDoOutput makes HttpURLConnection send the form as a POST body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Reading the input stream completes the request; HttpURLConnection throws here for an
		// error status, so a failed seed stops the test before the assertion.
		JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// Every reply must carry "s" equal to "true"; the whole reply is the failure message, so a
		// refused seed shows what the server answered.
		assertEquals(reply.toString(), "true", reply.getString("s"));
		// "i" comes back as a string; callers that need its fields parse it as JSON, as newUser
		// and token do.
		return reply.getString("i");
	}

	/** Registers a user "u<n>" of the type (mobile 139000000nn); returns its session token and id. */
	String[] newUser(int n, String type) throws Exception {
		// %02d pads n to two digits, so n = 7 gives 13900000007 and n = 11 gives 13900000011; n
		// above 99 would make the number one digit longer.
		String mobile = String.format("139000000%02d", n);
		// A code is requested first; registration then reads that code back from the server's
		// store instead of receiving it.
		call("user/send_code", "mobile=" + mobile + "&type=0");
		JSONObject u = new JSONObject(call("user/register", "mobile=" + mobile + "&pass=123456&user_name=u" + n
				+ "&sex=M&user_type=" + type + "&code=" + server.store().codeFor(mobile)));
		// Index 0 holds the session token and index 1 the user id, both as strings.
		return new String[] { u.getString("token"), u.getString("user_id") };
	}

	/**
	 * Logs a seeded user in with the shared password 123456 and takes the token from the JSON in
	 * the reply's "i".
	 */
	static String token(String mobile) throws Exception {
		return new JSONObject(call("user/login", "mobile=" + mobile + "&pass=123456")).getString("token");
	}

	/** A server that answers every request with 503 (the app's server out of service). */
	static HttpServer down() throws Exception {
		// Port 0 lets the system choose a free port, which the caller reads back through
		// getAddress().
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", x -> {
			// A length of -1 sends no body, so the app gets only the 503 status.
			x.sendResponseHeaders(503, -1);
			x.close();
		});
		down.start();
		return down;
	}

	/** Lets replies that are on their way arrive (a short real wait). */
	static void settle() {
		// The deadline is fixed once, and waitFor keeps checking until 400 ms of wall time have
		// passed.
		long end = System.currentTimeMillis() + 400;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * extras alternate key and value, so even indexes are keys. An Integer value is stored as an
	 * int extra and any other value is cast to String. An odd count or another value type throws.
	 */
	static <T extends Activity> T open(Class<T> type, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Integer) {
				i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			} else {
				i.putExtra((String) extras[k], (String) extras[k + 1]);
			}
		}
		// setup() creates, starts, resumes and shows the activity, so its first loads have already
		// begun when it is returned.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list inside a pull-to-refresh view, laid out so that its rows exist. */
	static ListView rows(Activity a, int id) {
		// Measuring at 480 by 4000 pixels creates enough child rows for getChildAt to reach the
		// first data rows; an unlaid list has no children.
		ListView l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		return l;
	}

	/** Rows of data shown (without the pull header and footer). */
	static int count(Activity a, int id) {
		ListView l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// -1 marks a list whose adapter is not set yet; an adapter count of 12 gives 10.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - 2;
	}

	/** Pulls the list from its end (the next page), as the user's gesture does. */
	@SuppressWarnings("unchecked")
	static void pullUp(Activity a, int id) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(id);
		// mCurrentMode is set to PULL_FROM_END before the listener is called, so it sees an end
		// pull just as after the gesture.
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(v, PullToRefreshBase.Mode.PULL_FROM_END);
		Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		l.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) l.get(v)).onRefresh(v);
	}

	static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls see
		// consecutive starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		return i;
	}

	static void assertOpens(Intent i, Class<?> type, int userId) {
		assertEquals(type.getName(), i.getComponent().getClassName());
		// -1 is the default for a missing "user_id", so an absent extra can't pass as a real id.
		assertEquals(userId, i.getIntExtra("user_id", -1));
	}

	@Test
	public void otherCentreShowsProfileFollowsUnfollowsAndOpensWorksAndChat() {
		loginAs("13800000001");
		UserCenterOtherActivity c = open(UserCenterOtherActivity.class, "user_id", 3, "user_name", "青木画室");
		assertEquals("青木画室", text(c, R.id.top_title_bar_title));
		waitFor(() -> text(c, R.id.user_name).length() > 0);
		assertTrue(texts(c.getWindow().getDecorView()).contains("专注美术高考十年"));
		assertEquals("0", text(c, R.id.space_fans));
		assertEquals("关注", text(c, R.id.attention));

		// Each click toggles the follow: the label and the fans count change together, and the
		// store shows user 1 following user 3 only between the two clicks.
		click(c, R.id.attention_rl);
		waitFor(() -> text(c, R.id.attention).equals("取消关注"));
		assertEquals("1", text(c, R.id.space_fans));
		assertTrue(server.store().follows(1, 3));
		click(c, R.id.attention_rl);
		waitFor(() -> text(c, R.id.attention).equals("关注"));
		assertEquals("0", text(c, R.id.space_fans));
		assertFalse(server.store().follows(1, 3));

		click(c, R.id.personal_works_rl);
		Intent works = started(c);
		assertOpens(works, WorkListActivity.class, 3);
		// The works list must open for user 3's own works, not the collected ones; the default of
		// true makes a missing extra fail.
		assertFalse(works.getBooleanExtra("collect", true));
		click(c, R.id.message_rl);
		ChatActivity chat = next(c);
		// The chat screen takes the centre's user name as its title.
		assertEquals("青木画室", text(chat, R.id.top_title_bar_title));
	}

	@Test
	public void aFollowInTheFirstOfTwoStackedCentresUpdatesIt() {
		loginAs("13800000001");
		UserCenterOtherActivity first = open(UserCenterOtherActivity.class, "user_id", 3, "user_name", "青木画室");
		waitFor(() -> text(first, R.id.user_name).length() > 0);
		// A second centre for the same user is built and then fully destroyed; the first centre
		// must still update its own views after a follow.
		Robolectric.buildActivity(UserCenterOtherActivity.class, first.getIntent()).setup().pause().stop().destroy();
		click(first, R.id.attention_rl);
		waitFor(() -> text(first, R.id.attention).equals("取消关注"));
		assertEquals("1", text(first, R.id.space_fans));
	}

	@Test
	public void ownCentreShowsTheOwnSpaceAndOpensItsLists() throws Exception {
		// One fan (the user logged in with 13800000002 follows user 1) and one message (sent by
		// the user logged in with 13800000003) are seeded before logging in, so the own space
		// shows 1 and 1.
		call("user/attention", "to_user_id=1&token=" + token("13800000002"));
		call("user/send_user_msg", "to_user_id=1&content=hi&token=" + token("13800000003"));
		loginAs("13800000001");
		UserCenterSelfActivity s = start(UserCenterSelfActivity.class);
		// Waiting on the fans count ensures the server's record has arrived before the other
		// fields are read.
		waitFor(() -> text(s, R.id.space_fans).equals("1"));
		assertEquals("小明", text(s, R.id.top_title_bar_title));
		assertEquals("1", text(s, R.id.space_msg));
		assertEquals("2", text(s, R.id.space_work));
		assertTrue(texts(s.getWindow().getDecorView()).contains("每天一张速写"));

		click(s, R.id.ll_space_msg);
		assertEquals(MsgUsersListActivity.class.getName(), started(s).getComponent().getClassName());
		click(s, R.id.ll_space_fans);
		// The fans list opens with user_type "2" and the following list with "1"; the next test
		// opens the list screen with those same values.
		assertEquals("2", started(s).getStringExtra("user_type"));
		click(s, R.id.ll_space_attention);
		assertEquals("1", started(s).getStringExtra("user_type"));
	}

	@Test
	public void followingAndFansPageCancelAndOpenACentreWithoutRepeatingThePage() throws Exception {
		String me = token("13800000001");
		// Eleven new users each follow user 1 and are followed by it, so both lists hold 11
		// people: a first page of 10 and one more on the next page.
		for (int n = 1; n <= 11; n++) {
			String[] u = newUser(n, "300000");
			call("user/attention", "to_user_id=" + u[1] + "&token=" + me);
			call("user/attention", "to_user_id=1&token=" + u[0]);
		}
		loginAs("13800000001");
		ActivityController<FansandAttentionActivity> ctl = Robolectric.buildActivity(FansandAttentionActivity.class,
				new Intent().putExtra("user_type", "1")).setup();
		FansandAttentionActivity att = ctl.get();
		assertEquals("关注", text(att, R.id.top_title_bar_title));
		waitFor(() -> count(att, R.id.fans_list) == 10);
		pullUp(att, R.id.fans_list);
		waitFor(() -> count(att, R.id.fans_list) == 11);

		// Child 1 is the first data row after the pull header; its name u11 shows that the newest
		// follow is listed first.
		rows(att, R.id.fans_list).getChildAt(1).findViewById(R.id.ll_user).performClick();
		Intent centre = started(att);
		assertEquals(UserCenterOtherActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals("u11", centre.getStringExtra("user_name"));
		// Leaving and coming back through restart must neither reload nor append the page: after
		// settling, the count is still 11.
		ctl.pause().stop().restart().start().resume();
		settle();
		assertEquals(11, count(att, R.id.fans_list));

		View cancel = rows(att, R.id.fans_list).getChildAt(1).findViewById(R.id.txt_cancel);
		assertEquals("取消关注", ((TextView) cancel).getText().toString());
		// Cancelling removes only user 1's follow of u11: the row leaves the list, while u11 still
		// follows user 1.
		cancel.performClick();
		waitFor(() -> count(att, R.id.fans_list) == 10);
		// u11's id is read from the centre intent that was started earlier.
		int u11 = centre.getIntExtra("user_id", 0);
		assertFalse(server.store().follows(1, u11));
		assertTrue(server.store().follows(u11, 1));

		FansandAttentionActivity fans = open(FansandAttentionActivity.class, "user_type", "2");
		assertEquals("粉丝", text(fans, R.id.top_title_bar_title));
		waitFor(() -> count(fans, R.id.fans_list) == 10);
		// In the fans list the cancel view in each row is empty.
		assertEquals("", text(rows(fans, R.id.fans_list).getChildAt(1).findViewById(R.id.txt_cancel)));
	}

	static String text(View v) {
		// Overload for a view that is already found, such as a cancel view inside a row.
		return ((TextView) v).getText().toString();
	}

	@Test
	public void userListChannelsOpenFromTheFoundListAndTheirRowsOpenACentre() throws Exception {
		MainActivity m = next(loginAs("13800000001"));
		// The location is set before any channel opens, so the nearby channel can search from it.
		AppConfig.myLongitude = 116.4;
		AppConfig.myLatitude = 39.9;
		waitFor(() -> m.findViewById(R.id.list_item2) != null);
		// 附近画友: the users with a location, not me; 找画室: the two studios
		int[] items = { R.id.list_item2, R.id.list_item4 };
		String[] names = { "附近画友", "找画室" };
		int[] expected = { 4, 2 };
		UserListActivity u = null;
		for (int t = 0; t < 2; t++) {
			m.findViewById(items[t]).performClick();
			// u is reassigned on each pass, so list holds the effectively final copy that the
			// lambda needs; u keeps the last channel for use after the loop.
			UserListActivity list = u = next(m);
			assertEquals(names[t], text(u, R.id.top_title_bar_title));
			int want = expected[t];
			waitFor(() -> count(list, R.id.user_list) == want);
		}
		assertTrue(texts(u.getWindow().getDecorView()).contains("青木画室"));
		ListView l = rows(u, R.id.user_list);
		// Position 1 is the first data row, because the pull header takes position 0.
		l.performItemClick(l.getChildAt(1), 1, 0);
		Intent i = started(u);
		assertEquals(UserCenterOtherActivity.class.getName(), i.getComponent().getClassName());
		// The centre's "user_name" extra is taken from the row item's email field.
		assertEquals(((com.tellevo.model.Work) l.getItemAtPosition(1)).email, i.getStringExtra("user_name"));
		// a channel the screen doesn't know keeps its loading state and closes as it opened
		Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("channel2_type", 5)).setup().destroy();
	}

	@Test
	public void winnersLoadPageAndOpenTheCentres() throws Exception {
		// The activity's winners list in the store is changed in place. n % 3 cycles the ids 3, 4,
		// 5, so nine rows are added; with the seeded winners, the first page fills to 10 and the
		// next pull brings 11.
		List<Map<String, Object>> winners = server.store().activity("1").winners;
		for (int n = 0; n < 9; n++) {
			// Copying into a HashMap makes each added entry mutable, whereas Map.of gives an
			// immutable map.
			winners.add(new java.util.HashMap<String, Object>(Map.of("user_id", 3 + n % 3, "prize", "优秀奖")));
		}
		loginAs("13800000001");
		IntroduceWebViewActivity page = open(IntroduceWebViewActivity.class, "activity_id", "1", "url",
				AppConfig.serverUrl + "page/1.html");
		// The page's link "action.win" is passed through the WebViewClient as if the page had
		// followed it, and this starts WinnersActivity.
		shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "action.win");
		WinnersActivity w = next(page);
		waitFor(() -> count(w, R.id.event_list) == 10);
		assertTrue(texts(w.getWindow().getDecorView()).contains("一等奖"));
		pullUp(w, R.id.event_list);
		waitFor(() -> count(w, R.id.event_list) == 11);

		ListView l = rows(w, R.id.event_list);
		l.getChildAt(1).findViewById(R.id.ll_user).performClick();
		// The first winner row belongs to the logged-in user and opens the own centre; the second
		// row opens user 2's centre.
		assertEquals(UserCenterSelfActivity.class.getName(), started(w).getComponent().getClassName());
		l.getChildAt(2).findViewById(R.id.ll_user).performClick();
		assertOpens(started(w), UserCenterOtherActivity.class, 2);
	}

	@Test
	public void aFailedNextPageIsAskedAgainAndTheListStays() throws Exception {
		String me = token("13800000001");
		// Eleven follows and nine more winners make both lists need a second page.
		for (int n = 1; n <= 11; n++) {
			call("user/attention", "to_user_id=" + newUser(n, "300000")[1] + "&token=" + me);
		}
		for (int n = 0; n < 9; n++) {
			server.store().activity("1").winners.add(Map.of("user_id", 3, "prize", "优秀奖"));
		}
		loginAs("13800000001");
		FansandAttentionActivity att = open(FansandAttentionActivity.class, "user_type", "1");
		WinnersActivity w = open(WinnersActivity.class, "activity_id", "1");
		waitFor(() -> count(att, R.id.fans_list) == 10 && count(w, R.id.event_list) == 10);
		String url = AppConfig.serverUrl;
		// With serverUrl pointing at the 503 server, both next-page pulls fail; settle lets each
		// failure arrive before the next step.
		HttpServer down = down();
		AppConfig.serverUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
		pullUp(att, R.id.fans_list);
		settle();
		pullUp(w, R.id.event_list);
		settle();
		// stop(0) closes the failing server at once, and the real URL is restored before the
		// retry.
		down.stop(0);
		AppConfig.serverUrl = url;
		// After the failed pulls, both lists must still be shown.
		assertTrue(att.findViewById(R.id.fans_list).isShown() && w.findViewById(R.id.event_list).isShown());
		pullUp(att, R.id.fans_list);
		pullUp(w, R.id.event_list);
		// The retried pulls must load the 11th row of each list.
		waitFor(() -> count(att, R.id.fans_list) == 11 && count(w, R.id.event_list) == 11);
	}
}
