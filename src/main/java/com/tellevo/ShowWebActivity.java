/*
 * Shows a web page in a WebView inside a ViewFlipper, taking the address and the title bar text
 * from the "url" and "title" intent extras. initPage sets up the views and starts the load.
 * ShowWebViewClient and the inner ProgressWebChromeClient receive the page callbacks, and the
 * latter drives the progress bar. A click on the reload area returns to flipper child 0, shows the
 * progress bar again and reloads the same address, while the back image finishes the activity.
 */
package com.tellevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;

public class ShowWebActivity extends MediatorActivity implements View.OnClickListener
{
    private static final String TAG = "ShowWebActivity";
    ViewFlipper viewFlipper;
    WebView webView;
    private String pageUrl;
    private ProgressBar progressBar;
    /**
     * Created during field initialization with a reference to this activity, before onCreate runs;
     * initPage attaches it to the WebView.
     */
    private WebViewClient webViewClient = new ShowWebViewClient(this);

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce_activity);
        Intent intent = getIntent();
        // Kept in a field so that a reload can fetch the same address later.
        pageUrl = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        initPage(pageUrl, title);
    }

    private ImageView backImage;
    private Button backButton;

    private void initPage(String url, String title)
    {

        progressBar = (ProgressBar) findViewById(R.id.progress);



        backButton = (Button) findViewById(R.id.back_btn);
        // The text back button is hidden and the image is shown instead; only the image gets the
        // click listener.
        backButton.setVisibility(View.GONE);
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setVisibility(View.VISIBLE);


        ((TextView) findViewById(R.id.top_title_bar_title)).setText(title);
        backImage.setOnClickListener(this);

        viewFlipper = (ViewFlipper) findViewById(R.id.vf_web);

        viewFlipper.setDisplayedChild(0);

        LinearLayout reload = (LinearLayout) findViewById(R.id.reload);
        reload.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Zoom support is turned off here while built-in zoom controls are turned on below;
        // setZoomControlGone then hides the on-screen zoom buttons.
        settings.setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        webView.setWebChromeClient(new ProgressWebChromeClient());
        setZoomControlGone(webView);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;
            case R.id.reload:
                viewFlipper.setDisplayedChild(0);
                // ProgressWebChromeClient hides the bar at 100 percent, so it must be made visible
                // again before reloading.
                progressBar.setVisibility(View.VISIBLE);
                // Boolean.valueOf returns true only for the string "true", ignoring case, so this
                // always passes false.
                progressBar.setPressed(Boolean.valueOf("0"));
                webView.loadUrl(pageUrl);
                break;
            default:
                break;
        }
    }

    public void setZoomControlGone(View view)
    {
        Field mZoomButtonsControllerField;
        try
        {
            // Reads a private WebView field by reflection. When the field is absent, the
            // NoSuchFieldException is caught and printed, and the zoom controls are left as they
            // are.
            mZoomButtonsControllerField = WebView.class.getDeclaredField("mZoomButtonsController");
            mZoomButtonsControllerField.setAccessible(true);
            // A new controller with its zoom controls hidden is put into that field in place of
            // the existing one.
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try
            {
                mZoomButtonsControllerField.set(view, mZoomButtonsController);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
    }

    private class ProgressWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            progressBar.setProgress(newProgress);

            // A value of 100 hides the bar; lower values only update its progress.
            if (newProgress == 100)
            {
                progressBar.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // The alert is confirmed immediately and true is returned, so no dialog is shown and
            // the page's script continues as if OK had been pressed.
            result.confirm();
            return true;
        }
    }
}
