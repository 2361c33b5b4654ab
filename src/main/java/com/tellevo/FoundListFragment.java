/*
 * Drives a pull-to-refresh list of found users with an auto-scrolling banner header, acting as a
 * PureMVC mediator. Requests go out as notifications (user pages, the banner list, image batches),
 * and results come back through handleNotification, which uses loadMode to decide whether to
 * replace or append adapter rows. Images are requested only for visible rows. Finished images are
 * cached, queued for a background loader thread and drawn through a Handler bound to the
 * constructing thread. The scroll listener, message handler, loader runnable and page listener all
 * reach into this object's package-visible fields, and onRemove stops the loader thread.
 */
package com.tellevo;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.adapter.ActivityListAdapter;
import com.tellevo.adapter.FoundUserAdapter;
import com.tellevo.controls.AutoScrollViewPager;
import com.tellevo.model.TaskResult;
import com.tellevo.model.User;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.proxy.BannerProxy;
import com.tellevo.proxy.FoundListProxy;
import com.tellevo.proxy.FoundListProxy.FoundListParams;
import com.tellevo.proxy.FoundListProxy.FoundListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.tellevo.handler.FindUsersHandler.FIND_USERS_ACTION;
import static com.tellevo.handler.ImageHandler.GET_IMAGE_ACTION;
import static com.tellevo.model.TaskResult.ResultAction.Quite;
import static com.tellevo.proxy.AvatarService.AVATAR_ACTION;
import static com.tellevo.proxy.FoundListProxy.completeAction;
import static com.tellevo.proxy.FoundListProxy.failedAction;

