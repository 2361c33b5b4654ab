/*
 * Drives a pull-to-load list of recommendations for one user, location and category. A bottom pull
 * raises the page and sends "get_recomment", and the matching complete or failed notification
 * fills the adapter or rolls the page back. Avatars for visible rows are requested in batches;
 * each arriving avatar is cached and posted to the handler, which draws it on the main thread. A
 * worker thread drains pendingRequests under that list's monitor until onRemove clears running and
 * wakes it.
 */
package com.tellevo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.adapter.RecommendAdapter;
import com.tellevo.handler.ImageHandler;
import com.tellevo.model.Recommendation;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.RecommendProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

import java.util.ArrayList;
import java.util.LinkedList;

public class StudioMediator
        extends Mediator
        implements PullToRefreshBase.OnRefreshListener<ListView>,
        RecommendAdapter.RecommendAdapterListener {
    private Context context;
    private String location;
    private String category;
    PullToRefreshListView listView;
    private RecommendAdapter adapter;
    public static final String MEDIATOR_NAME = "studioMediator";

    public static final String GET_STUDIO_COMPLETE = "get_studio_complete";

    public static final String GET_STUDIO_FAILED = "get_studio_failed";

    static final int MSG_LOAD_AVATAR = 0;

    static final int MSG_REFRESH_LIST = 1;

    private Intent intent;

    /**
     * Read by the worker at the top of each loop pass; onRemove sets it false to end that thread.
     */
    boolean running = true;
    /**
     * Shared with the worker thread. Every access is synchronized on this list, which is also the
     * monitor the worker waits on.
     */
    LinkedList<TaskResult> pendingRequests = new LinkedList<TaskResult>();
    Handler handler = null;
    private Thread worker = null;
    private int userId;
    /**
     * The last page requested. It starts at 1, is set by each load method, rises with a bottom
     * pull and steps back when that page fails.
     */
    private int page = 1;

    /**
     * The data passed in must be a PullToRefreshListView. The worker thread starts here and runs
     * until onRemove.
     */
    public StudioMediator(String name, Object data, int userId,String location,String category,Context context) {
        super(name, data);
        this.context=context;
        this.userId=userId;
        this.location=location;
        this.category=category;
        if (handler == null) {
            handler = createHandler();
        }
        if (worker == null) {
            worker = createWorker();
            worker.start();
        }


        listView = getListView();

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView.demo();

        listView.setOnRefreshListener(this);

        this.listView.getRefreshableView().setOnScrollListener( new StudioMediatorScrollListener(this));


    }

    private PullToRefreshListView getListView() {
        return (PullToRefreshListView) getViewComponent();
    }

    @Override
    public void handleNotification(INotification notification) {
        TaskResult result = (TaskResult) notification.getBody();
        // Every mediator that registered these names receives each notification; only results
        // whose payload is this mediator are handled.
        if (!result.payload.equals(this)) {
            return;
        }
        String name = notification.getName();
        if (name.equals("get_recomment_complete")) {
            RecommendProxy recommendProxy = (RecommendProxy) result.tag;
            listView.onRefreshComplete();
            String type=(String)recommendProxy.getData();
            // The three types are handled alike. A type outside them adds nothing, but
            // GET_STUDIO_COMPLETE is still sent.
            if(type.equals("studio")){
                addRecommendations((ArrayList) result.info);
            }
            else if(type.equals("teacher")){
                addRecommendations((ArrayList) result.info);
            }
            else if(type.equals("studio_main")){
                addRecommendations((ArrayList) result.info);
            }
            sendNotification(GET_STUDIO_COMPLETE, result);
        } else if (name.equals("get_recomment_failed")) {
            // Stops the refresh indicator first. For example, a failed request for page 3 while
            // page is 3 drops page to 2, so the next pull raises it back to 3; a failed page 1
            // leaves page at 1.
            listView.onRefreshComplete();
            // The page that failed is asked for again by the next pull.
            if (page > 1 && ((RecommendProxy.RecommendQuery) result.extra).page == page) page--;

            // Before any data has arrived, the failure is reported as GET_STUDIO_FAILED. Once an
            // adapter exists, a failed later page is reported as complete.
            if (adapter == null) {
                sendNotification(GET_STUDIO_FAILED, result);
            } else {
                sendNotification(GET_STUDIO_COMPLETE, result);
            }
        } else if (name.equals(AvatarService.AVATAR_ACTION)) {
            AvatarService.AvatarRequest request = (AvatarService.AvatarRequest) result.extra;
            // The fresh avatar clears any stale mark, so refreshVisibleAvatars stops requesting
            // this key while it stays cached.
            AppConfig.staleImages.remove(request.cacheKey);
            AvatarService.AvatarResult avatarresult = (AvatarService.AvatarResult) result.info;
            if (avatarresult.bitmap != null) {
                Message message = Message.obtain();
                message.obj = result;
                message.what = MSG_LOAD_AVATAR;
                // The view update is posted to the handler. The cache keeps both the decoded and
                // the raw data before data is dropped from the result.
                handler.sendMessage(message);
                AppConfig.imageCache.put(request.cacheKey, avatarresult.bitmap, avatarresult.data);
            }
            avatarresult.data = null;
        }

    }

    /**
     * Chooses between first fill, replace and append. With no adapter yet, the list becomes the
     * new adapter's data; with an adapter, page 1 rebuilds it and later pages append item by item.
     * An empty list changes nothing.
     */
    private void addRecommendations(ArrayList<Recommendation> recommendationList) {
        int count = recommendationList.size();

        Logger.getInstance().log("StudioMediator 146 count = " + count + " page = " + page);
        if (count > 0) {
            // A page of fewer than 10 items turns pulling off; for example, 7 results on page 2
            // leave no way to pull for page 3. Ten or more items keep pull-from-end active.
            if (count < 10) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // 填充数据
            if (adapter == null) {
                setupAdapter(recommendationList);
                // 等列表排好行之后再取可见行的头像
                listView.post(this::refreshVisibleAvatars);
                adapter.notifyDataSetChanged();
            } else {
                if (page == 1) {
                    if (adapter != null) {
                        adapter.clear();
                        // With an adapter already set, page 1 replaces the whole list with a new
                        // adapter instead of appending to it.
                        setupAdapter(recommendationList);
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                                adapter.add(recommendationList.get(i));
                    }
                }
                listView.post(this::refreshVisibleAvatars);
                adapter.notifyDataSetChanged();
            }

        }
    }

    private void setupAdapter(ArrayList<Recommendation> recommendationList) {
        adapter = new RecommendAdapter(context,
                R.layout.recomment_item, recommendationList,category, this);
        listView.setAdapter(adapter);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{AvatarService.AVATAR_ACTION, "get_recomment_complete", "get_recomment_failed"};
    }

    /**
     * The three load methods differ only in the query field they fill (userId, location or none)
     * and the type tag sent along. Each one sets page first, so a later failure can be matched
     * against it.
     */
    public void loadStudioPage(int page) {
        this.page = page;
        TaskResult task = TaskResult.of(this,TaskResult.ResultAction.Quite);
        RecommendProxy.RecommendQuery recommendQuery = new RecommendProxy.RecommendQuery();
        recommendQuery.page = page;
        recommendQuery.userId=this.userId;
        task.extra = recommendQuery;
        sendNotification("get_recomment", task,"studio");
    }
    public void loadTeacherPage(int page){
        this.page = page;
        TaskResult task = TaskResult.of(this,TaskResult.ResultAction.Quite);
        RecommendProxy.RecommendQuery recommendQuery = new RecommendProxy.RecommendQuery();
        recommendQuery.page = page;
        recommendQuery.location=this.location;
        task.extra = recommendQuery;
        sendNotification("get_recomment", task,"teacher");
    }

    public void loadMainPage(int page){
        this.page = page;
        TaskResult task = TaskResult.of(this,TaskResult.ResultAction.Quite);
        RecommendProxy.RecommendQuery recommendQuery = new RecommendProxy.RecommendQuery();
        recommendQuery.page = page;
        task.extra = recommendQuery;
        sendNotification("get_recomment", task,"studio_main");
    }

    @Override
    public void onRecommendationClick(Recommendation recommendation) {
        if (recommendation.userId == AppConfig.loginState.user.id){
            intent=new Intent(context,UserCenterSelfActivity.class);
        }
        else{
            intent=new Intent(context,UserCenterOtherActivity.class);
            intent.putExtra("user_id",recommendation.userId);
            intent.putExtra("user_name",recommendation.name);
        }
        context.startActivity(intent);
    }

    /**
     * Builds one avatar request for each visible row whose key is missing from imageCache or
     * marked stale, and sends them together as one GET_IMAGE_ACTION notification. Null items and
     * rows without an avatar are skipped, and nothing is sent if no row needs one.
     */
    public void refreshVisibleAvatars() {
        ListView listview = listView.getRefreshableView();

        int i = listview.getFirstVisiblePosition();
        int j = listview.getLastVisiblePosition();

        // First greater than last means no rows are laid out yet, for example 0 and -1 on an empty
        // list.
        if (i > j)
            return;

        ArrayList<TaskResult> list = new ArrayList<TaskResult>();
        while (i <= j) {
            // 获取位于 i 位置的推荐项
            Recommendation recommend = (Recommendation) listview.getItemAtPosition(i);
            if (recommend != null
                    && !StringUtil.isEmpty(recommend.avatar)) {
                String avatarPath = StringUtil.toCacheKey(recommend.avatar);
                // Check if we have the avatar already
                if (!AppConfig.imageCache.contains(avatarPath)
                        || AppConfig.staleImages.contains(avatarPath)) {

                    TaskResult task = TaskResult.of(this,
                            TaskResult.ResultAction.Quite);
                    AvatarService.AvatarRequest request = new AvatarService.AvatarRequest();
                    request.url = StringUtil.toFullUrl(recommend.avatar);
                    request.cacheable = true;
                    request.type = AvatarService.ImageType.Avatar;
                    // The list position is stored so the handler can find the row later as
                    // position minus first visible position.
                    request.position = i;
                    request.cacheKey = avatarPath;
                    task.extra = request;
                    list.add(task);
                }
            }
            i++;
        }

        if (list.size() > 0) {
            sendNotification(ImageHandler.GET_IMAGE_ACTION, list);
        }

    }

    // 刷新的时候触发此事件
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without an adapter there is no page to continue from, so the pull indicator is stopped
        // at once.
        if (adapter == null) {
            listView.onRefreshComplete();
            return;
        }
        String label = DateUtils.formatDateTime(listView
                .getRefreshableView().getContext().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);


        // For example, after page 1 has loaded, a bottom pull raises page to 2 and calls the
        // loader for category "Teacher", "Studio" or "main"; the match is case-sensitive.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // 上拉刷新
            page++;
            if(this.category.equals("Teacher"))
                loadTeacherPage(page);
            else if (this.category.equals("Studio"))
                loadStudioPage(page);
            else if (this.category.equals("main"))
                loadMainPage(page);
        }
    }

    private Handler createHandler() {
        return new StudioMediatorHandler(this);
    }

    private Thread createWorker() {
        return new Thread(new StudioMediatorWorker(this));
    }

    /**
     * Appends under the list's lock, and notify wakes the worker if it is waiting on an empty
     * queue; the adapter redraws afterwards.
     */
    public void enqueueRequest(TaskResult task) {

        synchronized (pendingRequests) {
            pendingRequests.addLast(task);
            pendingRequests.notify();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops every pending task but leaves running unchanged, so the worker keeps waiting for new
     * tasks.
     */
    public void clearQueue() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
    }


    @Override
    public void onRemove() {
        super.onRemove();

        // running is cleared before notify, so the woken worker finds the queue empty, loops back,
        // sees false and returns.
        running = false;
        synchronized (pendingRequests) {
            pendingRequests.clear();
            pendingRequests.notify();
        }
    }

}
