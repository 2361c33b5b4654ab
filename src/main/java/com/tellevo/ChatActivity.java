package com.tellevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.tellevo.adapter.ChatAdapter;
import com.tellevo.adapter.ChatAdapter.ChatActionListener;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.UserMsgListHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.UploadStatus;
import com.tellevo.model.UploadTask;
import com.tellevo.parser.EmojiUtils;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.UserMsgProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.interfaces.INotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 和一个人的私信（extras user_id int，user_name）。下拉取更早的一页；发出的消息先显示为发送中，
 * 服务器收下后为已发送，失败的点一下可以继续发或删除
 */
public class ChatActivity extends MediatorActivity implements View.OnClickListener,
		OnRefreshListener<ListView>, ChatActionListener {
	private static final String TAG = "ChatActivity";
	private static final int PAGE_SIZE = 20;

	ImageView emoteButton;
	View emotePanel;
	ChatAdapter chatAdapter;
	/**
	 * The same list object is handed to ChatAdapter, and each change here is followed by
	 * notifyDataSetChanged.
	 */
	List<UploadTask> messageList = new ArrayList<UploadTask>();

	private int userId;
	private String userName;
	private PullToRefreshListView chatList;
	private EditText messageEdit;
	/** 已显示到的页 */
	private int page = 0;
	/**
	 * The page currently being requested; 0 means no request is in flight, and loadPage ignores
	 * calls until a reply clears it.
	 */
	private int loadingPage = 0;
	/** 对方的头像路径 */
	private String otherAvatar;
	/** 发出的请求和它的消息编号（UploadTask.size） */
	private final Map<TaskResult, Long> sending = new HashMap<TaskResult, Long>();
	/**
	 * Local numbers for outgoing messages start at 1 and only grow, so two messages sent from one
	 * chat screen never share a number.
	 */
	private long nextNumber = 1;

	@Override
	protected String getTag() {
		// 可以叠开几个（同一个人的中心、同一个聊天），每个要有自己的名字
		return TAG + hashCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getIntExtra("user_id", 0);
		userName = getIntent().getStringExtra("user_name");

		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.top_title_bar_title);
		title.setText(userName);

		chatList = (PullToRefreshListView) findViewById(R.id.chat_list);
		chatList.setMode(Mode.PULL_FROM_START);
		chatList.setOnRefreshListener(this);
		chatAdapter = new ChatAdapter(this, messageList, this);
		chatList.setAdapter(chatAdapter);

		messageEdit = (EditText) findViewById(R.id.sendmessage);
		emoteButton = (ImageView) findViewById(R.id.emotion_btn);
		emotePanel = findViewById(R.id.emotion_rl);
		emoteButton.setOnClickListener(this);
		// 点输入框时收起表情
		messageEdit.setOnClickListener(new ChatEmoteClickListener(this));
		EmojiUtils.fillEmojiTable((TableLayout) findViewById(R.id.other_input_tl), messageEdit);
		findViewById(R.id.send_btn).setOnClickListener(this);

		// Page 1 holds the newest messages; onRefresh asks for page + 1 to reach older ones.
		loadPage(1);
	}

	private void loadPage(int p) {
		if (loadingPage != 0) {
			return;
		}
		// Set before sending, so a second pull during the request is dropped; LIST_LOADED and
		// LIST_FAILED both reset it.
		loadingPage = p;
		RequestParams params = new RequestParams();
		params.put("to_user_id", String.valueOf(userId));
		params.put("page", String.valueOf(p));
		params.put("count", String.valueOf(PAGE_SIZE));
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
		task.extra = params;
		sendNotification(UserMsgListHandler.GET_USER_MSG_LIST_ACTION, task);
	}

	/**
	 * 把一条消息发给对方；number 是它在 messageList 里的编号（UploadTask.size），回复到了据此改它的状态
	 */
	void postMessage(String content, long number) {
		RequestParams params = new RequestParams();
		params.put("to_user_id", String.valueOf(userId));
		params.put("content", content);
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
		task.extra = params;
		// The TaskResult object itself is the key, so the reply notification carrying that task
		// finds the number again.
		sending.put(task, number);
		sendNotification(UserMsgListHandler.SEND_USER_MSG_ACTION, task);
	}

	private void sendMessage() {
		String text = messageEdit.getText().toString();
		// Whitespace-only input is ignored; non-blank text is sent with its surrounding spaces
		// kept.
		if (text.trim().length() == 0) {
			return;
		}
		UploadTask message = new UploadTask();
		message.title = text;
		// pending false marks the row as mine, which findMessage and setAvatars rely on.
		message.pending = false;
		message.status = UploadStatus.Sending;
		message.size = nextNumber++;
		message.uri = avatarUri(AppConfig.loginState.user.avatarPath);
		messageList.add(message);
		chatAdapter.notifyDataSetChanged();
		scrollToEnd();
		messageEdit.setText("");
		postMessage(message.title, message.size);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { UserMsgProxy.LIST_LOADED, UserMsgProxy.LIST_FAILED,
				UserMsgProxy.SEND_SUCCESS, UserMsgProxy.SEND_FAILED, AvatarService.AVATAR_ACTION };
	}

	@Override
	public void handleNotification(INotification event) {
		TaskResult task = (TaskResult) event.getBody();
		// Other open chats also hear these notifications, so replies meant for another instance
		// are dropped here.
		if (task.payload != this) {
			return;
		}
		String name = event.getName();
		if (name.equals(UserMsgProxy.LIST_LOADED)) {
			chatList.onRefreshComplete();
			showPage((String) task.info);
		} else if (name.equals(UserMsgProxy.LIST_FAILED)) {
			chatList.onRefreshComplete();
			loadingPage = 0;
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
		} else if (name.equals(UserMsgProxy.SEND_SUCCESS) || name.equals(UserMsgProxy.SEND_FAILED)) {
			// remove returns null for a request the map does not hold, and findMessage then
			// returns null, so an unmatched reply changes nothing.
			UploadTask message = findMessage(sending.remove(task));
			if (message != null) {
				if (name.equals(UserMsgProxy.SEND_SUCCESS)) {
					message.status = UploadStatus.Finished;
					try {
						// On success the server's send_time becomes the row's time. If the reply
						// is not valid JSON, the row still becomes Finished, just without a time.
						message.filePath = StringUtil.formatTime(new JSONObject((String) task.info)
								.getString("send_time"));
						message.cancelled = true;
					} catch (JSONException e) {
					}
				} else {
					message.status = UploadStatus.Failed;
				}
				chatAdapter.notifyDataSetChanged();
			}
		} else if (name.equals(AvatarService.AVATAR_ACTION)) {
			AvatarRequest request = (AvatarRequest) task.extra;
			AvatarResult result = (AvatarResult) task.info;
			if (result.bitmap != null) {
				AppConfig.imageCache.put(request.cacheKey, result.bitmap, result.data);
				// The raw bytes are dropped once they are in the cache.
				result.data = null;
				setAvatars();
			}
		}
	}

	/** 一页对话（服务器给的新的在前）：放在已显示的上面，打开后就发出的消息留在下面 */
	private void showPage(String json) {
		// loadingPage is read and cleared first, so even a malformed reply lets the next pull
		// start.
		int p = loadingPage;
		loadingPage = 0;
		ArrayList<UploadTask> older = new ArrayList<UploadTask>();
		try {
			JSONArray array = new JSONArray(json);
			// The server sends newest first, so walking the array backwards builds older in
			// oldest-first order: [c, b, a] becomes [a, b, c].
			for (int i = array.length() - 1; i >= 0; i--) {
				JSONObject o = array.getJSONObject(i);
				UploadTask message = new UploadTask();
				message.title = o.getString("content");
				message.pending = o.getInt("mine") == 0;
				message.cancelled = true;
				message.filePath = StringUtil.formatTime(o.getString("send_time"));
				message.status = UploadStatus.Finished;
				if (message.pending) {
					// otherAvatar comes from the other person's rows, with every * in avatar_path
					// replaced by 64; the last such row read wins.
					otherAvatar = o.getString("avatar_path").replace("*", "64");
				}
				older.add(message);
			}
		} catch (JSONException e) {
			return;
		}
		// page advances only when the page had messages, and page 1 always counts. After an empty
		// page, the next pull asks for the same page again: with page 2 shown, an empty page 3
		// leaves page at 2.
		if (p == 1 || older.size() > 0) {
			page = p;
		}
		// Inserting at index 0 puts the older page above everything shown: list [d] plus [a, b, c]
		// gives [a, b, c, d]. Messages sent since opening therefore stay at the bottom.
		messageList.addAll(0, older);
		setAvatars();
		loadAvatars();
		// Only the first load jumps to the newest message; older pages are inserted without
		// scrolling.
		if (p == 1) {
			scrollToEnd();
		}
	}

	/** 取还没缓存的两人头像 */
	private void loadAvatars() {
		ArrayList<TaskResult> tasks = AvatarService.tasksFor(this, Arrays.asList(otherAvatar, AppConfig.loginState.user.avatarPath), AvatarService.ImageType.Avatar);
		if (tasks.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}

	private void setAvatars() {
		for (UploadTask message : messageList) {
			// Avatars are chosen by sender, so one newly cached picture updates every row at once.
			message.uri = avatarUri(message.pending ? otherAvatar : AppConfig.loginState.user.avatarPath);
		}
		chatAdapter.notifyDataSetChanged();
	}

	private android.net.Uri avatarUri(String path) {
		return StringUtil.isEmpty(path) ? null : AppConfig.imageCache.diskCache.getUri(path);
	}

	private UploadTask findMessage(Long number) {
		for (UploadTask message : messageList) {
			// Only my own rows carry a local number, so received rows are never matched.
			if (number != null && !message.pending && message.size == number) {
				return message;
			}
		}
		return null;
	}

	private void scrollToEnd() {
		chatList.getRefreshableView().setSelection(chatAdapter.getCount());
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadPage(page + 1);
	}

	@Override
	public void onAvatarClick(UploadTask task) {
		Intent intent;
		// pending rows are the other person's, so their avatar opens that person's center with the
		// same id and name this chat was opened with.
		if (task.pending) {
			intent = new Intent(this, UserCenterOtherActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_name", userName);
		} else {
			intent = new Intent(this, UserCenterSelfActivity.class);
		}
		startActivity(intent);
	}

	/** 发送失败的消息：继续发或删除 */
	@Override
	public void onContentClick(UploadTask task) {
		// Only my own failed messages offer the continue/delete dialog; other taps do nothing.
		if (!task.pending && task.status == UploadStatus.Failed) {
			new AlertDialog.Builder(this).setTitle("发送失败")
					.setItems(new String[] { "继续", "删除" }, new ChatDialogClickListener(this, task))
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:
			sendMessage();
			break;
		case R.id.emotion_btn:
			if (emotePanel.getVisibility() == View.VISIBLE) {
				emoteButton.setImageResource(R.drawable.icon_chat_emote_normal);
				emotePanel.setVisibility(View.GONE);
			} else {
				emoteButton.setImageResource(R.drawable.icon_chat_keyboard_normal);
				emotePanel.setVisibility(View.VISIBLE);
				// Opening the emoji panel also hides the soft keyboard; closing the panel leaves
				// the keyboard alone.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
	}
}
