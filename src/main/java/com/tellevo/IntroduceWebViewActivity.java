/*
 * Shows an event page from an intent-supplied URL in a WebView, under a title bar with the event
 * name, a back image and a share button. Intent extras are read once in onCreate. initViews wires
 * the views, sets up the WebView and starts the first load. JsChromeClient turns page alerts into
 * native dialogs and drives the progress bar until it reaches 100. A bitmap returned to
 * onActivityResult is handed to a background thread. uploadImage compresses a bitmap and posts its
 * bytes to the handler, and upload notifications close the progress dialog and, on success, tell
 * the page to refresh.
 */
package com.tellevo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.puremvc.java.interfaces.INotification;

import com.tellevo.controls.ActivityResultParser;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;
import com.tellevo.parser.ToastUtils;
import com.tellevo.social.ShareManager;

/**
 * h5活动介绍页
 */
public class IntroduceWebViewActivity extends MediatorActivity implements
		View.OnClickListener {
	WebView webView;
	String url;
	private static final String TAG = "IntroduceWebViewActivity";
	private ProgressBar progressBar;
	private Button backButton;
	private ImageView backImage;
	private TextView titleText;
	private TextView shareText;
	private String activityName;
	String activityId;
	String viewCounts;
	private String imagePath;

	int state;
	private LinearLayout reloadLayout;
	ViewFlipper viewFlipper;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_activity);
		Intent intent = getIntent();
		// Any of these extras may be absent, in which case getStringExtra yields null; url is kept
		// in a field so the reload click can load it again.
		activityId = intent.getStringExtra("activity_id");
		viewCounts = intent.getStringExtra("viewCounts");
		activityName = intent.getStringExtra("activity_name");
		imagePath = intent.getStringExtra("img_path");
		url = intent.getStringExtra("url");
		Logger.getInstance().log("IntroduceWeb 70 url = " + url);
		initViews(intent);
	}

	/**
	 * 初始化控件
	 */
	private void initViews(Intent intent) {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		backButton = (Button) findViewById(R.id.back_btn);
		// The text back button is hidden in favour of the back image, whose click finishes the
		// activity.
		backButton.setVisibility(View.GONE);

		backImage = (ImageView) findViewById(R.id.img_back);
		backImage.setVisibility(View.VISIBLE);
		viewFlipper = (ViewFlipper) findViewById(R.id.vf_web);
		// Child 0 of the flipper holds the web content, and the reload click switches back to it
		// before loading again.
		viewFlipper.setDisplayedChild(0);
		reloadLayout = (LinearLayout) findViewById(R.id.reload);
		reloadLayout.setOnClickListener(this);
		backImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.top_title_bar_title);
		shareText = (TextView) findViewById(R.id.head_right);
		shareText.setVisibility(View.VISIBLE);
		titleText.setText(activityName);
		titleText.setSelected(true);
		shareText.setText("分享");
		shareText.setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.head_img);
		imageView.setVisibility(View.VISIBLE);

		webView = (WebView) this.findViewById(R.id.webview);

		final WebSettings settings = webView.getSettings();
		// JavaScript must stay enabled because after a successful upload the activity calls the
		// page's setRefresh function through a javascript: URL; zoom is allowed but the built-in
		// zoom controls are off.
		settings.setJavaScriptEnabled(true);// 可用JS
		settings.setSupportZoom(true);// 设置可以支持缩放
		webView.setVerticalScrollBarEnabled(false);// 不显示垂直滚动条
		webView.setHorizontalScrollBarEnabled(false);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(false);
		webView.requestFocus();
		webView.setWebViewClient(webViewClient);
		// The first load reads the extra again rather than the url field; both hold the same value
		// from onCreate.
		webView.loadUrl(intent.getStringExtra("url"));
		Log.i("888", "67 url = " + intent.getStringExtra("url"));
		webView.setWebChromeClient(new JsChromeClient());
	}

	/**
	 * Field initialisers run during construction, before onCreate, so this client already exists
	 * when initViews attaches it.
	 */
	private WebViewClient webViewClient = new IntroWebViewClient(this);

	protected class JsChromeClient extends WebChromeClient {

		/**
		 * Shows the alert text in a native dialog that cannot be cancelled by back or an outside
		 * tap, then confirms the JsResult at once, so page scripts continue without waiting for
		 * the OK tap; returning true stops the WebView from showing its own alert.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			builder.setTitle("对话框").setMessage(message)
					.setPositiveButton("确定", null);
			builder.setOnKeyListener(new ConsumeKeyListener(this));
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();
			return true;
		}

		/**
		 * The bar is hidden at 100 and only made visible again by the reload click, so a page that
		 * never reaches 100 keeps the bar on screen.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Logger.getInstance().log("IntroduceWebView 178 newProgress = " + newProgress);
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Set to true just before goBack() in onKeyDown.
	 */
	boolean goingBack = false;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.head_right) {
			ShareManager manager = new ShareManager();
			// The share content is the event name plus the image path expanded to a full URL.
			manager.setContent(activityName, StringUtil.toFullUrl(imagePath));
			manager.share(this);
		} else if (v.getId() == R.id.reload) {
			viewFlipper.setDisplayedChild(0);
			progressBar.setVisibility(View.VISIBLE);
			// Boolean.valueOf("0") is false, so this clears the pressed state.
			progressBar.setPressed(Boolean.valueOf("0"));
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
		// Results with request code 3 are ignored here; every other code is parsed into a bitmap,
		// and a null bitmap only shows a toast.
		if (reqCode != 3) {
			Bitmap bmp = ActivityResultParser.parse(reqCode, resultCode, intent);
			if (bmp != null) {
				// The dialog is cancelable and not indeterminate; it stays up until
				// handleNotification dismisses it on an upload notification.
				uploadDialog = ProgressDialog.show(this, null, "上传图片中···",
						false, true);
				(new Thread(new SaveBitmapRunnable(this, bmp))).start();
			} else {
				Toast.makeText(this, "您未拍照或选择作品", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Handler handler = new UploadHandler(this);

	/**
	 * Compresses the bitmap, keeps the compressed copy in pendingBitmap, and posts its bytes to
	 * the upload handler as message 1 with the bytes in obj.
	 */
	void uploadImage(Bitmap bitmap) {
		pendingBitmap = ImageUtil.compressAndDecode(bitmap);
		byte[] bm = ImageUtil.toBytes(pendingBitmap, false);
		Message msg = new Message();
		msg.obj = bm;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	private ProgressDialog uploadDialog;
	private Bitmap pendingBitmap;

	public void handleNotification(INotification event) {
		String type = event.getName();
		TaskResult result = (TaskResult) event.getBody();
		// Every branch dismisses uploadDialog, which is only created in onActivityResult; the
		// failure case then shows a retry toast.
		if (type.equals("upload_img_failure")) {
			uploadDialog.dismiss();
			Toast.makeText(this, "上传失败，请重试···", Toast.LENGTH_SHORT).show();
		} else if (type.equals("upload_img_complete")) {
			ToastUtils.show(this, "上传作品成功···");
			uploadDialog.dismiss();
			// After a successful upload the page's own setRefresh function is run.
			webView.loadUrl("javascript: setRefresh()");
		}
		if (type.equals("upload_ed_completeed")) {
			Logger.getInstance().log("uploadImage 72 s = ");
			uploadDialog.dismiss();
		}
	}

	/**
	 * Each name must match a string tested in handleNotification exactly, including the spelling
	 * of upload_ed_completeed.
	 */
	public String[] listNotificationInterests() {
		return new String[] { "upload_img_complete", "upload_img_failure",
				"upload_ed_completeed" };
	}

	/**
	 * Back walks the WebView history first and finishes only when there is none; the back key is
	 * always reported as handled, while other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.getInstance().log(
					"IntroduceWebViewActivity 390 webView.canGoBack = "
							+ webView.canGoBack());
			if (webView.canGoBack()) {
				goingBack = true;
				webView.goBack();
			} else {
				finish();
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		// Clears the selected state that initViews set on the title before the base class
		// unregisters this mediator.
		titleText.setSelected(false);
		super.onDestroy();
	}
}
