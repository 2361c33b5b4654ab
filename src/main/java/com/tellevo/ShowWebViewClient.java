/*
 * Keeps all link navigation inside the activity's own WebView and handles load failures there.
 * Both SSL failures and other load errors switch the activity's viewFlipper to its second child.
 * The page-finished and HTTP-auth callbacks are overridden with empty bodies.
 */
package com.tellevo;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ShowWebViewClient extends WebViewClient {
    ShowWebViewClient(final ShowWebActivity showWebActivity) {
        this.activity = showWebActivity;
    }

    final ShowWebActivity activity;

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // The page is loaded into activity.webView rather than the view argument, so that view
        // must be the one this client is attached to.
        activity.webView.loadUrl(url); // 使用页面的WebView处理跳转
        return true; // true表示此事件在此处被处理，不需要再广播
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
            final String host, final String realm) {
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
            final SslError error) {
        // cancel() has to be called here; if neither cancel nor proceed is called, the load stays
        // pending.
        handler.cancel(); // 证书无效时不继续加载
        Log.i("888", " 161 error = " + error.toString());
        // The flipper switches only after the load has been cancelled.
        activity.viewFlipper.setDisplayedChild(1);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        // This is the older callback signature, which the platform calls for errors on the main
        // page.
        activity.viewFlipper.setDisplayedChild(1);
    }
}
