/*
 * Acts as a PureMVC mediator around a PullToRefreshListView that holds the news items in mItems.
 * Pull gestures call requestNews with a signed id, and NEWS_LOADED replies replace, prepend or
 * append items according to that sign. Visible avatars are then requested in one GET_IMAGE_ACTION
 * batch and arrive back through AVATAR_ACTION. A long press stores the row position and opens a
 * delete dialog, and DELETE_SUCCESS removes the item at that stored position.
 */
package com.tellevo;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.adapter.MessageAdapter;
import com.tellevo.adapter.MessageAdapter.MessageListener;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.UserNewsListHandler;
import com.tellevo.model.Message;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.MessageUtils;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.proxy.StudioProxy;
import com.tellevo.proxy.UserMsgProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows news items in a pull-to-refresh list. It loads avatars for the rows on screen and deletes
 * an item after a long press and confirmation. handleNotification below handles each action name
 * listed in listNotificationInterests().
 */
public class UserNewsListActivity extends Mediator implements
        OnClickListener, OnRefreshListener<ListView>, MessageListener {
    public static final String TAG = "MsgUsersListActivity";

    /**
     * Sent after each NEWS_LOADED. The _NULL variant is sent only when the load is empty and no
     * adapter has been set yet.
     */
    public static String INIT_COMPLETE_ACTION = "news_list_init_complete";
    public static String INIT_COMPLETE_NULL_ACTION = "news_list_init_complete_null";

    public static String INIT_FAILED_ACTION = "news_list_init_failed";

    private PullToRefreshListView mListView;
    private MessageAdapter mAdapter;

    /**
     * Carries the what 1 message that makes UserNewsHandler call loadVisibleAvatars.
     */
    private Handler mHandler = null;

    /**
     * Backing list given to the adapter; a load with id 0 replaces this reference with the
     * received list.
     */
    private ArrayList<Message> mItems = new ArrayList<Message>();
    /**
     * Row position saved by showDeleteDialog; DELETE_SUCCESS removes the item at this index.
     */
    private int mSelectedPosition;
    Context mContext;
    private Message mSelectedItem;
    private View mCurrentView;
    private List<Message> mCurrentList;
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_DELETE = 1;

    Dialog mDeleteDialog;
    /**
     * Opened by DeleteClickListener and dismissed on DELETE_SUCCESS or DELETE_FAILED.
     */
    ProgressDialog mProgressDialog;

    /**
     * The view component given to the constructor must be a PullToRefreshListView, or this cast
     * fails.
     */
    final PullToRefreshListView getListView() {
        return (PullToRefreshListView) getViewComponent();
    }

    public UserNewsListActivity(String name, Object view, Context context) {
        super(name, view);
        mContext = context;

        if (mHandler == null) {
            mHandler = createHandler();
        }

        // Mode.BOTH lets the user pull at either end, and both gestures end in onRefresh; the
        // scroll listener reloads avatars when scrolling stops.
        mListView = getListView();
        mListView.getRefreshableView().setVisibility(View.VISIBLE);
        mListView.setMode(Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new UserNewsScrollListener(this));
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] { StudioProxy.NEWS_LOADED, StudioProxy.NEWS_LOAD_FAILED,
                UserMsgProxy.DELETE_SUCCESS, UserMsgProxy.DELETE_FAILED, AvatarService.AVATAR_ACTION };
    }

    @Override
    public void handleNotification(INotification msg) {
        TaskResult result = (TaskResult) msg.getBody();
        String action = msg.getName();

        if (action.equals(StudioProxy.NEWS_LOADED)) {
            mListView.onRefreshComplete();

            ArrayList<Message> list = (ArrayList<Message>) result.info;
            int size = list.size();
            Log.i("888", "UserNewListActivity 130 count = " + size);
            // An empty reply changes no items and only reports completion.
            if (size == 0) {
                if (mAdapter == null)
                    sendNotification(INIT_COMPLETE_NULL_ACTION, result);
                else
                    sendNotification(INIT_COMPLETE_ACTION, result);
            } else {
                // id 0 replaces the list, a positive one puts newer items on top, a negative one
                // appends older items
                long user_news_id = (Long) result.extra;
                Logger.getInstance().log("=====================user_news_id " + user_news_id);
                // Example: after a pull from the top with the first item at timestamp 1500, the id
                // is 1500, and the received items go in front of the current ones in their
                // received order.
                if (user_news_id > 0) {
                    mItems.addAll(0, list);
                } else if (user_news_id == 0) {
                    // Clearing empties the old list object before the field points at the received
                    // one.
                    mItems.clear();
                    mItems = list;
                    // Both branches build a new adapter. The first-load branch returns before
                    // notifyDataSetChanged and loadVisibleAvatars, so avatar loading is left to
                    // the what 1 message that sendRefreshMessage posts, which runs in a later
                    // message rather than inside this call.
                    if (mAdapter == null) {
                        setAdapterData(mItems);
                        sendRefreshMessage();
                        sendNotification(INIT_COMPLETE_ACTION, result);
                        return;
                    } else {
                        setAdapterData(mItems);
                        sendRefreshMessage();
                        sendNotification(INIT_COMPLETE_ACTION, result);
                    }
                } else {
                    Logger.getInstance().log("=====================");
                    // A negative id means older items, and each one is added at the end; for
                    // example, id -900 after pulling up past the item with timestamp 900.
                    for (int i = 0; i < size; i ++) {
                        Logger.getInstance().log("===========6==========");
                        mItems.add(list.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
                loadVisibleAvatars();
            }

        } else if (action.equals(AvatarService.AVATAR_ACTION) && result.payload == this) {
            // Only avatar replies whose payload is this instance reach here. Replies for other
            // receivers match none of the remaining checks and are ignored.
            AvatarRequest req = (AvatarRequest) result.extra;
            AvatarResult data = (AvatarResult) result.info;
            // The raw bytes are decoded here; a null bitmap means nothing is cached or shown.
            data.bitmap = ImageUtil.decodeBytes(data.data);
            if (data.bitmap != null) {
                // The cache gets both bitmap and bytes under the key that loadVisibleAvatars
                // computed, so later scans skip this avatar unless it is listed in staleImages.
                AppConfig.imageCache.put(req.cacheKey, data.bitmap, data.data);
                data.data = null;

                final ListView listView = getListView().getRefreshableView();
                int firstPos = listView.getFirstVisiblePosition();
                // The stored adapter position becomes a child index among the visible rows. If the
                // row has scrolled away, the child is null and only the cache update remains.
                View child = listView.getChildAt(req.position - firstPos);
                if (child != null) {
                    ImageView imageView = (ImageView) child.findViewById(R.id.user_avatar);
                    if (imageView != null) {
                        // The cache keeps the plain decoded bitmap; the BitmapUtils.toRoundBitmap form
                        // is made only for display.
                        imageView.setImageBitmap(BitmapUtils.toRoundBitmap(data.bitmap));
                    }
                }
            }
        } else if (action.equals(StudioProxy.NEWS_LOAD_FAILED)) {
            // Stops the pull spinner and passes the same result on as INIT_FAILED_ACTION.
            getListView().onRefreshComplete();
            sendNotification(INIT_FAILED_ACTION, result);
        } else if (action.equals(UserMsgProxy.DELETE_SUCCESS)) {
            // mSelectedPosition comes from the last long press, so this removes the row that was
            // confirmed in the delete dialog.
            mItems.remove(mSelectedPosition);
            mAdapter.notifyDataSetChanged();
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } else if (action.equals(UserMsgProxy.DELETE_FAILED)) {
            // The item stays in the list; only a toast is shown and the progress dialog is closed.
            Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    /**
     * what 1 is the code that UserNewsHandler maps to loadVisibleAvatars.
     */
    private void sendRefreshMessage() {
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Until a first load has set an adapter there are no items to anchor a request on, so the
        // refresh ends at once without a request.
        if (mAdapter == null) {
            mListView.onRefreshComplete();
        } else {
            String label = DateUtils.formatDateTime(
                    mListView.getRefreshableView().getContext()
                            .getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            // pulling down asks for newer items, pulling up for older ones (negated id)
            if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {
                // Example: with the first item at timestamp 1500 this calls requestNews(1500);
                // with no items it falls back to 0, a full reload.
                if (mAdapter.getCount() > 0)
                    requestNews(mAdapter.getMessage(0).timestamp);
                else
                    requestNews(0);

            } else if (mListView.getCurrentMode() == Mode.PULL_FROM_END) {
                // Example: with the last item at timestamp 900 this calls requestNews(-900), which
                // handleNotification appends; an empty list falls back to 0.
                if (mAdapter.getCount() > 0)
                    requestNews(-mAdapter.getMessage(mAdapter.getCount() - 1).timestamp);
                else
                    requestNews(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The id travels as the request's extra; its sign follows the same convention that
     * handleNotification applies when reading result.extra.
     */
    public void requestNews(long news_id) {
        String action = UserNewsListHandler.LOAD_NEWS_ACTION;
        TaskResult request = TaskResult.of(this, TaskResult.ResultAction.Quite);
        request.extra = news_id;
        sendNotification(action, request);
    }

    /**
     * Scans the visible rows and builds one image request for each avatar that is missing from
     * AppConfig.imageCache or listed in AppConfig.staleImages. All of them are sent together in
     * one GET_IMAGE_ACTION notification, and none is sent when every visible avatar is cached.
     */
    public void loadVisibleAvatars() {
        final ListView listView = getListView().getRefreshableView();
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();

        // With no rows laid out, the first position can exceed the last, for example 0 and -1, and
        // the scan is skipped.
        if (firstPos > lastPos)
            return;
        ArrayList<TaskResult> params = new ArrayList<TaskResult>();

        for (int i = firstPos; i <= lastPos; i++) {
            Message data = (Message) listView.getItemAtPosition(i);
            // Rows with no item are skipped, as are items without an avatarPath.
            if (data == null)
                continue;
            if (StringUtil.isEmpty(data.avatarPath))
                continue;
            String key = StringUtil.toCacheKey(data.avatarPath);
            // request avatars that are not cached yet or marked as stale
            if (!AppConfig.imageCache.contains(key)
                    || AppConfig.staleImages
                    .contains(key)) {
                TaskResult request = TaskResult.of(this,
                        TaskResult.ResultAction.Quite);
                AvatarRequest obj = new AvatarRequest();
                obj.url = StringUtil.toFullUrl(data.avatarPath);
                obj.cacheable = true;
                obj.type = ImageType.Avatar;
                // The list position goes with the request so that the reply can find the row
                // again.
                obj.position = i;
                obj.cacheKey = key;
                request.extra = obj;
                params.add(request);
            }
        }
        if (params.size() > 0)
            sendNotification(ImageHandler.GET_IMAGE_ACTION, params);
    }

    @Override
    public void onAvatarClick(Message item) {

        // Marks the item viewed both through MessageUtils and on the object, then opens that
        // user's page with user_id and user_name extras.
        MessageUtils.markViewed(mContext, item);
        item.read = true;
        Intent intent = new Intent(mContext, UserCenterOtherActivity.class);
        intent.putExtra("user_id", item.userId);
        intent.putExtra("user_name", item.nickName);
        // NEW_TASK is needed when mContext is not an Activity, since Android rejects startActivity
        // from other contexts without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onItemClick(Message item) {
        MessageUtils.markViewed(mContext, item);
        item.read = true;
        MessageUtils.open(mContext, item);
    }

    /**
     * Each call builds a new adapter with this mediator as its MessageListener, so clicks and long
     * presses come back here.
     */
    public void setAdapterData(ArrayList<Message> items) {
        mAdapter = new MessageAdapter(getListView().getContext(), items, this);
        mListView.setAdapter(mAdapter);
    }

    private Handler createHandler() {
        return new UserNewsHandler(this);
    }

    @Override
    public void onItemLongClick(Message item, int position, View currentView, List<Message> msgList) {
        mCurrentView = currentView;
        mCurrentList = msgList;
        Logger.getInstance().log("UserNewslist 407 position = " + position);
        showDeleteDialog(item, position);
    }

    /**
     * Builds the delete dialog from the delete_item layout, gives its delete text a
     * DeleteClickListener for this item, and stores the position for DELETE_SUCCESS.
     */
    private void showDeleteDialog(Message bean, int position) {

        View inflate = LayoutInflater.from(mContext).inflate(R.layout.delete_item, null);
        TextView name = (TextView) inflate.findViewById(R.id.delete_name);
        name.setText(bean.nickName);
        TextView delete = (TextView) inflate.findViewById(R.id.delete);
        delete.setOnClickListener(new DeleteClickListener(this, bean));
        mSelectedPosition = position;

        mDeleteDialog = new AlertDialog.Builder(mContext).create();
        mDeleteDialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        mDeleteDialog.setContentView(inflate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Logger.getInstance().log("UserNewListActivity 415 news.user_name = " + bean.nickName);
    }
}
