/*
 * Splash screen shown at launch. onCreate sets the first-launch flag, may start push setup, starts
 * BasedataService, clears the disk image cache and shows the version name. After 3 seconds it runs
 * StartupNavigator. requiresLogin returns false so the screen opens without a session. It also has
 * helpers to ask the launcher to add a shortcut and to look one up in the launcher's favorites.
 */
package com.tellevo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.Prefs;
import com.tellevo.service.BasedataService;

public class StartupActivity extends MediatorActivity {
    public static final String TAG = "StartupActivity";
    Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class's onCreate
        // runs.
        AppConfig.firstLaunch = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        prefs = Prefs.getInstance(this);
        // Push setup runs only when the in-memory session is not logged in, loginState still has a
        // session and a non-zero user_id is stored.
        if (!AppConfig.userSession.isLoggedIn() && AppConfig.loginState.hasSession() && prefs.getInt("user_id") != 0) {
            AvatarUtils.initPush(getApplicationContext());
        }
        startService(new Intent(StartupActivity.this, BasedataService.class));
        // Runs on every start, so cached images must be fetched again after launch.
        AppConfig.imageCache.diskCache.clear();
        // 版本号显示
        TextView versionTextView = (TextView) findViewById(R.id.version_info_txt);
        versionTextView.setText("版本号: V" + AppConfig.versionName);
        Handler delayHandler = new Handler();
        // The Handler is created on the main thread, so StartupNavigator runs on the UI thread
        // after the 3000 ms delay.
        delayHandler.postDelayed(new StartupNavigator(this), 3000);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Broadcasts the launcher's install-shortcut action with the app name and icon, and a launch
     * intent that targets this activity's class. "duplicate" false asks the launcher not to add a
     * second copy.
     */
    public void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 添加的快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        // 添加的快捷方式的action
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(StartupActivity.this, this.getClass().getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 设置图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(StartupActivity.this,
                R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        sendBroadcast(shortcut);
    }

    /**
     * Queries the launcher favorites provider for a row titled with the trimmed app name. A null
     * cursor (no such provider) or an empty result gives false.
     */
    private boolean hasShortcut() {
        boolean result = false;
        final ContentResolver cr = getContentResolver();
        final String AUTHORITY = "com.android.launcher.settings";
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        // 获取当前应用名称
        String title = getResources().getString(R.string.app_name);
        Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
                new String[] { title.trim() }, null);
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
