/*
 * Robolectric tests for messaging: the own-space message list with paging and long-press delete,
 * and the chat with one user, including resend and delete of failed sends. Messages are seeded by
 * posting to the stub server with a user's token through PeopleTest's helpers. The server's store
 * is then checked to see what arrived. Failures are forced by pointing AppConfig.serverUrl at the
 * server from PeopleTest.down(), and every test restores the URL before it goes on.
 */
package com.tellevo;

import static com.tellevo.PeopleTest.call;
import static com.tellevo.PeopleTest.count;
import static com.tellevo.PeopleTest.open;
import static com.tellevo.PeopleTest.pullUp;
import static com.tellevo.PeopleTest.rows;
import static com.tellevo.PeopleTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.tellevo.model.Message;
import com.tellevo.model.UploadStatus;
import com.tellevo.model.UploadTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message list of the own space and the chat with one user. */
public class MessagesTest extends AppTestBase {

	@Test
	public void messageListLoadsPagesDeletesWithConfirmAndOpensTheChat() throws Exception {
		String from = token("13800000003");
		// Twelve messages from one user fill a first page of 10 and leave 2 for the pull-up.
		for (int k = 1; k <= 12; k++) {
			call("user/send_user_msg", "to_user_id=2&content=m" + k + "&token=" + from);
		}
		MainActivity main = next(loginAs("13800000002"));
		click(main, R.id.ll_personage);
		// The idle lets the pager settle on the own-space page before its message entry is
		// clicked.
		idleFor(500);
		click(main, R.id.ll_space_msg);
		MsgUsersListActivity m = next(main);
		ViewFlipper flipper = (ViewFlipper) m.findViewById(R.id.view_user_news);
		waitFor(() -> flipper.getDisplayedChild() == 0);
		assertEquals(10, count(m, R.id.msg_list));
		assertTrue(texts(m.getWindow().getDecorView()).contains("m12"));
		pullUp(m, R.id.msg_list);
		waitFor(() -> count(m, R.id.msg_list) == 12);

		ListView l = rows(m, R.id.msg_list);
		Message gone = (Message) l.getItemAtPosition(3);
		// With the list at its top, child 3 and position 3 are the same row, so the long-pressed
		// row is the message recorded.
		assertTrue(l.getChildAt(3).performLongClick());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("青木画室", PeopleTest.text(confirm.findViewById(R.id.delete_name)));
		confirm.findViewById(R.id.delete).performClick();
		waitFor(() -> count(m, R.id.msg_list) == 11);
		assertEquals(11, server.store().messagesOf(2).size());
		// Positions 1 to 11 hold the 11 remaining messages, and none may carry the deleted
		// message's timestamp.
		for (int k = 1; k <= 11; k++) {
			assertTrue(((Message) l.getItemAtPosition(k)).timestamp != gone.timestamp);
		}
		// a refused delete says so, takes its progress away and keeps the row
		String url = AppConfig.serverUrl;
		HttpServer down = PeopleTest.down();
		AppConfig.serverUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
		assertTrue(rows(m, R.id.msg_list).getChildAt(3).performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		down.stop(0);
		AppConfig.serverUrl = url;
		// The progress dialog shown for the delete must be dismissed once the failure comes back.
		assertFalse(progress.isShowing());
		assertEquals(11, count(m, R.id.msg_list));

		rows(m, R.id.msg_list).getChildAt(1).performClick();
		Intent chat = shadowOf(m).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(3, chat.getIntExtra("user_id", 0));
		assertEquals("青木画室", chat.getStringExtra("user_name"));
	}

	@Test
	public void chatLoadsSendsShowsFailuresAndTogglesEmoji() throws Exception {
		call("user/send_user_msg", "to_user_id=1&content=hello&token=" + token("13800000002"));
		loginAs("13800000001");
		ChatActivity chat = open(ChatActivity.class, "user_id", 2, "user_name", "小红");
		// The message sent before the chat opened is the only one loaded.
		waitFor(() -> chat.messageList.size() == 1);
		assertTrue(chat.messageList.get(0).pending);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("hello"));

		type(chat, R.id.sendmessage, "你好");
		click(chat, R.id.send_btn);
		// A send is listed as Sending at once and is marked Finished only after the server accepts
		// it. The store lists the newest message first.
		assertEquals(UploadStatus.Sending, chat.messageList.get(1).status);
		waitFor(() -> chat.messageList.get(1).status == UploadStatus.Finished);
		assertEquals("你好", server.store().messagesOf(2).get(0).content);

		click(chat, R.id.emotion_btn);
		assertEquals(View.VISIBLE, chat.emotePanel.getVisibility());
		click(chat, R.id.emotion_btn);
		assertEquals(View.GONE, chat.emotePanel.getVisibility());

		String url = AppConfig.serverUrl;
		HttpServer down = PeopleTest.down();
		AppConfig.serverUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
		for (String text : new String[] { "again", "drop" }) {
			type(chat, R.id.sendmessage, text);
			click(chat, R.id.send_btn);
			UploadTask sent = chat.messageList.get(chat.messageList.size() - 1);
			waitFor(() -> sent.status == UploadStatus.Failed);
		}
		AppConfig.serverUrl = url;
		down.stop(0);
		// Index 2 is the failed "again" send. Its first choice resends it until it is Finished and
		// stored as newest; the second choice on "drop" removes it, leaving 3 entries.
		chat.onContentClick(chat.messageList.get(2));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("继续", shadowOf(choice).getItems()[0].toString());
		shadowOf(choice).clickOnItem(0);
		waitFor(() -> chat.messageList.get(2).status == UploadStatus.Finished);
		assertEquals("again", server.store().messagesOf(2).get(0).content);
		chat.onContentClick(chat.messageList.get(3));
		choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", shadowOf(choice).getItems()[1].toString());
		shadowOf(choice).clickOnItem(1);
		assertEquals(3, chat.messageList.size());
	}

	@Test
	public void sendsRightAfterOpeningAndInARowAreAllDeliveredBesideTheConversation() throws Exception {
		call("user/send_user_msg", "to_user_id=1&content=hello&token=" + token("13800000002"));
		loginAs("13800000001");
		ChatActivity chat;
		// The conversation load and both sends are all issued before any reply. The list must
		// still end with the received message first, both sends Finished, and three messages
		// stored for user 2.
		synchronized (server.store()) { // the server answers once all three requests are out
			chat = open(ChatActivity.class, "user_id", 2, "user_name", "小红");
			for (String text : new String[] { "a", "b" }) {
				type(chat, R.id.sendmessage, text);
				click(chat, R.id.send_btn);
			}
		}
		waitFor(() -> chat.messageList.size() == 3 && chat.messageList.get(0).title.equals("hello"));
		waitFor(() -> chat.messageList.get(1).status == UploadStatus.Finished
				&& chat.messageList.get(2).status == UploadStatus.Finished);
		assertEquals(3, server.store().messagesOf(2).size());
	}
}
