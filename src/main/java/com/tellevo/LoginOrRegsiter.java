/*
 * Welcome screen with a three-page image pager and entry points to login, registration and QQ or
 * Weixin sign-in. initViews sizes the buttons and indicator images as fractions of
 * AppConfig.screenWidth and builds one ImageView per page. A third-party login goes through
 * LoginHelper. Its reply arrives as a LOGIN_RESULT notification carrying a Boolean in info. The
 * platform field, set on click, decides which user-info key supplies the avatar. A true flag logs
 * the user straight in and opens MainActivity, while false starts RegStep4Activity with the
 * platform uid and avatar URL.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.puremvc.java.interfaces.INotification;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.tellevo.model.TaskResult;
import com.tellevo.social.LoginHelper;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;
import com.tellevo.proxy.LoginProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginOrRegsiter extends MediatorActivity implements
		View.OnClickListener {
	private ViewPager pager;
	private ImageView dotFirst;
	private ImageView dotSecond;
	private ImageView dotThird;
	private ImageView loginButton;
	private ImageView registerButton;

	/**
	 * imageIds sets how many page images are built, and imageResIds is indexed with the same
	 * counter, so both arrays must stay the same length.
	 */
	int[] imageIds = { R.id.img1, R.id.img2, R.id.img3 };

	private int[] imageResIds = new int[] { R.drawable.img_1, R.drawable.img_2,
			R.drawable.img_3 };
	List<ImageView> imageViews = new ArrayList<ImageView>();

	private Intent launchIntent;

	private LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	private LoginHelper thirdPartyLogin;
	/**
	 * Set to 0 by the QQ button and 1 by the Weixin button, defaulting to 1;
	 * startRegisterWithPlatform uses it to pick the avatar key.
	 */
	private int platform = 1;
	private ImageView qqLoginButton;
	private ImageView weixinButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_or_register);
		initViews();
	}

	private void initViews() {
		thirdPartyLogin = new LoginHelper(this);
		loginButton = ((ImageView) findViewById(R.id.btn_login));
		registerButton = ((ImageView) findViewById(R.id.btn_regsiter));
		dotFirst = ((ImageView) findViewById(R.id.view));
		dotSecond = ((ImageView) findViewById(R.id.view1));
		dotThird = ((ImageView) findViewById(R.id.view2));
		loginButton.setOnClickListener(this);
		qqLoginButton = ((ImageView) findViewById(R.id.login));
		qqLoginButton.setOnClickListener(this);
		weixinButton = ((ImageView) findViewById(R.id.weixin));
		weixinButton.setOnClickListener(this);

		// Sizes scale a 750-unit-wide design to the real screen width; multiplying before dividing
		// keeps integer precision, e.g. 1080 * 77 / 750 = 110 pixels, truncated from 110.88.
		int dotWidth = AppConfig.screenWidth * 77 / 750;
		ViewGroup.LayoutParams lp = dotFirst.getLayoutParams();
		lp.width = dotWidth;
		dotFirst.setLayoutParams(lp);
		lp = dotThird.getLayoutParams();
		lp.width = dotWidth;
		dotThird.setLayoutParams(lp);

		lp = qqLoginButton.getLayoutParams();
		// The three round buttons are square at 11/75 of the width, e.g. 1080 * 11 / 75 = 158
		// after truncation.
		lp.width = lp.height = AppConfig.screenWidth * 11 / 75;
		qqLoginButton.setLayoutParams(lp);

		lp = loginButton.getLayoutParams();
		lp.width = lp.height = AppConfig.screenWidth * 11 / 75;
		loginButton.setLayoutParams(lp);

		lp = weixinButton.getLayoutParams();
		lp.width = lp.height = AppConfig.screenWidth * 11 / 75;
		weixinButton.setLayoutParams(lp);

		lp = registerButton.getLayoutParams();
		// The register image is 15/75 by 6/75 of the width, 216 by 86 pixels on a 1080-pixel
		// screen.
		lp.width = AppConfig.screenWidth * 15 / 75;
		lp.height = AppConfig.screenWidth * 6 / 75;
		registerButton.setLayoutParams(lp);

		lp = dotSecond.getLayoutParams();
		// The middle indicator spans the full width at a height of 3/75 of it, 43 pixels for a
		// width of 1080.
		lp.width = AppConfig.screenWidth;
		lp.height = AppConfig.screenWidth * 3 / 75;
		dotSecond.setLayoutParams(lp);

		registerButton.setOnClickListener(this);

		for (int i = 0; i < imageIds.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResIds[i]);
			imageView.setLayoutParams(imageParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
		}
		pager = (ViewPager) findViewById(R.id.vp);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * Built during construction, before onCreate, so initViews can attach it directly.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapterImpl(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			launchIntent = new Intent(this, LoginActivity.class);
			startActivity(launchIntent);
			break;
		case R.id.btn_regsiter:
			launchIntent = new Intent(this, RegStep1Activity.class);
			launchIntent.putExtra("type", "reg");
			startActivity(launchIntent);
			break;
		case R.id.login:
			platform = 0;
			thirdPartyLogin.login(SHARE_MEDIA.QQ);
			break;
		case R.id.weixin:
			platform = 1;
			thirdPartyLogin.login(SHARE_MEDIA.WEIXIN);
			break;
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.getInstance().log(
				"LoginOrRegster 104 data = " + data + " resultCode = " + resultCode
						+ " requestCode = " + requestCode);
		// Every activity result is passed on unchanged to LoginHelper.
		thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
	}

	private void startRegisterWithPlatform(Map<String, Object> map) {
		Intent it = new Intent(this, RegStep4Activity.class);
		it.putExtra("type", "login");
		it.putExtra("uId", (String) map.get("uid"));
		// Platform 0 (QQ) reads the avatar URL from profile_image_url; any other value reads
		// headimgurl.
		if (platform == 0) {
			it.putExtra("img_url", (String) map.get("profile_image_url"));
		} else {
			it.putExtra("img_url", (String) map.get("headimgurl"));
		}
		startActivity(it);
		// finish() drops the welcome screen, so going back from registration does not return here.
		finish();
	}

	public void handleNotification(INotification event) {
		super.handleNotification(event);
		TaskResult result = (TaskResult) event.getBody();
		String type = event.getName();
		// Only a LOGIN_RESULT whose payload is this activity is handled; results addressed to
		// other screens are ignored.
		if (!result.payload.equals(this) || !type.equals(LoginProxy.LOGIN_RESULT)) {
			return;
		}
		// info is cast to Boolean; true takes the direct login path, storing the platform uid as
		// the session mobile with an empty password.
		boolean found = (Boolean) result.info;
		Map<String, Object> userInfo = thirdPartyLogin.getUserInfo();
		if (found) {
			Prefs.getInstance(this).putInt("user_id", AppConfig.loginState.user.id);
			AppConfig.userSession.setMobile((String) userInfo.get("uid"));
			AppConfig.userSession.setPassword("");
			AvatarUtils.ensureAvatarDir();
			AvatarUtils.initPush(getApplicationContext());
			startActivity(new Intent(this, MainActivity.class));
			AppConfig.save();
			finish();
		} else {
			startRegisterWithPlatform(userInfo);
		}
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { LoginProxy.LOGIN_RESULT };
	}

	public void showProgress(String text) {
		super.showProgress(text);
	}

	public void hideProgress() {
		super.hideProgress();
	}
}
