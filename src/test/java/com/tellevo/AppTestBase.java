/*
 * Gives every Robolectric test its own local server, with a fresh data directory and the seed
 * file, then points AppConfig at it and clears the session and framework statics. It also offers
 * helpers that drive screens. startServer runs before each test and stopServer after it. The
 * helpers all lean on waitFor, which pumps the main looper because replies arrive there. loginAs,
 * alert and next build on it to reach a given screen or dialog, and texts/collect flatten the
 * visible texts of a view tree so a test can assert on them as a list.
 */
package com.tellevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.puremvc.java.core.Controller;
import org.puremvc.java.core.Model;
import org.puremvc.java.core.View;
import org.puremvc.java.patterns.facade.Facade;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Server;

/** Starts the replacement server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		// nanoTime gives each test a directory of its own, so data the server stores in one test
		// is not seen by the next.
		File data = new File("target/test-data/" + System.nanoTime());
		data.mkdirs();
		// Port 0 lets the server pick any free port; the real port is read back through
		// server.port() to build the URL.
		server = Server.start(0, data, new File("stubs/server/seed.json"));
		AppConfig.serverUrl = "http://127.0.0.1:" + server.port() + "/";
		// every test starts the app as after a fresh launch: new session, new framework
		AppConfig.userSession = null;
		// Clears every static, non-final reference field of the PureMVC core classes and
		// AppManager, so instances an earlier test cached there are dropped. Primitive fields are
		// skipped because set(null, null) on them throws IllegalArgumentException. Final fields
		// are skipped because setting a static final field fails even after setAccessible.
		for (Class<?> c : new Class<?>[] { Facade.class, View.class, Controller.class, Model.class, AppManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					// Needed because these fields may be private.
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void stopServer() {
		// Frees the server and its port; LoginTest relies on a stopped port being free to start a
		// new server on it.
		server.stop();
	}

	/** Logs in through the login screen (seed password 123456) and waits until the main screen is started. */
	protected static LoginActivity loginAs(String mobile) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.login_mobile, mobile);
		type(a, R.id.login_pass, "123456");
		click(a, R.id.login_btn);
		// peek leaves the intent queued, so a caller can still take it with next(a), as
		// logoutEndsTheSessionAndOpensLogin does.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}

	/** Runs the main looper until the condition holds (replies arrive on it). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time: after 15 seconds without the condition, assertTrue
		// fails the test with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs what is queued on the main looper, then sleeps 20 ms so background threads get
			// time to post their replies.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a dialog other than a progress dialog and returns it. */
	protected static AlertDialog alert() {
		// ProgressDialog extends AlertDialog, so without the instanceof check the loading dialog
		// of a running request would be returned instead of the answer dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void idleFor(long millis) {
		// Advances the looper clock and runs tasks posted with a delay inside that window, without
		// waiting in real time; for example idleFor(3000) covers a three-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds and shows the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each start can be taken
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			// The class comes from the intent's component, and the unchecked cast trusts the
			// caller's T; a mismatch shows up as a ClassCastException where the result is
			// assigned.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// Building with the intent keeps its extras available to the new activity through
			// getIntent().
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		// setup runs the create, start and resume lifecycle before the activity is returned.
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The texts shown on the screen, in view order. */
	protected static List<String> texts(android.view.View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(android.view.View v, List<String> out) {
		// A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with its whole
		// subtree.
		if (v.getVisibility() != android.view.View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels add no "" entries; buttons and edit fields
		// count because they extend TextView.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are walked depth-first in index order, so the list follows the layout order
			// of the views.
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
