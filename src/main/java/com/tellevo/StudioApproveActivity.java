/*
 * Collects up to four certification photos and submits them in one request. Tapping a photo slot
 * stores currentType and opens the photo picker; onActivityResult starts BitmapUploadThread, and
 * sendImageMessage compresses the picture and posts it to handler with a code for its type. Submit
 * opens a progress dialog and starts StudioApproveRefreshThread. uploadAll reads bitmapsByKey
 * under imageKeys and posts either a missing-image index or the full request parameters. The
 * upload outcome arrives as a notification and is shown in a result dialog whose buttons close it
 * or leave the screen.
 */
package com.tellevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.puremvc.java.interfaces.INotification;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.tellevo.controls.ActivityResultParser;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.DialogUtils;
import com.tellevo.parser.ImageUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StudioApproveActivity extends MediatorActivity implements View.OnClickListener {
    /**
     * Which slot the next picked photo belongs to; sendImageMessage maps Aptitude, Idcard1,
     * Idcard2 and Business to message codes 1 to 4.
     */
    enum UploadType {
        Aptitude, Idcard1, Idcard2, Business
    }

    ImageView aptitudeView;
    ImageView idcard1View;
    ImageView idcard2View;
    ImageView businessView;

    /**
     * Read by uploadAll under the names in imageKeys; a missing key counts as an image not
     * supplied.
     */
    Map<String, Bitmap> bitmapsByKey = new HashMap<String, Bitmap>();
    /**
     * Set in onClick before the picker opens, so it still names the tapped slot when the picked
     * image comes back.
     */
    UploadType currentType;
    private static final String TAG = "StudioApproveActivity";
    private Button submitButton;
    private Dialog resultDialog;
    private TextView uploadContextText;
    /**
     * Decides whether the result dialog's confirm button also leaves the screen.
     */
    private boolean uploadSucceeded;
    private ProgressDialog progressDialog;
    private Handler handler = new StudioApproveHandler(this);
    /**
     * Also used as the multipart field names in the submit request.
     */
    String[] imageKeys = { "qqfile0", "qqfile1", "qqfile2", "qqfile3" };
    /**
     * Indexed by the missing-image index that uploadAll reports; only indices 0 to 2 occur,
     * because the fourth image is optional.
     */
    private String[] errorMessages = { "请上传营业执照", "请上传身份证", "请补全身份证信息" };

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studio_approve);
        initViews();
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        TextView topTextView = (TextView) findViewById(R.id.top_title_bar_title);
        topTextView.setText("提交认证资料");
        View rightView = findViewById(R.id.head_right);
        rightView.setVisibility(View.GONE);
        submitButton = (Button) findViewById(R.id.next_btn);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("提交");
        submitButton.setOnClickListener(this);
        businessView = (ImageView) findViewById(R.id.business_license);
        businessView.setOnClickListener(this);
        idcard1View = (ImageView) findViewById(R.id.idcard_1);
        idcard1View.setOnClickListener(this);
        idcard2View = (ImageView) findViewById(R.id.idcard_2);
        idcard2View.setOnClickListener(this);
        aptitudeView = (ImageView) findViewById(R.id.aptitude);
        aptitudeView.setOnClickListener(this);
    }

    @Override
    public void handleNotification(INotification event) {
        TaskResult result = (TaskResult) event.getBody();
        String e = event.getName();
        if (e.equals("upload_img_failure")) {
            // Both outcomes close the dialog opened by the submit button before showing the
            // result.
            progressDialog.dismiss();
            uploadSucceeded = false;
            showResultDialog(false);
        } else if (e.equals("upload_img_complete")) {
            progressDialog.dismiss();
            uploadSucceeded = true;
            showResultDialog(true);
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] { "upload_img_complete", "upload_img_failure" };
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = ActivityResultParser.parse(requestCode, resultCode, data);
        if (bitmap != null) {
            // No progress dialog here; only the submit button shows one.
            new BitmapUploadThread(this, bitmap).start();
        } else {
            Toast.makeText(this, "您未拍照或选择作品", Toast.LENGTH_SHORT).show();
        }
    }

    protected void sendImageMessage(UploadType type, Bitmap bitmap) {
        // Compression runs on the calling thread, and the compressed bitmap is what goes in the
        // message.
        bitmap = ImageUtil.compressAndDecode(bitmap);
        Message message = new Message();
        message.obj = bitmap;
        // Codes 1 to 4 name the slot; uploadAll uses 5 and 6, so the handler tells these cases
        // apart by what.
        switch (type) {
        case Aptitude:
            message.what = 1;
            break;
        case Idcard1:
            message.what = 2;
            break;
        case Idcard2:
            message.what = 3;
            break;
        case Business:
            message.what = 4;
            break;
        }

        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn: // 顶部返回按钮
            finish();
            break;
        case R.id.next_btn:
            // The dialog is dismissed by the upload events in handleNotification or by showUploadError.
            progressDialog = ProgressDialog.show(this, null, "上传认证材料中···", false, true);
            StudioApproveRefreshThread refreshThread = new StudioApproveRefreshThread(this);
            refreshThread.start();
            break;
        case R.id.business_license:
            currentType = UploadType.Business;
            DialogUtils.showPhotoPicker(this);
            break;
        case R.id.idcard_1:
            currentType = UploadType.Idcard1;
            DialogUtils.showPhotoPicker(this);
            break;
        case R.id.idcard_2:
            currentType = UploadType.Idcard2;
            DialogUtils.showPhotoPicker(this);
            break;
        case R.id.aptitude:
            currentType = UploadType.Aptitude;
            DialogUtils.showPhotoPicker(this);
            break;
        case R.id.upload_cancel:
            // This button is made visible only in the failure dialog; it closes the dialog and
            // leaves the screen.
            if (resultDialog.isShowing()) {
                resultDialog.dismiss();
            }
            finish();
            break;
        case R.id.upload_now:
            // After success the screen closes; after failure it stays open so photos can be
            // replaced and submitted again.
            if (uploadSucceeded) {
                resultDialog.dismiss();
                finish();
            } else {
                resultDialog.dismiss();
            }
            break;
        }
    }

    @SuppressLint("InflateParams")
    private void showResultDialog(boolean success) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.upload_item, null);
        resultDialog = new AlertDialog.Builder(this).create();
        resultDialog.show();
        resultDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        resultDialog.setCancelable(true);
        TextView cancelText = (TextView) view.findViewById(R.id.upload_cancel);
        cancelText.setVisibility(View.GONE);
        cancelText.setText("取消");
        cancelText.setOnClickListener(this);
        TextView nowText = (TextView) view.findViewById(R.id.upload_now);
        nowText.setText("确定");
        nowText.setOnClickListener(this);
        TextView upTitle = (TextView) view.findViewById(R.id.title);
        uploadContextText = (TextView) view.findViewById(R.id.upload_context);
        View divView = view.findViewById(R.id.div);

        if (success) {
            upTitle.setText("提交成功！");
            uploadContextText.setText("星河会在两个工作日内给您信息反馈");
            divView.setVisibility(View.GONE);
        } else {
            upTitle.setText("提交失败！");
            uploadContextText.setText("请核对材料后重新上传···");
            divView.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the slots in order and stops at the first missing one among the first three. Example:
     * keys 0 and 1 present and key 2 missing posts message 6 with obj 2, and nothing is sent. A
     * missing key 3 is skipped. One Message is enough because only one is ever sent.
     */
    final void uploadAll() {
        RequestParams param = new RequestParams();
        Message message = new Message();
        for (int i = 0; i < 4; i++) {
            Bitmap bitmap = bitmapsByKey.get(imageKeys[i]);
            if (bitmap == null) {
                // 只有最后一张图片可以不上传
                if (i != 3) {
                    message.what = 6;
                    message.obj = i;
                    handler.sendMessage(message);
                    return;
                }
                continue;
            }
            byte[] data = ImageUtil.toBytes(bitmap, false);
            // Each part gets a random UUID file name ending in its index, e.g.
            // "<uuid>-image2.jpg".
            param.put(imageKeys[i], new ByteArrayInputStream(data), UUID.randomUUID().toString() + "-image" + i + ".jpg");
        }
        message.what = 5;
        message.obj = param;
        handler.sendMessage(message);
    }

    /**
     * Expects an index from 0 to 2 and closes the progress dialog opened by the submit button.
     */
    void showUploadError(int index) {
        progressDialog.dismiss();
        Toast.makeText(this, errorMessages[index], Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
            // Unlike the other keys, back is consumed here and not passed to the superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
