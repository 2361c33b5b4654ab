/*
 * Shows a list of studio environment image paths taken from the intent's "data" extra, and in
 * "editor" mode lets the user upload a new photo or delete an entry. A picked photo comes back
 * through onActivityResult and is handed to StudioEnvironmentBitmapTask on a new thread. Deletion
 * goes out through deleteEnvironment as an upload-image notification tagged "deleteEnv".
 * handleNotification handles upload and delete results and thumbnail downloads, updating the
 * shared environments list, the adapter and AppConfig.imageCache. The list is copied back to
 * AppConfig.loginState.user.tags when the user goes back and again on destroy.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevo.adapter.StudioEnviAdapter;
import com.tellevo.controls.ActivityResultParser;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.UploadImageHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.DialogUtils;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.UploadImageProxy;

import java.util.ArrayList;
import java.util.List;

public class StudioEnvironmentActivity extends MediatorActivity implements
		View.OnClickListener, StudioEnviAdapter.OnStudioActionListener {

	private static final String TAG = "StudioEnvionmentActivity";
	private TextView titleView,hintView;
	private Button nextButton;
	private Dialog dialog;
    private Intent intent;
    private StudioEnviAdapter adapter;
    /**
     * Ordered image paths the adapter renders; indexes here are the positions passed to onDelete,
     * and a finished upload is inserted at index 0.
     */
    private List<String> environments = new ArrayList<String>();
	private ListView listView;
	private LinearLayout emptyView;
	/**
	 * Set by onDelete and read twice: when the delete is confirmed (to get the id) and when the
	 * "deleteEnv" result arrives (to remove the row), so both steps use the same index.
	 */
	private int position;
    private ProgressDialog progressDialog;
    /**
     * Compressed bitmap and its bytes from processBitmap, kept so the finished upload can be
     * cached under its returned path without downloading it again.
     */
    private Bitmap bitmap;
	byte[] imageBytes;
	/**
	 * Receives the what=1 message carrying imageBytes that processBitmap posts.
	 */
	private Handler handler = new StudioEnvironmentHandler(this);

	@Override
	protected String getTag(){
		return TAG;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.studio_enviromment);
            intent = getIntent();
            initViews();
    }

    private void initViews() {
    	((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
            
        titleView = (TextView) findViewById(R.id.top_title_bar_title);
        titleView.setText("画室环境");
        nextButton = (Button) findViewById(R.id.next_btn);
        emptyView = (LinearLayout)findViewById(R.id.no_msg);
        ((TextView)findViewById(R.id.hint_txt)).setText("请上传画室环境！");
        findViewById(R.id.go_found).setVisibility(View.GONE);
            
        // The "type" extra must be present; only "editor" shows the upload button and wires it to
        // onClick.
        String type = intent.getStringExtra("type");
        if(type.equals("editor")){
        	titleView.setText("编辑画室环境");
        	findViewById(R.id.head_right).setVisibility(View.GONE);
            nextButton = (Button) findViewById(R.id.next_btn);
            nextButton.setText("上传");
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(this);
        }
            
            
        // A null or empty array shows emptyView; otherwise the paths are copied in order into
        // environments.
        String[] newData = intent.getStringArrayExtra("data");
        if(newData != null){
        	if (newData.length==0) {
    			emptyView.setVisibility(View.VISIBLE);
    		}
			for (int i = 0; i < newData.length; i++) {
				environments.add(newData[i]);
			}
		}else {
			emptyView.setVisibility(View.VISIBLE);
		}
        
        listView = (ListView)findViewById(R.id.enviromment_list);
        adapter = new StudioEnviAdapter(this, environments, type,this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new StudioEnvironmentScrollListener(this));
		// Queues thumbnail downloads for any paths not yet in the image cache.
		loadMissingThumbnails();
    }
	

    @Override
    public void handleNotification(INotification event) {
		TaskResult result = (TaskResult) event.getBody();
		String action = event.getName();
		if (action.equals("upload_img_complete")) {
			// The tag passed to sendNotification separates the two results: "Env" is a finished upload
			// and "deleteEnv" is a finished removal.
			String type = (String) ((UploadImageProxy)result.tag).getData();
			if (type.equals("Env")) {
				emptyView.setVisibility(View.GONE);
				progressDialog.dismiss();
				// The key is derived from the path the server returned, so the
				// loadMissingThumbnails call below finds it cached and requests nothing for the
				// new row.
				AppConfig.imageCache.put(StringUtil.toCacheKey((String) result.info), bitmap,imageBytes);
				environments.add(0, (String) result.info);
 				adapter.notifyDataSetChanged();
 				loadMissingThumbnails();
			} else if (type.equals("deleteEnv")){
				progressDialog.dismiss();
				// Removes the row chosen in onDelete; if the list becomes empty, the user's tags
				// are cleared at once rather than waiting for saveEnvironments.
				environments.remove(position);
				if (environments.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					AppConfig.loginState.user.tags = null;
				}
				adapter.notifyDataSetChanged();
			}
		} else if (action.equals("upload_img_failure")) {
			progressDialog.dismiss();
			Toast.makeText(this, "上传失败，请重试···", Toast.LENGTH_SHORT).show();
			// next_btn hid emptyView before picking, so the empty state is recomputed here after a
			// failed upload.
			emptyView.setVisibility(environments.size() == 0 ? View.VISIBLE : View.GONE);
		} else if (action.equals(AvatarService.AVATAR_ACTION)){
			AvatarService.AvatarResult avatarResult = (AvatarService.AvatarResult) result.info;
			AvatarService.AvatarRequest request = (AvatarService.AvatarRequest)result.extra;
			// The cache is written only when both bitmap and bytes arrived, but the adapter is
			// refreshed in every case so rows redraw.
			if (avatarResult.bitmap != null && avatarResult.data != null) {
				AppConfig.imageCache.put(request.cacheKey, avatarResult.bitmap, avatarResult.data);
			}
			avatarResult.data = null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
    
	@Override
	public String[] listNotificationInterests() {
		return new String[] { 
				AvatarService.AVATAR_ACTION,
				"upload_img_complete",
				"upload_img_failure"};
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 3 are ignored; every other code is given to
		// ActivityResultParser, which yields a bitmap or null.
		if (requestCode == 3) {
			return;
		}
		Bitmap bitmap = ActivityResultParser.parse(requestCode, resultCode, data);
		if (bitmap != null) {
			// The cancelable progress dialog is dismissed in handleNotification on upload
			// completion or failure.
			progressDialog = ProgressDialog.show(this, null, "上传图片中···", false, true);
			new Thread(new StudioEnvironmentBitmapTask(StudioEnvironmentActivity.this,bitmap)).start();
		} else {
			Toast.makeText(this, "您未拍照或选择作品", Toast.LENGTH_SHORT).show();  
		}
	}
	@Override
	public void onImageClick(String imageUrl) {
		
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
	protected void onDestroy() {
		saveEnvironments();
		AvatarService.clear();
		super.onDestroy();
	}
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			// Saves before finishing; onDestroy saves again, which rewrites the same tags.
			saveEnvironments();
			finish();
			break;
		case R.id.next_btn:
			emptyView.setVisibility(View.GONE);
			DialogUtils.showPhotoPicker(StudioEnvironmentActivity.this);
			break;
		case R.id.upload_cancel:
			dialog.dismiss();
			break;
		case R.id.upload_now:
			dialog.dismiss();
			// Deletes the entry at the position stored by onDelete.
			progressDialog = ProgressDialog.show(StudioEnvironmentActivity.this, null, "删除中···", false, true);
			String id = environments.get(position);
			deleteEnvironment(id);
			break;
		}
	}

	@Override
	public void onDelete(int position) {
		this.position = position;
		showDeleteDialog();
	}
	
	private void showDeleteDialog(){
		LayoutInflater factory = LayoutInflater.from(this);
		final View deleteView = factory.inflate(R.layout.upload_item, null);
		// The inflated upload_item layout supplies the cancel and confirm views, whose clicks
		// reach onClick, which dismisses this stored dialog.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(deleteView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)); 
		dialog.setCancelable(true);
		TextView cancel = (TextView) deleteView.findViewById(R.id.upload_cancel);
		cancel.setText("取消");
        cancel.setOnClickListener(this);
        TextView now = (TextView) deleteView.findViewById(R.id.upload_now);
        now.setText("确定");
        now.setOnClickListener(this); 
        ((TextView)deleteView.findViewById(R.id.title)).setVisibility(View.GONE);
        hintView = (TextView)deleteView.findViewById(R.id.upload_context);
        hintView.setText("要删除此条信息吗？");
	}
    

    // Runs off the UI thread; the encoded image goes to the handler for upload.
    void processBitmap(Bitmap bitmap){
		// The compressed bitmap replaces the one passed in, and imageBytes is encoded from it, so
		// the cached image and the uploaded bytes match.
		this.bitmap = ImageUtil.compressAndDecode(bitmap);
		imageBytes = ImageUtil.toBytes(this.bitmap, false);  
		Message msg = new Message();
        msg.obj = imageBytes;
        msg.what = 1;
        handler.sendMessage(msg);
    }
	 
	private void deleteEnvironment(String id) {
		// The id rides in extra, and the tag "deleteEnv" comes back as the proxy data that
		// handleNotification checks.
		TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Notify);
		result.extra = id;
		sendNotification(UploadImageHandler.UPLOAD_IMG_ACTION, result,"deleteEnv");
	}
	
	
	/**
	 * Builds one thumbnail request per non-null path whose cache key is absent, carrying its list
	 * position and key, and sends them all in one notification; nothing is sent when every path is
	 * cached. Example: ["a","b"] with "a" cached sends one request with position 1.
	 */
	public void loadMissingThumbnails() {
		ArrayList<TaskResult> results = new ArrayList<TaskResult>();
		for (int i = 0; i < environments.size(); i++) {
			String avatar = environments.get(i);
			if (avatar != null) {
				String cacheCode = StringUtil.toCacheKey(avatar);
				if (!AppConfig.imageCache.contains(cacheCode)) {
					TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Quite);
					AvatarService.AvatarRequest request = new AvatarService.AvatarRequest();
					request.url = StringUtil.toFullUrl(avatar);
					request.cacheable = true;
					request.type = AvatarService.ImageType.Thumbnail;
					request.position = i;
					request.cacheKey = cacheCode;

					result.extra = request;
					results.add(result);
				}
			}
		}
		if (results.size()>0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, results);
		}
	}
	
	private void saveEnvironments(){
		// An empty list stores null rather than an empty array.
		if (environments.size() != 0) {
			String envi[] = new String[environments.size()];
	        for (int i = 0; i < environments.size(); i++) {
	        	envi[i] = environments.get(i);
	        }
	        AppConfig.loginState.user.tags = envi;
		}else {
			AppConfig.loginState.user.tags = null;
		}
	}
}
