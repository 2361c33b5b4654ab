/*
 * Drives LoginActivity through success, a wrong password, an empty field, a dropped server with
 * retry, a refusal shown as a toast, cancelling with the back key, and logout from settings.
 * StartupActivity is used to check what a new launch chooses after the login is kept or cleared.
 * login only types and taps without waiting, so each test decides what to wait for.
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.LoginHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Prefs;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import server.Server;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	private LoginActivity login(String mobile, String pass) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.login_mobile, mobile);
		type(a, R.id.login_pass, pass);
		click(a, R.id.login_btn);
		return a;
	}

	@Test
	public void loginOpensMainAndIsKeptForTheNextStart() {
		LoginActivity a = login("13800000001", "123456");
		// The progress dialog is already shown when the click returns, before any reply.
		assertEquals("正在登录...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The logged-in user's id is kept in Prefs, and user 1's name is in the user's email
		// field.
		assertEquals(1, Prefs.getInstance(a).getInt("user_id"));
		assertEquals("小明", AppConfig.loginState.user.email);

		// Clearing the session mimics a new launch; the splash then chooses from the stored login,
		// and idleFor covers its delay.
		AppConfig.userSession = null;
		StartupActivity splash = start(StartupActivity.class);
		idleFor(3000);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		LoginActivity a = login("13800000001", "bad");
		assertEquals("密码错误", shadowOf(alert()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The server's message is shown in a dialog, no activity starts and the login state stays
		// invalid.
		assertFalse(AppConfig.loginState.isValid());
	}

	@Test
	public void emptyFieldIsRefusedWithoutRequest() {
		LoginActivity a = login("13800000001", "");
		// The toast and the absence of any dialog show that no request was started for an empty
		// password.
		assertEquals(a.getString(R.string.login_message), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void logoutEndsTheSessionAndOpensLogin() {
		MainActivity main = next(loginAs("13800000001"));
		// The settings menu opens PreferencesActivity, whose exit button ends the session on the
		// server and finishes the main screen too.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		PreferencesActivity prefs = next(main);
		click(prefs, R.id.exit_login_btn);
		waitFor(prefs::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppConfig.loginState.isValid());
		assertFalse(server.store().loggedIn(1));
		assertTrue(main.isFinishing());
		prefs.finish();
		// After the settings screen finishes, AppManager still has the logout command registered.
		assertTrue(AppManager.getInstance().hasCommand(LoginHandler.LOGOUT_ACTION));

		AppConfig.userSession = null;
		StartupActivity splash = start(StartupActivity.class);
		idleFor(3000);
		// With the login cleared, the splash opens LoginOrRegsiter instead of the main screen.
		assertEquals(LoginOrRegsiter.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedRequestOffersRetryThatSucceedsOnceTheServerIsBack() throws Exception {
		int port = server.port();
		// Connections are refused while the server is down; it is then restarted on the same port
		// with a new data directory, so the retry reaches it.
		server.stop();
		LoginActivity a = login("13800000001", "123456");
		AlertDialog dialog = alert();
		assertEquals("很抱歉，当前您的网络请求超时", shadowOf(dialog).getMessage().toString());
		server = Server.start(port, new File("target/test-data/retry-" + System.nanoTime()), new File("stubs/server/seed.json"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusalWithNotifyShowsAToast() {
		LoginActivity a = start(LoginActivity.class);
		RequestParams params = new RequestParams();
		params.put("mobile", "13899999999");
		params.put("pass", "123456");
		// Sends the login notification directly with the action Notify; for an unregistered number
		// the refusal comes as a toast, not a dialog.
		TaskResult task = TaskResult.of(a, TaskResult.ResultAction.Notify);
		task.extra = params;
		a.sendNotification(LoginHandler.LOGIN_ACTION, task, "1");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyOnTheProgressCancelsTheRequest() throws Exception {
		// This socket accepts but never answers, so the login request stays pending; accept
		// returning proves the request was sent.
		try (ServerSocket silent = new ServerSocket(0)) {
			AppConfig.serverUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			LoginActivity a = login("13800000001", "123456");
			Socket pending = silent.accept();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The back key on the progress dialog cancels the request before the socket is closed.
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			pending.close();
			silent.close();
			// After 10 seconds the progress dialog is still the latest dialog and no activity has
			// started, so the cancelled request reported nothing.
			long end = System.currentTimeMillis() + 10000;
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}
}
