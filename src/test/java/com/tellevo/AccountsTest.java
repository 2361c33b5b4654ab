/*
 * Robolectric tests for registration, password reset, platform login and profile editing. Each
 * test drives the real screens against the local test server from AppTestBase and then checks the
 * server's Store. The helpers follow the app's screen chain: welcome gets past the splash screen,
 * askCode fills in the first registration step, and waitStarted blocks until a screen has asked to
 * open the next one, which next then builds. Assertions read both what the screens show and what
 * the server recorded, so each step is checked on both sides.
 */
package com.tellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellevo.parser.AvatarUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Issue 4: register, forgot password, platform login, edit own profile. */
public class AccountsTest extends AppTestBase {

	/**
	 * This consumes the next started intent, so a second call sees the one after it; it returns
	 * null when nothing was started.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * peek, unlike started, leaves the intent queued so that next can still build the screen from
	 * it.
	 */
	private static void waitStarted(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The welcome screen, as a new user reaches it past the splash screen. */
	private static LoginOrRegsiter welcome() {
		StartupActivity splash = start(StartupActivity.class);
		// The splash screen moves on only after a delay, so three seconds of idle time are run
		// before the welcome screen is taken.
		idleFor(3000);
		return next(splash);
	}

	/** On the RegStep1 screen that from started: fills the mobile, ticks the agreement, asks for the code. */
	private static RegStep1Activity askCode(Activity from, String mobile) {
		RegStep1Activity step1 = next(from);
		type(step1, R.id.reg_mobile, mobile);
		// The agreement box is ticked before asking for the code, since the screen refuses the
		// request while it is unticked (see emptyOrRegisteredMobileIsRefused).
		click(step1, R.id.agre_check);
		click(step1, R.id.next_btn);
		return step1;
	}

	@Test
	public void registerANewMobile() {
		LoginOrRegsiter welcome = welcome();
		click(welcome, R.id.btn_regsiter);
		RegStep1Activity step1 = askCode(welcome, "13900000009");
		waitStarted(step1);
		RegStep2Activity step2 = next(step1);
		String first = server.store().codeFor("13900000009");
		assertNotNull(first);

		// This types whichever of two fixed codes differs from the real one, so the entry is
		// always wrong, even when the server issued 000000.
		type(step2, R.id.reg_code, "000000".equals(first) ? "111111" : "000000");
		click(step2, R.id.next_btn);
		AlertDialog error = alert();
		assertEquals("验证码错误", shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissing the error dialog sends a fresh code, which is why the code is read from the
		// store again below.
		waitFor(() -> "验证码已重新发送".equals(ShadowToast.getTextOfLatestToast()));

		type(step2, R.id.reg_code, server.store().codeFor("13900000009"));
		click(step2, R.id.next_btn);
		waitStarted(step2);
		RegStep4Activity step4 = next(step2);
		type(step4, R.id.reg_nickname, "新同学");
		ImageView head = (ImageView) step4.findViewById(R.id.img_user_head);
		// Choosing female must swap the default head picture, so the drawable objects are compared
		// by identity.
		Drawable man = head.getDrawable();
		click(step4, R.id.sex_female);
		assertNotSame(man, head.getDrawable());
		((Spinner) step4.findViewById(R.id.spinner_profession)).setSelection(2);
		// This lets the spinner's selection callback run before the form is sent.
		idleFor(100);
		click(step4, R.id.next_btn);
		waitStarted(step4);

		Store.User u = server.store().userByMobile("13900000009");
		assertEquals("新同学", u.name);
		assertEquals("F", u.sex);
		assertEquals("300000", u.type);
		assertTrue(server.store().loggedIn(u.id));
		RegSuccessActivity done = next(step4);
		assertEquals("13900000009", text(done, R.id.mobile));
		// The success screen shows the password the server stored for the new user.
		assertEquals(u.pass, text(done, R.id.password));
		click(done, R.id.enter_main);
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		click(done, R.id.enter_space);
		assertEquals(UserCenterSelfActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		click(done, R.id.upload_work_btn);
		assertEquals("从手机相册选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
	}

	@Test
	public void emptyOrRegisteredMobileIsRefused() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.next_btn);
		// With an empty mobile number the screen stops at a toast.
		RegStep1Activity step1 = askCode(login, "");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.reg_mobile, "13800000001");
		click(step1, R.id.next_btn);
		assertEquals("该手机号已注册", shadowOf(alert()).getMessage().toString());
		type(step1, R.id.reg_mobile, "13900000008");
		// This second click unticks the box that askCode ticked, so this attempt is stopped by the
		// agreement check.
		click(step1, R.id.agre_check);
		click(step1, R.id.next_btn);
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		idleFor(100);
		// Neither refused attempt for the new number may have produced a code on the server or
		// opened another screen.
		assertNull(server.store().codeFor("13900000008"));
		assertNull(started(step1));
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget_pass);
		RegStep1Activity step1 = askCode(login, "13800000002");
		waitStarted(step1);
		RegStep2Activity step2 = next(step1);
		type(step2, R.id.reg_code, server.store().codeFor("13800000002"));
		click(step2, R.id.next_btn);
		waitStarted(step2);
		ForgetPassActivity forget = next(step2);
		// Reached through the forgot-password path, this screen shows a finish button, and its
		// mobile field takes the new password.
		assertEquals("完成", text(forget, R.id.next_btn));
		type(forget, R.id.reg_mobile, "abc987");
		click(forget, R.id.next_btn);
		waitStarted(forget);
		assertEquals("abc987", server.store().userByMobile("13800000002").pass);

		LoginActivity again = next(forget);
		type(again, R.id.login_mobile, "13800000002");
		// The password in use before the reset must now be refused.
		type(again, R.id.login_pass, "123456");
		click(again, R.id.login_btn);
		assertEquals("密码错误", shadowOf(alert()).getMessage().toString());
		type(again, R.id.login_pass, "abc987");
		click(again, R.id.login_btn);
		waitStarted(again);
		assertEquals(MainActivity.class.getName(), started(again));
	}

