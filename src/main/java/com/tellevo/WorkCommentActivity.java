/*
 * Loads and posts comments for one target, picking the request by commentType. Work comments go
 * through CommentListHandler and work sets through CommentHandler type 1. Examination and
 * university comments take two steps: first type 3 with examCat "1" or "2" fetches exam_info_id,
 * then type 4 with that id fetches the comments. A posted comment is added at the top as Sending.
 * It is later matched back by its content when a sent, complete or failure event arrives. Sending
 * stays disabled until the list is shown, and avatars for visible rows are requested after a short
 * delay.
 */
package com.tellevo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.interfaces.INotification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.tellevo.adapter.CommentAdapter;
import com.tellevo.handler.CommentHandler;
import com.tellevo.handler.CommentListHandler;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.NetInfoHandler;
import com.tellevo.model.Comment;
import com.tellevo.model.TaskResult;
import com.tellevo.model.UploadStatus;
import com.tellevo.parser.EmojiUtils;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.proxy.CommentListProxy;
import com.tellevo.proxy.CommentListProxy.CommentRequest;
import com.tellevo.proxy.CommentProxy;
import com.tellevo.proxy.ProxyRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 评论：extra type 为 "work"（作品，CommentListProxy）、"workSet"（作品集）、"examination"（考试）或
 * "university"（学校；后三种走 CommentProxy），id 为对象的 id，name 显示在列表头上。
 * 发表的评论先以“发送中”加到列表最前，服务器回答后为已发送，失败的可以重发或删除。
 */
