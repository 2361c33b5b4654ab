/*
 * Chooses the first screen after startup: MainActivity for a valid login with a stored user_id,
 * otherwise LoginOrRegsiter.
 */
package com.tellevo;

import android.content.Intent;

class StartupNavigator implements Runnable {
    StartupNavigator(final StartupActivity startupActivity) {
        this.activity = startupActivity;
    }

    final StartupActivity activity;

    @Override
    public void run() {
        Intent intent = null;
        // Both checks must pass; a user_id of 0 counts as no user even when the login state is
        // valid.
        if (AppConfig.loginState.isValid() && activity.prefs.getInt("user_id") != 0) {
            intent = new Intent(activity, MainActivity.class);
        } else {
            intent = new Intent(activity,
                    LoginOrRegsiter.class);
        }
        activity.startActivity(intent);
        // The startup activity finishes so Back does not return to it.
        activity.finish();
    }
}