	@Test
	public void platformLoginOpensMainOrRegistersTheUid() {
		LoginOrRegsiter welcome = welcome();
		click(welcome, R.id.login);
		waitStarted(welcome);
		// The welcome screen's login button must end on the main screen, logged in as user 2.
		assertEquals(MainActivity.class.getName(), started(welcome));
		assertEquals(2, AppConfig.loginState.user.id);
		// With the session cleared in memory, a fresh start must still go straight to the main
		// screen.
		AppConfig.userSession = null;
		StartupActivity splash = start(StartupActivity.class);
		idleFor(3000);
		assertEquals(MainActivity.class.getName(), started(splash));

		welcome = start(LoginOrRegsiter.class);
		// A weixin uid the server has not seen leads to the profile step of registration instead
		// of the main screen.
		click(welcome, R.id.weixin);
		waitStarted(welcome);
		RegStep4Activity step4 = next(welcome);
		type(step4, R.id.reg_nickname, "微信用户");
		click(step4, R.id.next_btn);
		waitStarted(step4);
		assertEquals(MainActivity.class.getName(), started(step4));
		Store.User u = server.store().user(AppConfig.loginState.user.id);
		// The new account is bound to the uid that the local platform login returns for weixin.
		assertEquals("weixin-local", u.uid);
		assertEquals("微信用户", u.name);
		assertTrue(server.store().loggedIn(u.id));
	}

	/** Taps the row showing the text in a list of the given picker. */
	private static void tapRow(Activity a, int listId, String row) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			if (row.equals(list.getItemAtPosition(i))) {
				// performItemClick with a null view runs the list's item listener for that
				// position.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(row + " not listed");
	}

	/** Hands the result of a finished picker back to the screen that opened it. */
	private static void giveBack(Activity from, Activity picker) {
		// The picker must already have finished itself; its result code and intent are then
		// delivered to from as if the system had returned them.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void editOwnProfile() {
		LoginActivity login = loginAs("13800000001");
		// MainActivity is built from the intent that the login screen started, so it gets the same
		// extras a real launch would.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		click(home.get(), R.id.ll_personage);
		// This gives the personal tab time to load the profile before the edit button is used.
		idleFor(1000);
		click(home.get(), R.id.edit_btn);
		UserEditInfoActivity edit = next(home.get());
		assertEquals("小明", text(edit, R.id.nickname));
		// An ordinary user's edit screen hides the studio section;
		// studioEditsItsIntroductionAndEnvironment checks the opposite case.
		assertEquals(View.GONE, edit.findViewById(R.id.studio_item).getVisibility());
		type(edit, R.id.nickname, "明明");

		click(edit, R.id.sex_rl);
		// Item 1 of the sex dialog is female, shown as 女 and stored as F.
		shadowOf(alert()).clickOnItem(1);
		assertEquals("女", text(edit, R.id.sex_type));

		click(edit, R.id.choose_city);
		SelectCityActivity city = next(edit);
		tapRow(city, R.id.sele_city, "河北省");
		assertEquals("河北省", text(city, R.id.top_title_bar_title));
		tapRow(city, R.id.city, "保定市");
		giveBack(edit, city);
		assertEquals("保定市", text(edit, R.id.user_location));

		click(edit, R.id.profession_ll);
		UserTypeActivity types = next(edit);
		tapRow(types, R.id.user_type, "爱好者");
		giveBack(edit, types);
		assertEquals("爱好者", text(edit, R.id.user_type));

		type(edit, R.id.sign, "天天画画");
		// The saved avatar file is deleted first, so that its reappearance proves the save wrote
		// it again.
		File avatar = new File(AvatarUtils.getAvatarDir() + "avatar.dat");
		avatar.delete();
		click(edit, R.id.save_btn);
		waitFor(edit::isFinishing);
		Store.User u = server.store().user(1);
		assertEquals("明明", u.name);
		assertEquals("F", u.sex);
		assertEquals("保定市", u.location);
		assertEquals("600000", u.type);
		assertEquals("天天画画", u.desc);
		waitFor(avatar::exists);

		// Pausing and resuming makes the home screen show the profile again, so the edited values
		// must appear there.
		home.pause().resume();
		assertTrue(texts(home.get().getWindow().getDecorView()).containsAll(
				Arrays.asList("明明", "保定市", "爱好者", "天天画画")));
	}

	@Test
	public void studioEditsItsIntroductionAndEnvironment() {
		// Only the login is needed here; the intent for the main screen is taken and discarded.
		shadowOf(loginAs("13800000003")).getNextStartedActivity();
		UserEditInfoActivity edit = start(UserEditInfoActivity.class);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.studio_item).getVisibility());

		click(edit, R.id.editor_recommend);
		EditorDesc desc = next(edit);
		assertEquals(server.store().user(3).studioDesc, text(desc, R.id.editor));
		type(desc, R.id.editor, "小班教学，欢迎来访");
		click(desc, R.id.next_btn);
		giveBack(edit, desc);

		click(edit, R.id.ll_environment);
		Intent env = shadowOf(edit).getNextStartedActivity();
		// The environment screen is opened in editor mode with the studio's two entries.
		assertEquals("editor", env.getStringExtra("type"));
		assertEquals(2, env.getStringArrayExtra("data").length);

		click(edit, R.id.save_btn);
		waitFor(edit::isFinishing);
		assertEquals("小班教学，欢迎来访", server.store().user(3).studioDesc);
	}
}