public class WorkCommentActivity extends MediatorActivity implements
		View.OnClickListener, CommentAdapter.CommentActionListener {
	public static final String TAG = "WorkCommentActivity";
	private static final int PAGE_COUNT = 20;

	ImageView emoteButton;
	View emotePanel;
	String commentType;
	CommentAdapter commentAdapter;
	/**
	 * Newest first: posted comments go to index 0 and loaded comments are appended in server
	 * order. Adapter position i shows index i - 1 because of the header.
	 */
	List<Comment> commentList = new ArrayList<Comment>();

	private String targetId;
	/** 考试、学校的评论挂在考试信息上，先取它的 id */
	private String examInfoId;
	private ListView listView;
	private EditText messageEdit;
	private Button sendButton;
	private View loadingView;
	private View noneView;
	/**
	 * Receives the delayed message 1000 posted by showComments; onDestroy removes that message.
	 */
	private WorkCommentHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_comment);
		Intent intent = getIntent();
		// The type extra is required, since equals is called on it at once and in every later
		// step.
		commentType = intent.getStringExtra("type");
		targetId = intent.getStringExtra("id");
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title_bar_title))
				.setText(commentType.equals("work") ? R.string.work_comments : R.string.comments);
		emoteButton = (ImageView) findViewById(R.id.emotion_btn);
		emoteButton.setOnClickListener(this);
		emotePanel = findViewById(R.id.emotion_rl);
		messageEdit = (EditText) findViewById(R.id.sendmessage);
		messageEdit.setOnClickListener(new EmoteToggleClickListener(this));
		EmojiUtils.fillEmojiTable((TableLayout) findViewById(R.id.other_input_tl), messageEdit);
		// 列表取到以前不能发表：同一个代理的新请求会取消正在进行的
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		sendButton.setEnabled(false);

		// The adapter calls back into this activity for avatar and content taps.
		commentAdapter = new CommentAdapter(this, commentList, this);
		View header = commentAdapter.getHeaderView();
		((TextView) header.findViewById(R.id.work_name)).setText(intent.getStringExtra("name"));
		loadingView = header.findViewById(R.id.comment_loading_rl);
		noneView = header.findViewById(R.id.comment_none_rl);
		listView = (ListView) findViewById(R.id.comment_list);
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(new WorkCommentScrollListener(this));
		handler = new WorkCommentHandler(this);
		loadComments();
	}

	private void loadComments() {
		CommentRequest request = new CommentRequest();
		request.targetId = targetId;
		request.page = 1;
		request.count = PAGE_COUNT;
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
		task.extra = request;
		if (commentType.equals("work")) {
			sendNotification(CommentListHandler.GET_COMMENT_LIST_ACTION, task);
		} else if (commentType.equals("workSet")) {
			sendNotification(CommentHandler.GET_COMMENT_ACTION, task, CommentHandler.COMMENT_TYPE_1);
		} else if (examInfoId == null) {
			request.examCat = commentType.equals("examination") ? "1" : "2";
			sendNotification(CommentHandler.GET_COMMENT_ACTION, task, CommentHandler.COMMENT_TYPE_3);
		} else {
			request.targetId = examInfoId;
			sendNotification(CommentHandler.GET_COMMENT_ACTION, task, CommentHandler.COMMENT_TYPE_4);
		}
	}

	/**
	 * rid carries the comment being replied to, and postComment always passes "0". The content is
	 * kept in request.comment so the reply can be matched back to the pending row.
	 */
	void sendWorkComment(String content, String replyTo, String workId) {
		CommentRequest request = new CommentRequest();
		request.targetId = workId;
		request.rid = replyTo;
		request.comment = content;
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Notify);
		task.extra = request;
		sendNotification(CommentListHandler.SEND_COMMENT_ACTION, task);
	}

	/**
	 * 作品集、考试和学校的评论
	 */
	void sendWorkSetComment(String content, String replyTo) {
		boolean workSet = commentType.equals("workSet");
		CommentRequest request = new CommentRequest();
		// For examination and university this uses examInfoId, which is set before sendButton is
		// enabled.
		request.targetId = workSet ? targetId : examInfoId;
		request.rid = replyTo;
		request.comment = content;
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Notify);
		task.extra = request;
		sendNotification(CommentHandler.GET_COMMENT_ACTION, task,
				workSet ? CommentHandler.COMMENT_TYPE_2 : CommentHandler.COMMENT_TYPE_5);
	}

	/**
	 * 取看得见的行里缓存没有的头像
	 */
	void loadVisibleAvatars() {
		ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
		Set<String> keys = new HashSet<String>();
		// 位置 0 是列表头，位置 i 是 commentList.get(i - 1)
		int last = Math.min(listView.getLastVisiblePosition(), commentList.size());
		// Clamps the scan to rows that exist; for example, visible positions 0 to 5 with 3
		// comments scan i = 1 to 3, which are comments 0 to 2.
		for (int i = Math.max(listView.getFirstVisiblePosition(), 1); i <= last; i++) {
			String avatar = commentList.get(i - 1).avatar;
			if (StringUtil.isEmpty(avatar)) {
				continue;
			}
			String key = StringUtil.toCacheKey(avatar);
			// Skips keys already cached and keys seen earlier in this pass, so two rows with the
			// same avatar cause only one request.
			if (AppConfig.imageCache.contains(key) || !keys.add(key)) {
				continue;
			}
			AvatarRequest request = new AvatarRequest();
			request.url = StringUtil.toFullUrl(avatar);
			request.cacheKey = key;
			request.cacheable = true;
			request.type = ImageType.Avatar;
			request.position = i;
			TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
			task.extra = request;
			tasks.add(task);
		}
		if (!tasks.isEmpty()) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}

	@Override
	protected String getTag() {
		// 可以叠开几个评论页，每个要有自己的名字
		return TAG + hashCode();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { CommentListProxy.COMMENT_LIST_EVENT,
				CommentListProxy.COMMENT_SENT_EVENT, CommentProxy.completeAction,
				CommentListProxy.COMMENT_FAILED_EVENT, CommentProxy.failedAction,
				NetInfoHandler.NET_INFO_ACTION, AvatarService.AVATAR_ACTION };
	}

	@Override
	public void handleNotification(INotification event) {
		TaskResult task = (TaskResult) event.getBody();
		if (!this.equals(task.payload)) {
			return;
		}
		String name = event.getName();
		if (name.equals(AvatarService.AVATAR_ACTION)) {
			AvatarResult result = (AvatarResult) task.info;
			// A downloaded avatar redraws the whole list; a failed download changes nothing.
			if (result.bitmap != null) {
				AppConfig.imageCache.put(((AvatarRequest) task.extra).cacheKey, result.bitmap,
						result.data);
				commentAdapter.notifyDataSetChanged();
			}
			return;
		}
		CommentRequest request = (CommentRequest) task.extra;
		// Success means the list loaded, a work comment was sent, or CommentProxy completed; any
		// other event name reaching here is a failure.
		boolean done = name.equals(CommentListProxy.COMMENT_LIST_EVENT)
				|| name.equals(CommentListProxy.COMMENT_SENT_EVENT)
				|| name.equals(CommentProxy.completeAction);
		try {
			// A set comment field marks the reply to a post; load requests never set it.
			if (request.comment != null) {
				Comment comment = findSending(request.comment);
				if (comment != null) {
					// If no pending row has the same content, the reply changes nothing. On
					// success, add_time is also taken from the JSON reply.
					comment.status = done ? UploadStatus.Finished : UploadStatus.Failed;
					if (done) {
						comment.time = new JSONObject((String) task.info).getString("add_time");
					}
					commentAdapter.notifyDataSetChanged();
				}
			} else if (!done) {
				// A NET_INFO_ACTION failure shows the message carried by its ProxyRequest; other
				// failures show a fixed text.
				showLoadFailed(name.equals(NetInfoHandler.NET_INFO_ACTION) ? ((ProxyRequest) task.tag)
						.getMessage() : "评论加载失败");
			} else if (!commentType.equals("work") && !commentType.equals("workSet")
					&& examInfoId == null) {
				// A successful first step for examination or university yields only exam_info_id.
				// loadComments is then called again and, now that examInfoId is set, requests the
				// comments themselves.
				examInfoId = new JSONObject((String) task.info).getString("exam_info_id");
				loadComments();
			} else {
				// Any later success is parsed as the comment array.
				showComments(new JSONArray((String) task.info));
			}
		} catch (JSONException e) {
			// Bad JSON in any reply, including a send reply, ends in the load-failed dialog.
			showLoadFailed("评论加载失败");
		}
	}

	private void showComments(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Comment comment = new Comment();
			comment.userId = o.getInt("user_id");
			comment.userName = o.getString("user_name");
			// Every * in avatar_path is replaced by 64 before the path is stored.
			comment.avatar = o.getString("avatar_path").replace("*", "64");
			comment.content = o.getString("comment");
			comment.time = o.getString("add_time");
			// rid is read as a number and kept as text.
			comment.replyTo = String.valueOf(o.getInt("rid"));
			comment.workId = targetId;
			comment.status = UploadStatus.Finished;
			commentList.add(comment);
		}
		loadingView.setVisibility(View.GONE);
		// The none view shows only when the list is still empty after parsing.
		noneView.setVisibility(commentList.isEmpty() ? View.VISIBLE : View.GONE);
		commentAdapter.notifyDataSetChanged();
		// Sending becomes possible only here, after the first list has arrived.
		sendButton.setEnabled(true);
		// 等列表排好再取头像
		handler.sendEmptyMessageDelayed(1000, 300);
	}

	private void showLoadFailed(String message) {
		loadingView.setVisibility(View.GONE);
		// With setCancelable(false), only the button closes the dialog, and its listener is
		// FinishDialogClickListener.
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new FinishDialogClickListener(this)).show();
	}

	/** 正在发送的、内容相同的第一条评论 */
	private Comment findSending(String content) {
		// Scans from the top, so when two pending comments have the same text, the newer one at
		// index 0 matches first. For example, after posting "hi" twice, the first reply updates
		// the second post's row.
		for (Comment comment : commentList) {
			if (comment.status == UploadStatus.Sending && comment.content.equals(content)) {
				return comment;
			}
		}
		return null;
	}

	private void postComment() {
		String content = messageEdit.getText().toString();
		// Whitespace-only input is ignored, but non-blank text is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		Comment comment = new Comment();
		comment.userId = AppConfig.loginState.user.id;
		comment.userName = AppConfig.loginState.user.email;
		comment.avatar = AppConfig.loginState.user.avatarPath;
		comment.content = content;
		// New comments here are never replies, so replyTo is always "0".
		comment.replyTo = "0";
		comment.workId = targetId;
		comment.status = UploadStatus.Sending;
		// Added before the request is sent, so the row shows as Sending at once.
		commentList.add(0, comment);
		noneView.setVisibility(View.GONE);
		commentAdapter.notifyDataSetChanged();
		messageEdit.setText("");
		if (commentType.equals("work")) {
			sendWorkComment(comment.content, comment.replyTo, comment.workId);
		} else {
			sendWorkSetComment(comment.content, comment.replyTo);
		}
	}

	@Override
	public void onAvatarClick(Comment comment) {
		Intent intent;
		// Your own comments open the own-profile page; anyone else's page gets user_id and
		// user_name.
		if (comment.userId == AppConfig.loginState.user.id) {
			intent = new Intent(this, UserCenterSelfActivity.class);
		} else {
			intent = new Intent(this, UserCenterOtherActivity.class);
			intent.putExtra("user_id", comment.userId);
			intent.putExtra("user_name", comment.userName);
		}
		startActivity(intent);
	}

	@Override
	public void onContentClick(Comment comment) {
		// Only failed rows react, and the dialog offers resend or delete through
		// CommentDialogClickListener.
		if (comment.status == UploadStatus.Failed) {
			new AlertDialog.Builder(this).setItems(new String[] { "重新发送", "删除" },
					new CommentDialogClickListener(this, comment)).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:
			postComment();
			break;
		case R.id.emotion_btn:
			if (emotePanel.getVisibility() == View.VISIBLE) {
				emoteButton.setImageResource(R.drawable.icon_chat_emote_normal);
				emotePanel.setVisibility(View.GONE);
			} else {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
				// The keyboard is hidden before the panel shows, and the button then shows a
				// keyboard icon to switch back.
				emoteButton.setImageResource(R.drawable.icon_chat_keyboard_normal);
				emotePanel.setVisibility(View.VISIBLE);
			}
			break;
		}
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
		// Removing message 1000 keeps the delayed avatar load from reaching a destroyed activity.
		handler.removeMessages(1000);
		super.onDestroy();
	}
}
