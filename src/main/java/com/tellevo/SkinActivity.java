/*
 * Lets the user pick a skin from a grid and returns the choice to the caller. The grid starts with
 * a fixed "1" tile, then a "2" upload tile when the intent extra "type" is true, then the skin
 * images the server lists. onCreate only sends the list request; handleNotification appends the
 * listed URLs and calls loadImages, which shows cached images at once and starts a
 * LoadSkinImageTask for each missing one, tracked in runningTasks until it ends or onDestroy
 * cancels it. A preset tile returns result code 7 with "path"; the upload tile opens the photo
 * picker, and onActivityResult shows a progress dialog and starts BitmapSaveThread, while
 * uploadSkinImage compresses the image and posts the request parameters to handler.
 */
package com.tellevo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.puremvc.java.interfaces.INotification;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.tellevo.adapter.SkinAdapter;
import com.tellevo.handler.SkinHandler;
import com.tellevo.controls.ActivityResultParser;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.DialogUtils;
import com.tellevo.parser.ImageFetcher;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.SkinProxy;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinActivity extends MediatorActivity implements View.OnClickListener, SkinAdapter.SkinListener {
    private static final String TAG = "SkinActivity";
    private GridView skinGrid;
    private SkinAdapter adapter;
    private int startIndex = 0;
    /**
     * Starts at 9 but is overwritten with the list size in handleNotification before it is used as
     * the end index for loadImages.
     */
    private int imageCount = 9; // 图片数量
    /**
     * Grid items in order: "1" at index 0, "2" at index 1 when hasUploadOption is set, then server
     * URLs. This list is passed to SkinAdapter.
     */
    private List<String> skinUrls = new ArrayList<String>();
    /**
     * Downloads in flight: added in loadImages, removed in showBitmap on the UI thread, cancelled
     * in cancelTasks.
     */
    private Set<LoadSkinImageTask> runningTasks = new HashSet<LoadSkinImageTask>();
    // 判断是否需要上传自定义皮肤
    private boolean hasUploadOption;
    private Prefs prefs;
    private ProgressDialog progressDialog;
    /**
     * pendingBitmap and pendingBytes are set by uploadSkinImage and read when the upload-complete
     * notification arrives.
     */
    private Bitmap pendingBitmap;
    private byte[] pendingBytes;
    /**
     * Receives message 1, carrying the upload RequestParams, from uploadSkinImage.
     */
    private Handler handler = new SkinMessageHandler(this);

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sends the request. The grid is filled later, in handleNotification, when
        // "get_skin_complete" arrives with GET_SUB_ACTION.
        requestSkinList();
        setContentView(R.layout.activity_skin);
        // Must be read before initViews, which uses hasUploadOption to decide whether the "2" tile
        // is added.
        hasUploadOption = getIntent().getBooleanExtra("type", false);

        prefs = Prefs.getInstance(this);
        initViews();
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        TextView topTextView = (TextView) findViewById(R.id.top_title_bar_title);
        topTextView.setText("皮肤设置");
        skinGrid = (GridView) findViewById(R.id.grid_skin);
        // The list is still empty here, so "1" lands at index 0 and the optional "2" follows at
        // index 1.
        skinUrls.add(0, "1");
        if (hasUploadOption) {
            skinUrls.add("2");
        }
        // A null or empty user.website both fall back to "1", so "select" always holds a non-empty
        // value.
        if (AppConfig.loginState.user.website != null) {
            if (AppConfig.loginState.user.website.equals("")) {
                prefs.putString("select", "1");
            } else {
                prefs.putString("select", AppConfig.loginState.user.website);
            }
        } else {
            prefs.putString("select", "1");
        }
        adapter = new SkinAdapter(this, skinUrls, this);
        skinGrid.setAdapter(adapter);
    }

    @Override
    public void handleNotification(INotification event) {
        // Both events carry a TaskResult whose tag is a SkinProxy; its data names the sub action,
        // which tells a list reply from an upload reply.
        TaskResult result = (TaskResult) event.getBody();
        String e = event.getName();
        if (e.equals("get_skin_complete")) {
            String tag = (String) ((SkinProxy) result.tag).getData();
            if (tag.equals(SkinHandler.GET_SUB_ACTION)) {
                String data = (String) result.info;
                Logger.getInstance().debug(TAG + " 146 data = " + data);
                try {
                    // The reply must be a JSON array of objects that each have "pic_url". A
                    // missing key throws JSONException: URLs appended before it stay in skinUrls,
                    // but loadImages is not called.
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = (JSONObject) array.get(i);
                        String pic_url = jsonObj.getString("pic_url");
                        // Every "*" becomes "t2", e.g. "a_*.jpg" becomes "a_t2.jpg".
                        skinUrls.add(pic_url.replace("*", "t2"));
                    }
                    // Loads the server entries only, after the fixed "1" and "2" items. With 2 fixed
                    // items and 5 server URLs, entries 2 to 6 are loaded.
                    if (skinUrls.size() > 0) {
                        imageCount = skinUrls.size();
                        loadImages(imageCount - array.length(), imageCount);
                    }
                } catch (JSONException e1) {
                    Logger.getInstance().error(TAG + " 87 e = " + e1);
                    e1.printStackTrace();
                }
            } else if (tag.equals(SkinHandler.UPLOAD_SUB_ACTION)) {
                // Closes the dialog opened in onActivityResult.
                progressDialog.dismiss();
                // Same size code as the listed skins: the own record gives bg back in that form
                String path = ((String) result.info).replace("*", "t2");
                // Caches the uploaded image under that path. This relies on
                // pendingBitmap and pendingBytes being set by uploadSkinImage before the upload
                // was sent.
                AppConfig.imageCache.put(path, pendingBitmap, pendingBytes);
                // 将结果返回
                getIntent().putExtra("path", path);
                // Result code 7 with extra "path" is the reply to the caller, the same as for a
                // preset skin in onSkinSelected.
                setResult(7, getIntent());
                finish();
            }
        } else if (e.equals("get_skin_failed")) {
            String tag = (String) ((SkinProxy) result.tag).getData();
            if (tag.equals(SkinHandler.UPLOAD_SUB_ACTION)) {
                progressDialog.dismiss();
                Toast.makeText(this, "上传失败，请重新上传···", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] { "get_skin_complete", "get_skin_failed" };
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
    public void onClick(android.view.View v) {
        switch (v.getId()) {
        case R.id.back_btn: // 顶部返回按钮
            finish();
            break;
        default:
            break;
        }
    };

    private void requestSkinList() {
        // The request is tagged with GET_SUB_ACTION, which handleNotification checks to recognise
        // the reply.
        TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Quite);
        sendNotification(SkinHandler.GET_SKIN_ACTION, result, SkinHandler.GET_SUB_ACTION);
    }

    // 加载图片，有缓存时直接显示，否则启动下载任务
    private void loadImages(int start, int imageCount) {
        try {
            Bitmap bitmap = null;
            String imageUrl = null;
            Logger.getInstance().debug(TAG + " 228 imageUrl = ");
            for (int i = start; i < imageCount; i++) {
                // 检查缓存中是否已经存在该图片
                imageUrl = StringUtil.toCacheKey(skinUrls.get(i));
                bitmap = AppConfig.imageCache.get(imageUrl);
                if (bitmap == null) { // 在没有缓存的时候加载图片，创建一个任务下载图片，并且放入了集合中
                    LoadSkinImageTask task = new LoadSkinImageTask();
                    runningTasks.add(task); // 运行中的任务添加到runningTasks中
                    task.execute(skinUrls.get(i));
                } else { // 有缓存的时候
                    ImageView view = (ImageView) skinGrid.findViewWithTag(skinUrls.get(i));
                    if (view != null && bitmap != null) { // 通过imageURL 找到对应的图片视图。
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG + " 245 e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * cancel(false) does not interrupt a running download; a cancelled task gets onCancelled
     * instead of onPostExecute, so showBitmap does not run for it.
     */
    public void cancelTasks() {
        if (runningTasks != null) {
            Iterator<LoadSkinImageTask> iterator = runningTasks.iterator();
            while (iterator.hasNext()) {
                iterator.next().cancel(false);
            }
        }
    }

    // 下载皮肤图片并写入缓存
    class LoadSkinImageTask extends AsyncTask<String, Integer, Bitmap> {
        String imageUrl;

        protected Bitmap doInBackground(String... args) {
            return loadBitmap(args);
        }

        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected Bitmap loadBitmap(String... args) {
            // Set on the worker thread and read later in showBitmap, after doInBackground has
            // returned.
            imageUrl = StringUtil.toCacheKey(args[0]);
            byte[] bytes = ImageFetcher.downloadBytes(args[0]);
            Bitmap bitmap = ImageUtil.decodeBytes(bytes);
            // Caches only when both the download and the decode succeed; a null bitmap still
            // reaches showBitmap.
            if (bytes != null && bitmap != null) {
                AppConfig.imageCache.put(imageUrl, bitmap, bytes);
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap finalBitmap) {
            super.onPostExecute(finalBitmap);
            // 下载完成之后将集合中的任务移除
            ImageView view = (ImageView) skinGrid.findViewWithTag(imageUrl); // 通过imageURL
            // 找到对应的图片视图。
            if (view != null && finalBitmap != null) {
                view.setImageBitmap(finalBitmap);
            }
            if (adapter != null) {
                // Refreshes the grid even when no matching view was found.
                adapter.notifyDataSetChanged();
            }
            runningTasks.remove(this);
        }
    }

    @Override
    public void onSkinSelected(String path) {
        // "2" is the upload tile. Choosing it does not end the screen; onPhoneSkinSelected opens
        // the photo picker instead.
        if (!path.equals("2")) {
            // 保存选中的皮肤
            prefs.putString("select", path);
            adapter.notifyDataSetChanged();
            // 将结果返回
            getIntent().putExtra("path", path);
            setResult(7, getIntent());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null bitmap covers a cancelled pick or an unrecognised result.
        Bitmap bitmap = ActivityResultParser.parse(requestCode, resultCode, data);
        if (bitmap != null) {
            // Dismissed in handleNotification on both upload success and upload failure.
            progressDialog = ProgressDialog.show(this, null, "上传皮肤中···", false, true);
            new BitmapSaveThread(this, bitmap).start();
        } else {
            Toast.makeText(this, "您未拍照或选择作品", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses the picture and keeps both the bitmap and its bytes. The bytes are sent as form
     * field "qqfile" under a random UUID file name, so each upload gets a unique name. The
     * parameters then go to handler as message 1.
     */
    void uploadSkinImage(Bitmap bitmap) {
        pendingBitmap = ImageUtil.compressAndDecode(bitmap);
        pendingBytes = ImageUtil.toBytes(pendingBitmap, false);
        RequestParams params = new RequestParams();
        params.put("qqfile", new ByteArrayInputStream(pendingBytes), UUID.randomUUID().toString() + "-image.jpg");
        Message msg = new Message();
        msg.what = 1;
        msg.obj = params;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTasks();
    }

    @Override
    public void onPhoneSkinSelected(String path) {
        if (path.equals("2")) {
            DialogUtils.showPhotoPicker(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes an open upload dialog before finishing so it does not outlive the screen; the
            // key event is still passed to the superclass.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