public class FoundListFragment extends Mediator implements PullToRefreshBase.OnRefreshListener<ListView>,
        FoundUserAdapter.OnUserActionListener {

    /**
     * Notification names sent by this mediator: init-complete after most successful loads,
     * update-complete after a "frist" reload over existing rows, and init-failed when the list
     * request fails.
     */
    public static final String ACTION_INIT_COMPLETE = "found_list_init_complete";
    public static final String ACTION_UPDATE_COMPLETE = "found_list_update_complete";
    public static final String ACTION_INIT_FAILED = "found_list_init_failed";

    /**
     * Message codes for uiHandler: MSG_LOAD_VISIBLE asks for loadVisibleImages on the handler's
     * thread, and MSG_IMAGE_LOADED carries a finished image TaskResult to draw into its row.
     */
    static final int MSG_LOAD_VISIBLE = 1;
    static final int MSG_IMAGE_LOADED = 0;
    private PullToRefreshListView refreshList;
    public static int PAGE_SIZE = 20;
    private FoundUserAdapter adapter;
    /**
     * 1-based page of the last user-list request; pulling up increments it, pulling down resets it
     * to 1, and a failed append rolls it back.
     */
    private int pageIndex = 1;
    Handler uiHandler = null;
    private Thread imageLoaderThread = null;
    private Context context;
    /**
     * Shared with the image loader thread and always touched under its own monitor; notify wakes
     * the loader waiting on it.
     */
    LinkedList<TaskResult> taskQueue = new LinkedList<TaskResult>();
    // "start", "end" or "frist": which kind of request the next result belongs to
    private String loadMode="";
    /**
     * Read by the loader thread's loop; only onRemove sets it false.
     */
    boolean running=true;
    private Prefs settings;
    private String[] selectedTags;
    /**
     * Makes showBanners run only for the first banner result, so the banner headers are added to
     * the list once and later results are ignored.
     */
    private boolean bannerRequested=false;
    private List<String> selectedTagNames=new ArrayList<String>();
    private AutoScrollViewPager bannerPager;
    private ActivityListAdapter bannerAdapter;
    /**
     * JSON fields copied from each banner object; index 0 is the image URL, used both as the
     * download source and as the source of the cache key.
     */
    private String[] bannerKeys = new String[] { "activityurl", "otherurl","id","viewCounts","activity_name" };
    /**
     * One map per banner, keyed by bannerKeys; its order defines the banner page indices.
     */
    List<Map<String,String>> bannerItems=new ArrayList<Map<String, String>>();
    LinearLayout indicatorLayout;
    /**
     * Banner image views by banner index; the banner adapter receives this same map.
     */
    private Map<Integer,ImageView> bannerViews=new HashMap<Integer,ImageView>();

    /**
     * The payload is the Mediator's view component and must be a PullToRefreshListView, because
     * getRefreshList casts it. The Handler is created here, so it binds to the looper of the
     * constructing thread, which must be the UI thread for its view updates. The loader thread
     * starts at once and waits until tasks are queued.
     */
    public FoundListFragment(String name, Object payload, Context context) {
        super(name, payload);
        this.context = context;
        if (uiHandler == null) {
            uiHandler = createUiHandler();
        }
        if(imageLoaderThread ==null){
            imageLoaderThread =createImageThread();
            imageLoaderThread.start();
        }
        refreshList = getRefreshList();
        // BOTH allows pull-down to reload from page 1 and pull-up to append the next page;
        // onRefresh tells them apart by the current mode.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(this);
        refreshList.demo();

        ListView actualListView = refreshList.getRefreshableView();
        // Images load when scrolling stops, through requestVisibleLoad.
        actualListView.setOnScrollListener(new FoundScrollListener(this));
    }

    private Handler createUiHandler() {
        return new FoundMessageHandler(this);
    }

    /**
     * Builds one image task for each missing picture in the visible rows and sends them as a
     * single GET_IMAGE_ACTION batch. ListView positions include header rows, so each request
     * subtracts the header count to get the adapter index, and FoundMessageHandler adds it back.
     * Example: with 2 headers, the row at list position 5 gets position 3.
     */
    public void loadVisibleImages() {
        ListView actualListView = this.getRefreshList().getRefreshableView();
        int start = actualListView.getFirstVisiblePosition();
        int end = actualListView.getLastVisiblePosition();

        // With no children laid out, the last visible position is the first minus one, so nothing
        // is requested.
        if (start <= end) {
            List<TaskResult> tasks = new ArrayList<TaskResult>();
            for (int i = start; i <= end; i++) {
                // Header rows added with addHeaderView(View) have null data, so they yield null
                // here and are skipped.
                User user = (User) actualListView.getItemAtPosition(i);
                if (user != null) {
                    if (user.worksSmall != null) {
                        // At most the first six thumbnails per user are fetched; for example, 9
                        // works give length 6 and 4 works give 4.
                        int length = user.worksSmall.length > 6 ? 6 : user.worksSmall.length;
                        for (int j = 0; j < length; j++) {
                            String imageUrl = StringUtil.toCacheKey(user.worksSmall[j]);
                            if (!AppConfig.imageCache.contains(imageUrl)) {
                                TaskResult task = TaskResult.of(this, Quite);
                                final AvatarRequest avatarRequest = new AvatarRequest();
                                avatarRequest.url = StringUtil.toFullUrl(user.worksSmall[j]);
                                avatarRequest.cacheable = true;
                                avatarRequest.type = ImageType.Thumbnail;
                                avatarRequest.position = i - actualListView.getHeaderViewsCount();
                                avatarRequest.cacheKey = imageUrl;
                                task.extra = avatarRequest;
                                tasks.add(task);
                            }
                        }
                    }
                    if (!StringUtil.isBlank(user.avatarPath)) {
                        String photoUrl = StringUtil.toCacheKey(user.avatarPath);
                        // Avatars are fetched again when cached but listed in staleImages; the
                        // AVATAR_ACTION branch removes that mark when the image arrives.
                        if (AppConfig.imageCache.contains(photoUrl) && !AppConfig.staleImages.contains(photoUrl))
                            continue;
                        TaskResult task = TaskResult.of(this, Quite);
                        final AvatarRequest avatarRequest = new AvatarRequest();
                        avatarRequest.url = StringUtil.toFullUrl(user.avatarPath);
                        avatarRequest.cacheable = true;
                        avatarRequest.type = ImageType.Avatar;
                        avatarRequest.position = i - actualListView.getHeaderViewsCount();
                        avatarRequest.cacheKey = photoUrl;
                        task.extra = avatarRequest;
                        tasks.add(task);
                    }
                }
            }

            // No notification is sent when everything visible is already cached.
            if (tasks.size() > 0) this.sendNotification(GET_IMAGE_ACTION, tasks);
        }
    }



    private Thread createImageThread() {
        return new Thread(new ImageLoaderRunnable(this));
    }

    /**
     * Casts the view component passed to the constructor; any other view type fails here with a
     * ClassCastException.
     */
    final PullToRefreshListView getRefreshList() {
        return (PullToRefreshListView) this.getViewComponent();
    }


    /**
     * Posts MSG_LOAD_VISIBLE instead of calling loadVisibleImages directly, so the work runs on
     * the handler's thread whoever asks, for example the scroll listener.
     */
    final void requestVisibleLoad() {
        Message message = Message.obtain();
        message.what = MSG_LOAD_VISIBLE;
        uiHandler.sendMessage(message);
    }


    /**
     * Stops the loader: clearing the queue and notifying wakes it from wait. It then finds the
     * queue empty, loops, sees running false and ends.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        running=false;
        synchronized (taskQueue) {
            taskQueue.clear();
            taskQueue.notify();
        }
    }


    /**
     * Only results whose payload is this mediator are handled, and every notification of interest
     * is expected to carry a TaskResult body.
     */
    @Override
    public void handleNotification(INotification event) {
        TaskResult taskResult = (TaskResult) event.getBody();
        if (taskResult.payload.equals(this)) {
            String action = event.getName();
            if (action.equals(completeAction)) {
                FoundListProxy tag = (FoundListProxy) taskResult.tag;
                refreshList.onRefreshComplete();
                // The proxy's data holds the status string; anything other than "1" only stops the
                // refresh spinner and leaves the list as it is.
                String status = (String) tag.getData();
                if (status.equals("1")) {
                    FoundListResult result = (FoundListResult) taskResult.info;
                    int length = result.foundItems.size();
                    // An empty page clears the rows, except when appending, where an empty page
                    // just adds nothing.
                    if (length==0){
                        if (!loadMode.equals("end") && adapter!=null) adapter.clear();
                        this.sendNotification(ACTION_INIT_COMPLETE, taskResult);
                    }else {
                        // "end" is a pull-up append onto the existing adapter; onRefresh requests
                        // "end" only when an adapter already exists.
                        if (loadMode.equals("end")) {
                            for (int i = 0; i < length; i++) {
                                adapter.add(result.foundItems.get(i));
                                adapter.notifyDataSetChanged();
                            }
                        } else if(loadMode.equals("start")){
                            if (adapter==null){
                                initAdapter(result.foundItems);
                                requestVisibleLoad();
                                this.sendNotification(ACTION_INIT_COMPLETE, taskResult);
                            }else {
                                adapter.clear();
                                initAdapter(result.foundItems);
                                requestVisibleLoad();
                                this.sendNotification(ACTION_INIT_COMPLETE, taskResult);
                            }
                        }else if(loadMode.equals("frist")){
                            if (adapter!=null){
                                int count=adapter.getCount()<10?adapter.getCount():10;
                                List<User> users = new ArrayList<User>();
                                for (int i=0;i<count;i++){
                                    users.add(adapter.getItem(i));
                                }
                                adapter.clear();
                                initAdapter(result.foundItems);
                                loadVisibleImages();
                                requestVisibleLoad();
                                adapter.notifyDataSetChanged();
                                this.loadBannerList();
                                this.sendNotification(ACTION_UPDATE_COMPLETE, taskResult);
                            }else {
                                initAdapter(result.foundItems);
                                loadVisibleImages();
                                requestVisibleLoad();
                                this.loadBannerList();
                                this.sendNotification(ACTION_INIT_COMPLETE, taskResult);
                            }
                        }else {
                            initAdapter(result.foundItems);
                            loadVisibleImages();
                            requestVisibleLoad();
                            this.sendNotification(ACTION_INIT_COMPLETE, taskResult);
                        }
                    }

                }
            }else if(action.equals(AVATAR_ACTION)){
                AvatarRequest avatarRequest = (AvatarRequest) taskResult.extra;
                AppConfig.staleImages.remove(avatarRequest.cacheKey);
                AvatarResult avatarResult=(AvatarResult)taskResult.info;
                enqueueTask(taskResult);
                if (avatarResult.bitmap!=null){
                    Message message = Message.obtain();
                    message.obj = taskResult;
                    message.what = MSG_IMAGE_LOADED;
                    uiHandler.sendMessage(message);
                    AppConfig.imageCache.put(avatarRequest.cacheKey, avatarResult.bitmap, avatarResult.data);
                }
                avatarResult.data=null;
                // FoundMessageHandler does not draw banner images. Instead, every banner view is
                // looked up by the cache-key tag set in showBanners and filled from the cache, so
                // any finished image also refreshes banners that are already cached.
                for (int i=0;i<bannerItems.size();i++){
                    String key = StringUtil.toCacheKey(bannerItems.get(i).get(bannerKeys[0]));
                    if(this.bannerPager!=null){
                        ImageView imageView = (ImageView) this.bannerPager.findViewWithTag(key);
                        Bitmap bitmap = AppConfig.imageCache.get(key);
                        if (imageView!=null&&bitmap!=null){
                            if(this.bannerAdapter!=null){
                                this.bannerAdapter.notifyDataSetChanged();
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }else if (action.equals(failedAction)){
                getRefreshList().onRefreshComplete();
                if (loadMode.equals("end")) pageIndex--;
                this.sendNotification(ACTION_INIT_FAILED,taskResult);
            }else if(action.equals(BannerProxy.completeAction)){
                String string=(String)taskResult.info;
                if(!bannerRequested){
                    bannerRequested=true;
                    showBanners(string);
                }
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{completeAction, failedAction, AVATAR_ACTION, BannerProxy.completeAction, BannerProxy.failedAction};
    }


    /**
     * Pull gestures do nothing until a first load has created the adapter. After that, the
     * last-updated label gets the current date and time, and the pull direction decides between
     * reload and append.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (adapter==null){
            getRefreshList().onRefreshComplete();
        } else {
            PullToRefreshListView pullToRefreshListView = getRefreshList();
            String label = DateUtils.formatDateTime(
                    pullToRefreshListView.getRefreshableView().getContext().getApplicationContext(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            if (pullToRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                pageIndex=1;
                requestFoundList(1,FilterConfig.roles,"start");
            } else if (pullToRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                pageIndex++;
                requestFoundList(pageIndex,FilterConfig.roles,"end");
            }
        }
    }

    /**
     * Replaces any previous adapter with a new one over the given list and attaches it, so the old
     * rows are dropped.
     */
    public void initAdapter(ArrayList<User> foundItems) {
        adapter = new FoundUserAdapter(getRefreshList().getContext(), R.layout.found_item, foundItems,this);
        getRefreshList().setAdapter(adapter);
    }


    @Override
    public void onItemClick(User user) {
        Intent intent = new Intent(context, WorkListActivity.class);
        intent.putExtra("user_id", user.userId);
        intent.putExtra("user_name", user.userName + "的作品");
        intent.putExtra("collect", false);
        context.startActivity(intent);
    }

    @Override
    public void onAvatarClick(User user) {
        Intent intent;
        // The signed-in user's own avatar opens the self centre with no extras; any other user's
        // avatar passes that user's id and name.
        if (user.userId == AppConfig.loginState.user.id) {
            intent = new Intent(context, UserCenterSelfActivity.class);
        } else {
            intent = new Intent(context, UserCenterOtherActivity.class);
            intent.putExtra("user_id", user.userId);
            intent.putExtra("user_name", user.userName);
        }
        context.startActivity(intent);
    }

    /**
     * Called from handleNotification with finished image tasks; notify wakes the waiting loader
     * thread. The adapter refresh afterwards makes rows rebind and pick up images already in the
     * cache.
     */
    public void enqueueTask(TaskResult task) {
        synchronized (taskQueue) {
            taskQueue.addLast(task);
            taskQueue.notify();
        }
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one FIND_USERS_ACTION request with filter, sex and paging parameters, and stores mode
     * in loadMode so handleNotification knows how to apply the reply. A later call overwrites
     * loadMode and pageIndex before an earlier reply arrives.
     */
    public void requestFoundList(final int page, final String[] tagKey,final String mode) {
        loadMode=mode;
        pageIndex=page;
        settings = Prefs.getInstance(context);
        TaskResult task = TaskResult.of(this, Quite);
        FoundListParams params = new FoundListParams();
        selectedTagNames.clear();
        String[] type_name = FilterConfig.typeIds;
        Map<String,String> maps=settings.loadFilterStates(tagKey);
        // Index 0 of tagKey is skipped, and tag i maps to type id i-1. Example: with 4 keys where
        // only tagKey[2] is "true", selectedTagNames becomes [typeIds[1]].
        for (int i=1;i<maps.size();i++){
            if (maps.get(tagKey[i]).equals("true")){
                selectedTagNames.add(type_name[i - 1]);
            }
        }
        // When no tag is selected, params.userTypes keeps its default.
        if (selectedTagNames.size()!=0){
            selectedTags=new String[selectedTagNames.size()];
            for (int i=0;i<selectedTags.length;i++){
                selectedTags[i]=selectedTagNames.get(i);
            }
            params.userTypes=selectedTags;
        }
        params.userSex=settings.getString("user_sex");
        params.page = page;
        params.count = 10;
        task.extra = params;
        // The third argument "1" is the notification type.
        this.sendNotification(FIND_USERS_ACTION, task, "1");
    }
    /**
     * The reply is handled in handleNotification under BannerProxy.completeAction.
     */
    private void loadBannerList(){
        TaskResult taskResult = TaskResult.of(this, Quite);
        this.sendNotification("get_banner_list", taskResult);
    }
    /**
     * Parses the banner JSON array, then adds two list headers: the auto-scrolling banner pager
     * with its indicator row, and the channel entry row. Each banner with an image URL gets an
     * image view tagged with its cache key plus an indicator dot, and missing images are fetched
     * as one BitImage batch.
     */
    private void showBanners(String data){
        if (data != null){
            bannerItems.clear();
            bannerViews.clear();
            Logger.getInstance().info("577 Bannel data = " + data);
            try {
                JSONArray jsonArray = new JSONArray(data);
                // A missing key makes getString throw; the catch then keeps the banners parsed
                // before it and drops the rest.
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    Map<String,String> map = new HashMap<String, String>();
                    for (int j=0;j<bannerKeys.length;j++){
                        String s = bannerKeys[j];
                        String value=object.getString(s);
                        value=value.replace("*","1");
                        map.put(s,value);
                    }
                    bannerItems.add(map);
                }
            }catch (Exception e){
                Logger.getInstance().error("591 Bannel e = " + e);
                e.printStackTrace();
            }

            // With no parsed banner, no header is added at all.
            if (bannerItems.size()==0){
                return;
            }



            // banner height is 7/32 of the screen width
            int width = AppConfig.screenWidth;
            // Example: width 1080 gives 7560 / 32 = 236 after integer division.
            int height = width * 7 / 32;
            ListView listView = this.refreshList.getRefreshableView();
            LayoutInflater inflater = LayoutInflater.from(context);
            View banner_view = inflater.inflate(R.layout.banner_item, null);
            banner_view.setMinimumWidth(width);
            bannerPager = (AutoScrollViewPager) banner_view.findViewById(R.id.banner_vp);
            this.indicatorLayout = (LinearLayout) banner_view.findViewById(R.id.next_img);
            ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
            params.width = AppConfig.screenWidth;
            params.height = height;
            bannerPager.setLayoutParams(params);
            indicatorLayout.setGravity(Gravity.BOTTOM);
            bannerAdapter = new ActivityListAdapter(context, bannerItems, bannerViews);
            bannerPager.setAdapter(bannerAdapter);
            //开始滚动
            bannerPager.startScroll();
            //设置几秒切换一次
            bannerPager.setInterval(3000);
            //设置是否循环滚动
            bannerPager.setCycle(true);
            //设置是否在手禁触摸禁止滚动
            bannerPager.setStopScrollWhenTouch(true);
            //设置滚动动画效果
            bannerPager.setBorderAnimation(true);
            bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));
            // The banner becomes the first header and the channel row the second;
            // loadVisibleImages subtracts this header count.
            listView.addHeaderView(banner_view);
            // banner 下面是用户列表频道的入口：第 N 项打开第 N-1 个频道
            View channels = inflater.inflate(R.layout.main_channel2, null);
            int[] channelItems = { R.id.list_item1, R.id.list_item2, R.id.list_item3, R.id.list_item4, R.id.list_item5 };
            for (int i = 0; i < channelItems.length; i++) {
                // Each iteration creates its own Intent, which its lambda captures, so entry i
                // carries channel2_type i.
                final Intent intent = new Intent(context, UserListActivity.class).putExtra("channel2_type", i);
                channels.findViewById(channelItems[i]).setOnClickListener(v -> context.startActivity(intent));
            }
            listView.addHeaderView(channels);
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
            List<TaskResult> tasks = new ArrayList<TaskResult>();
            // Indicator dots are 15 by 15 pixels and share one LayoutParams; the first is drawn as
            // current to match the pager's starting page.
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(15, 15);
            for (int i=0;i<bannerItems.size();i++){
                if (!StringUtil.isBlank(bannerItems.get(i).get(bannerKeys[0]))){
                    String key = StringUtil.toCacheKey(bannerItems.get(i).get(bannerKeys[0]));
                    ImageView image =new ImageView(context);
                    image.setTag(key);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setMinimumWidth(width);
                    bannerViews.put(i,image);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(indicatorParams);
                    imageView.setImageResource(i == 0 ? R.drawable.current : R.drawable.no_current);
                    indicatorLayout.addView(imageView);
                    // Uncached images are requested with position i as the banner index; cached
                    // ones are set right away.
                    if(!AppConfig.imageCache.contains(key)){
                        TaskResult task = TaskResult.of(this, Quite);
                        final AvatarRequest avatarRequest = new AvatarRequest();
                        avatarRequest.url = StringUtil.toFullUrl(bannerItems.get(i).get(bannerKeys[0]));
                        Logger.getInstance().info("607 Bannel url = " + StringUtil.toFullUrl(bannerItems.get(i).get(bannerKeys[0])));
                        avatarRequest.cacheable = true;
                        avatarRequest.type = ImageType.BitImage;
                        avatarRequest.position = i;
                        avatarRequest.cacheKey = key;
                        task.extra = avatarRequest;
                        tasks.add(task);
                    }else {
                        image.setImageBitmap(AppConfig.imageCache.get(key)) ;
                        bannerAdapter.notifyDataSetChanged();
                    }
                }
            }
            if (tasks.size() > 0) {
                this.sendNotification(GET_IMAGE_ACTION, tasks);
            }
        }
    }
}
