/*
 * Process-wide static state that every screen reads and writes directly. init(Context) fills the
 * display metrics, app version, persistent cookie store, data and cache directories, image cache,
 * saved session and user account. None of these fields is set until init runs, so it has to be
 * called before any screen touches AppConfig. save() writes the session and account back so that a
 * later init can restore them.
 */
package com.tellevo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.loopj.android.http.PersistentCookieStore;
import com.tellevo.cache.ImageCacheManager;
import com.tellevo.proxy.NetTextProxy;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 全局配置和会话状态
 */
public class AppConfig {

	/**
	 * 调试开关
	 * DEBUG is a compile-time constant, so checks against it are fixed at build time.
	 */
	public static final boolean DEBUG = true;

	/** 服务器地址，以 "/" 结尾；系统属性 tellevo.server 可以改它 */
	public static String serverUrl = System.getProperty("tellevo.server", "http://127.0.0.1:8080/");

	public static Context APP_CONTEXT;
	public static String versionName;
	/** 所有请求共用的 cookie，登录会话靠它保持 */
	public static CookieStore COOKIE_STORE;
	public static File apkDir;
	/** 应用数据目录，以 "/" 结尾；每个用户的文件在它下面的 用户id/ 里 */
	public static String currentUser;

	public static int screenWidth;
	public static float density;
	public static int emojiSize;
	public static double myLatitude;
	public static double myLongitude;
	public static boolean firstLaunch;

	public static JSONArray userTypes;
	public static JSONArray bookTypes;
	public static int unreadCount;
	public static Bitmap uploadBitmap;

	public static Map<String, MediatorActivity> activities = new HashMap<String, MediatorActivity>();
	public static MediatorActivity currentActivity;
	public static NetTextProxy netTextProxy;

	public static UserSession userSession;
	public static UserAccount loginState;
	public static ImageCacheManager imageCache;
	/** 需要重新下载的图片（缓存键） */
	public static Set<String> staleImages = new HashSet<String>();
	/** 头像文件名 -> 头像上传时间 */
	public static Map<String, String> avatarQueue = new HashMap<String, String>();

	/**
	 * Storing the application context rather than the caller's means this static field never
	 * refers to an activity.
	 */
	public static void init(Context context) {
		APP_CONTEXT = context.getApplicationContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		density = metrics.density;
		// Emoji are 24 density-independent pixels: density 2.0 gives 48 px and density 1.5 gives
		// 36 px.
		emojiSize = (int) (24 * density);
		try {
			versionName = APP_CONTEXT.getPackageManager().getPackageInfo(APP_CONTEXT.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package leaves versionName as an empty string rather than null.
			versionName = "";
		}
		COOKIE_STORE = new PersistentCookieStore(APP_CONTEXT);
		currentUser = APP_CONTEXT.getFilesDir().getAbsolutePath() + "/";
		// getExternalCacheDir returns null when external storage is unavailable, so apkDir can be
		// null.
		apkDir = APP_CONTEXT.getExternalCacheDir();
		imageCache = new ImageCacheManager(new File(APP_CONTEXT.getCacheDir(), "images"));
		userSession = UserSession.load(APP_CONTEXT);
		// loginState starts as an empty account and is then filled from storage by load().
		loginState = new UserAccount();
		loginState.load();
	}

	/** 保存会话和用户资料，下次启动时恢复 */
	public static void save() {
		userSession.save(APP_CONTEXT);
		loginState.save();
	}
}
