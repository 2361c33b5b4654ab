/*
 * Exercises WorkCommentActivity for works, work sets, exams and universities: loading, sending,
 * resend and delete after a refusal, avatar navigation and a missing target. open builds the
 * screen from type, id and name extras, and loaded treats an enabled send button as the sign that
 * loading is done. send checks that the new comment sits first in commentList with the status
 * Sending before any reply. Results are checked against server.store().commentsOf, whose keys are
 * like "work:1".
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.model.UploadStatus;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommentsTest extends AppTestBase {

	/** Opens the comments of (type, id) and waits until they are loaded. */
	private static WorkCommentActivity open(String type, String id, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkCommentActivity.class)
				.putExtra("type", type).putExtra("id", id).putExtra("name", name);
		WorkCommentActivity c = Robolectric.buildActivity(WorkCommentActivity.class, i).setup().get();
		return loaded(c);
	}

	private static WorkCommentActivity loaded(WorkCommentActivity c) {
		// The send button becomes enabled only after loading, so it serves as the loaded signal.
		waitFor(() -> c.findViewById(R.id.send_btn).isEnabled());
		return c;
	}

	private static void send(WorkCommentActivity c, String text) {
		type(c, R.id.sendmessage, text);
		click(c, R.id.send_btn);
		// The comment is at index 0 with the status Sending right after the click, before the
		// server has answered.
		assertEquals(text, c.commentList.get(0).content);
		assertEquals(UploadStatus.Sending, c.commentList.get(0).status);
	}

	private static View row(WorkCommentActivity c, int index, int id) {
		ListView list = (ListView) c.findViewById(R.id.comment_list);
		// Child 0 of the list is the header view, so comment index n is child n + 1; the wait
		// covers rows not laid out yet.
		waitFor(() -> list.getChildCount() > index + 1);
		return list.getChildAt(index + 1).findViewById(id);
	}

	@Test
	public void workCommentsFromTheList() {
		loginAs("13800000001");
		Intent works = new Intent(RuntimeEnvironment.getApplication(), WorkListActivity.class)
				.putExtra("user_id", 2).putExtra("user_name", "小红的作品").putExtra("collect", false);
		WorkListActivity list = Robolectric.buildActivity(WorkListActivity.class, works).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.work_list)).getRefreshableView();
		// Waits until the first work row with its comment button is drawn.
		waitFor(() -> rows.findViewById(R.id.comment_btn) != null);
		rows.findViewById(R.id.comment_btn).performClick();
		WorkCommentActivity c = loaded(next(list));
		String target = "work:" + c.getIntent().getStringExtra("id");
		View header = c.commentAdapter.getHeaderView();
		assertEquals("小红的作品", ((TextView) header.findViewById(R.id.work_name)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.comment_none_rl).getVisibility());

		// Neither an empty nor a whitespace-only message is sent, so the list stays empty; the
		// field is then cleared for the emote test.
		click(c, R.id.send_btn); // empty: nothing is sent
		type(c, R.id.sendmessage, "  ");
		click(c, R.id.send_btn);
		assertTrue(c.commentList.isEmpty());
		type(c, R.id.sendmessage, "");

		click(c, R.id.emotion_btn);
		assertEquals(View.VISIBLE, c.emotePanel.getVisibility());
		TableLayout table = (TableLayout) c.findViewById(R.id.other_input_tl);
		((TableRow) table.getChildAt(0)).getChildAt(2).performClick();
		assertEquals("/3]", ((TextView) c.findViewById(R.id.sendmessage)).getText().toString());
		click(c, R.id.sendmessage);
		assertEquals(View.GONE, c.emotePanel.getVisibility());

		send(c, "/3]好画");
		assertEquals("", ((TextView) c.findViewById(R.id.sendmessage)).getText().toString());
		waitFor(() -> c.commentList.get(0).status == UploadStatus.Finished);
		// substring(3) drops the three-character emote code "/3]" that was sent in front of the
		// text.
		assertEquals("好画", server.store().commentsOf(target).get(0).text.substring(3));
		assertEquals(View.VISIBLE, row(c, 0, R.id.tv_sendtime).getVisibility());

		// opened again: the list shows it, then the visible rows' avatars load
		WorkCommentActivity again = open("work", c.getIntent().getStringExtra("id"), "小红的作品");
		assertEquals(1, again.commentList.size());
		assertEquals("小明", ((TextView) row(again, 0, R.id.tv_username)).getText().toString());
		// The idle lets the visible rows start loading avatars, and the cache key of the first
		// avatar is then awaited.
		idleFor(300);
		String avatar = StringUtil.toCacheKey(again.commentList.get(0).avatar);
		waitFor(() -> AppConfig.imageCache.contains(avatar));
	}

	@Test
	public void aCommentersAvatarOpensTheirCentre() throws Exception {
		// User 2 comments on work 1 through the API, so user 1 sees someone else's avatar, which
		// opens the other user's centre with user id 2.
		PeopleTest.call("works/add_works_comment", "work_id=1&comment=hi&token=" + PeopleTest.token("13800000002"));
		loginAs("13800000001");
		WorkCommentActivity c = open("work", "1", "作品");
		row(c, 0, R.id.iv_userhead).performClick();
		Intent centre = shadowOf(c).getNextStartedActivity();
		assertEquals(UserCenterOtherActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals(2, centre.getIntExtra("user_id", 0));
		assertEquals("小红", centre.getStringExtra("user_name"));
		send(c, "我的");
		// After the idle, user 1's own comment is row 0, and its avatar opens the self centre.
		idleFor(100);
		row(c, 0, R.id.iv_userhead).performClick();
		assertEquals(UserCenterSelfActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void workSetExamAndUniversityComments() {
		loginAs("13800000001");
		// Each case gives the type, the id and the key the server stores that target's comments
		// under.
		String[][] cases = { { "workSet", "1", "book:1" }, { "examination", "2", "exam:1_2" },
				{ "university", "1", "exam:2_1" } };
		for (String[] k : cases) {
			WorkCommentActivity c = open(k[0], k[1], "名");
			send(c, "评" + k[0]);
			waitFor(() -> c.commentList.get(0).status == UploadStatus.Finished);
			assertEquals("评" + k[0], server.store().commentsOf(k[2]).get(0).text);
			WorkCommentActivity again = open(k[0], k[1], "名");
			assertEquals(1, again.commentList.size());
			assertEquals("评" + k[0], again.commentList.get(0).content);
		}
	}

	@Test
	public void refusedCommentOffersResendAndDelete() {
		loginAs("13800000001");
		// The cookies are copied before they are cleared, so they can be put back for the resend.
		List<Cookie> session = new ArrayList<Cookie>(AppConfig.COOKIE_STORE.getCookies());
		WorkCommentActivity c = open("work", "1", "作品");
		AppConfig.COOKIE_STORE.clear(); // the session is gone: the server refuses
		send(c, "一");
		waitFor(() -> c.commentList.get(0).status == UploadStatus.Failed);
		assertEquals(View.VISIBLE, row(c, 0, R.id.tv_sendstate_fail).getVisibility());

		for (Cookie cookie : session) {
			AppConfig.COOKIE_STORE.addCookie(cookie);
		}
		row(c, 0, R.id.content_rl).performClick();
		// With the session restored, item 0 resends the failed comment, and the server then holds
		// exactly one.
		shadowOf(alert()).clickOnItem(0); // resend
		waitFor(() -> c.commentList.get(0).status == UploadStatus.Finished);
		assertEquals(1, server.store().commentsOf("work:1").size());

		AppConfig.COOKIE_STORE.clear();
		send(c, "二");
		waitFor(() -> c.commentList.get(0).status == UploadStatus.Failed);
		row(c, 0, R.id.content_rl).performClick();
		// Item 1 deletes the failed comment locally, leaving only the first one.
		shadowOf(alert()).clickOnItem(1); // delete
		assertEquals(1, c.commentList.size());
		assertEquals("一", c.commentList.get(0).content);
	}

	@Test
	public void commentsOfAMissingWorkSayWhyAndClose() {
		// The seed has no work 99, so loading ends in an answer dialog, the loading block is
		// hidden, and OK closes the screen.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkCommentActivity.class)
				.putExtra("type", "work").putExtra("id", "99").putExtra("name", "作品");
		WorkCommentActivity c = Robolectric.buildActivity(WorkCommentActivity.class, i).setup().get();
		AlertDialog dialog = alert();
		assertEquals("作品不存在", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, c.commentAdapter.getHeaderView().findViewById(R.id.comment_loading_rl).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(c::isFinishing);
	}
}
