/*
 * Routes links in the introduction web page. Action URLs finish the activity or open the winners
 * list, a user centre or the photo picker; other links load in the same WebView. After the
 * activity's own page loads, its parameters and session token are passed into the page's
 * JavaScript, and load or certificate errors switch the activity to its error view.
 */
package com.tellevo;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellevo.parser.DialogUtils;
import com.tellevo.parser.Logger;

class IntroWebViewClient extends WebViewClient {
    final IntroduceWebViewActivity activity;
     IntroWebViewClient(IntroduceWebViewActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("888", "87 url = " + url);
        // The checks run in this order with substring matching, so a URL holding several markers
        // takes the first one listed.
        if (url.contains("action.return")) {
            activity.finish();
            return true;
        } else if (url.contains("action.win")) {
            Intent intent = new Intent(activity, WinnersActivity.class);
            intent.putExtra("activity_id", activity.activityId);
            activity.startActivity(intent);
            return true;
        } else if (url.contains("action.person")) {
            String theID = null;
            // Expects exactly one "#" followed by a numeric user id; Integer.valueOf throws on any
            // other text. A URL that does not split into exactly two parts falls through and is
            // loaded in the WebView.
            String[] split = url.split("#");
            if (split != null && split.length == 2) {
                theID = split[1];
                int user_id = Integer.valueOf(theID);
                Intent userIntent = null;
                if (user_id == AppConfig.loginState.user.id) {
                    userIntent = new Intent(activity, UserCenterSelfActivity.class);
                } else {
                    userIntent = new Intent(activity, UserCenterOtherActivity.class);
                    userIntent.putExtra("user_id", user_id);
                    userIntent.putExtra("user_name", "");
                }
                activity.startActivity(userIntent);
                return true;
            }
        } else if (url.contains("action.photo")) {
            int state = 0;
            String[] split = url.split("#");
            // The state is the fourth "#"-separated part. State 0, or fewer parts, shows nothing,
            // yet the URL is always consumed. The stored state later becomes activity_type in
            // UploadHandler.
            if (split != null && split.length > 3) {
                state = Integer.valueOf(split[3]);
                if (state != 0) {
                    activity.state = state;
                    DialogUtils.showPhotoPicker(activity);
                }
            }
            return true;
        }else if (url.contains("http://wap.site.example/")) {
            // While going back, returning false lets the WebView handle the navigation itself
            // instead of loading the URL again.
            if (activity.goingBack) return false;
        }
        // Every other URL clears goingBack and is loaded explicitly.
        activity.goingBack = false;
        activity.webView.loadUrl(url);
        return true;
    }


    /**
     * No credentials are supplied for HTTP auth requests.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.getInstance().info(" introduceWebView ur = " + activity.activityId + "  == " + activity.viewCounts);
        // only the activity's own page (its host) is handed the user id and session token
        if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(activity.url).getHost())) return;
        // Calls the page's setParameter with five quoted strings: activity id, view count, user
        // id, an empty string and the session token. For example, activity 12 with 30 views and
        // user 7 gives setParameter('12','30','7','','<token>').
        activity.webView.loadUrl("javascript: setParameter(" + "'" + activity.activityId + "'" + "," +
                "'" + activity.viewCounts + "'" + "," + "'" + AppConfig.loginState.user.id + "'"
                + "," + "''" + "," + "'" + AppConfig.userSession.getToken() + "')");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // pages with an invalid certificate are not loaded; the error view is shown instead
        handler.cancel();
        Log.i("888", " 161 error = " + error.toString());
        activity.viewFlipper.setDisplayedChild(1);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // Any load error shows the same flipper child as a certificate error.
        activity.viewFlipper.setDisplayedChild(1);
    }
}
