/*
 * Drives the main screen by wiring views to mediators and reacting to their notifications.
 * onCreate registers the upload, found-list and studio mediators under fixed names, fires the
 * first found-list request and shows a cached list from a file if one exists. Results come back
 * through handleNotification, which switches flipper children, rewrites that cache and rebinds the
 * user page. bindUser fills the self page from a Work object, draws cached thumbnails and batches
 * the missing ones into one image request. Each arriving image then redraws every slot from the
 * cache, using keys and counts that bindUser left in fields.
 */
package com.tellevo;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.tellevo.adapter.FilterGridAdapter;
import com.tellevo.controls.ActivityResultParser;
import com.tellevo.controls.NavItemMover;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.RegisterHandler;
import com.tellevo.handler.UserInfoHandler;
import com.tellevo.model.ActivityItem;
import com.tellevo.model.Recommendation;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.model.TextFormatter;
import com.tellevo.model.User;
import com.tellevo.model.Work;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.DialogUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.FileUtil;
import com.tellevo.parser.FoundUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.proxy.FoundListProxy.FoundListResult;
import com.tellevo.proxy.GroupProxy;
import com.tellevo.proxy.RecommendProxy;
import com.tellevo.proxy.RecommendProxy.RecommendQuery;
import com.tellevo.proxy.RegisterProxy;
import com.tellevo.proxy.StudioProxy;
import com.tellevo.proxy.UploadWorkProxy;
import com.tellevo.proxy.WorkProxy;
import com.tellevo.service.UploadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen with four swipeable pages: found list, square, studio news and the user's own page.
 * Its data objects are registered with the AppManager facade by name, and click, touch and page
 * events are handled here.
 */
public class MainActivity extends MediatorActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
	public static final String TAG="MainActivity";
	/**
	 * Square-page rows and their labels; onTouch recolours these labels on press and restores them
	 * on release or cancel.
	 */
	private LinearLayout artLayout,workLayout,questionLayout,aboutLayout;
	private TextView aboutName,textName,textHint,workName,workHint,questionName,questionHint;
	/**
	 * The filter popup and its widgets are inflated again on every showFilterPopup call, so these
	 * fields always point at the most recent popup.
	 */
	private PopupWindow filterPopup;
	private View filterView;
	private Button filterAllButton,filterManButton,filterWomanButton,filterConfirmButton,filterCancelButton;
	private GridView filterGrid;
	FilterGridAdapter filterAdapter;
	/**
	 * Display labels for the role filter; index 0 is the "不限" entry, so filterRoles[i + 1] pairs
	 * with filterValues[i].
	 */
	String[] filterRoles;
	private PullToRefreshListView msgList;
	private LinearLayout msgReloadLayout;

	/**
	 * News page flipper: child 1 is shown while a reload runs, child 0 on "get_studio_complete"
	 * and child 3 on "get_studio_failed".
	 */
	private ViewFlipper newsFlipper;
	private Button approveButton;
	
	private ImageView avatarView , newsIcon,centerBg;

	private View selfView;
	private TextView msgCountView,fansCountView,attentionCountView,collectCountView,workCountView;
	
	private LinearLayout msgLayout,fansLayout,attentionLayout,collectLayout,workCountLayout ;
	
	/**
	 * Set by bindUser to "F" when the user's phone field is "F", otherwise "M", and passed to
	 * AvatarUtils.setAvatar.
	 */
	private String gender = "M";
	
	/**
	 * Cache keys of the work thumbnails drawn by the last bindUser, in slot order; the
	 * AVATAR_ACTION branch walks this list to redraw the work slots.
	 */
	private List<String> recommendPaths = new ArrayList<String>();
	
	/**
	 * Number of environment slots filled by bindUser (at most 2); the AVATAR_ACTION branch redraws
	 * this many.
	 */
	private int recommendCount = 0;
	
	/**
	 * Number of art slots filled by bindUser (at most 2); the AVATAR_ACTION branch redraws this
	 * many.
	 */
	private  int artCount=0;
	
	private TextView recommentText;
	
	/**
	 * Set when back is pressed, so the next onResume returns the pager to page 0.
	 */
	private boolean exitToHome = false;
	
	/**
	 * True when no cached found list could be shown; a failed first load then shows flipper child
	 * 2 instead of leaving child 0 in place.
	 */
	private boolean listEmpty = false;
	
	/**
	 * Sex filter code: "" for all, "M" or "F"; held in memory while the popup is open and written
	 * to Prefs under "user_sex" only on confirm or on first run.
	 */
	private String sexFilter = "";
	
	/**
	 * Maps each role label to the string "true" or "false"; loaded from and saved to Prefs through
	 * loadFilterStates and saveFilterStates.
	 */
	Map<String,String> filterState = new HashMap<String,String>();
	
	/**
	 * Type name resolved by bindUser; the approve button and the self page layout branch on
	 * whether it equals "画室".
	 */
	String studioType="";

	private ViewPager pager;
	/**
	 * Nav tabs in page order; the index of each tab is the pager page its PageClickListener
	 * selects.
	 */
	private ArrayList<LinearLayout> navItems = new ArrayList<LinearLayout>();
	/**
	 * Page views in the same order as navItems: found, square, news, self.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	private FoundListFragment foundList;
	private PullToRefreshListView workList;
	private LinearLayout navTextItem;
	private LinearLayout navMsgItem;
	private LinearLayout navPersonalItem;
	private LinearLayout navActionItem;
	private LayoutInflater inflater;
	
	private ImageView newsIndicator;
	/**
	 * Sliding selection bar under the nav tabs, moved in onPageScrolled.
	 */
	private NavItemMover navMover;
	
	private StudioMediator studioMediator;
	
	private Prefs userConfig;
	/**
	 * Type ids matching filterRoles from index 1 on; one element shorter than filterRoles.
	 */
	private String[] filterValues;
	/**
	 * Found page flipper: child 0 shows the list, child 1 is shown while a reload runs or when
	 * nothing is cached, and child 2 after a failed load with an empty list.
	 */
	private ViewFlipper foundFlipper;
	private RelativeLayout reloadLayout;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The registration order matters. refreshFound() looks up "main_found.dat" and onResume()
		// looks up "studioMediator" through the AppManager facade, so both must be registered before
		// those calls run.
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews and initPager look up views by id.
		setContentView(R.layout.activity_main);
		/*
		 * Process upload activity
		 */
		UpdateManager manager = new UpdateManager("upload",savedInstanceState,this);
		// Registered under the name "upload", which onDestroy uses to remove it.
		AppManager.getInstance().registerMediator(manager);
		
		userConfig = Prefs.getInstance(this);
		// 本机位置（最近一次的网络定位，没有时用 GPS）用来算距离和找附近画友
		LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Network fix first, GPS as fallback; when neither provider has a last fix the coordinates
		// in AppConfig keep their earlier values.
		Location location = locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location != null) {
			AppConfig.myLatitude = location.getLatitude();
			AppConfig.myLongitude = location.getLongitude();
		}
		
		/*
		 * Init found page
		 */
		initViews();
		// initViews must run first: it looks up the nav items that initPager adds to navItems, and
		// initPager must run before the found-list mediator is built because it creates workList.
		initPager();
		
		navMover = (NavItemMover) findViewById(R.id.img_item_sel);
		// The selection bar is reset once; afterwards only onPageScrolled moves it.
		navMover.reset();
		
		// The name "main_found.dat" is both the mediator name and the cache file name;
		// handleNotification compares it to tell this list apart from others.
		foundList = new FoundListFragment("main_found.dat",workList,this);
		AppManager.getInstance().registerMediator(foundList);
		
		// refreshFound looks the mediator up by name, so this call only works after the
		// registration above.
		refreshFound();
		/*
		 * Init news page
		 */
		studioMediator = new StudioMediator("studioMediator",msgList,0,"","main",this);
		// msgList was created by createNewsView inside initPager, so it is already set here;
		// onResume and the reload click fetch this mediator by the name "studioMediator".
		AppManager.getInstance().registerMediator(studioMediator);
		
		// Returns null when there is no current user, no file, or an empty list; in that case the
		// list is marked empty and the waiting child is shown.
		ArrayList<User> users = loadCachedFound();
		if(users!=null){
			listEmpty = false;
			foundList.initAdapter(users);
		}else{
			listEmpty = true;
			foundFlipper.setDisplayedChild(1);
		}
	}


	/*
	 * Init ui
	 */
	private void initViews(){
		navTextItem = (LinearLayout) findViewById(R.id.nav_item_text);
		navMsgItem = (LinearLayout) findViewById(R.id.ll_msg);
		navPersonalItem = (LinearLayout) findViewById(R.id.ll_personage);
		navActionItem = (LinearLayout) findViewById(R.id.nav_item_action);
		
		newsIndicator = (ImageView) findViewById(R.id.news);
		// Fills filterRoles and filterValues, which are published to FilterConfig just below and
		// read by onResume and the filter popup.
		loadFilterRoles();
		
		// FilterConfig receives the same array objects, so later reassignments of these fields are
		// not seen there.
		FilterConfig.roles = filterRoles;
		FilterConfig.typeIds = filterValues;
	}
	
	/**
	 * Builds the role lists from the cached "user_type.dat" file, else from AppConfig.userTypes,
	 * else from resources. Example: a JSON array of 3 types gives filterRoles of length 4 ("不限"
	 * plus 3 names) and filterValues of length 3. A JSONException part way through replaces both
	 * arrays with the resource defaults, so a half-filled pair is never kept.
	 */
	private void loadFilterRoles(){
		String cachePath = AvatarUtils.getAvatarDir()+"user_type.dat";
		byte[] realContent = FileUtil.readBytes(cachePath);
		if(realContent!=null){
			try {
				// The file bytes are decoded with the platform default charset.
				JSONArray array = new JSONArray(new String(realContent));
				filterRoles = new String[array.length()+1];
				filterValues = new String[array.length()];
				filterRoles[0]="不限";
				for(int i=0;i<(array.length());i++){
					JSONObject object = (JSONObject) array.get(i);
					filterRoles[i+1] = object.getString("type_name");
					filterValues[i]  = object.getString("type_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				filterRoles = getResources().getStringArray(R.array.filterRole);
				filterValues = TextFormatter.DEFAULT_TYPE_IDS;
			}
		}else if(AppConfig.userTypes!=null){
			try {
				JSONArray array = AppConfig.userTypes;
				filterRoles = new String[array.length()+1];
				filterValues = new String[array.length()];
				filterRoles[0]="不限";
				for(int i=0;i<(array.length());i++){
					JSONObject object = (JSONObject) array.get(i);
					filterRoles[i+1] = object.getString("type_name");
					filterValues[i]  = object.getString("type_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				filterRoles = getResources().getStringArray(R.array.filterRole);
				filterValues = TextFormatter.DEFAULT_TYPE_IDS;
			}
		}else{
			filterRoles = getResources().getStringArray(R.array.filterRole);
			filterValues = TextFormatter.DEFAULT_TYPE_IDS;
		}
	}
	/*
	 * Init ViewPager
	 */
	private void initPager(){
		// This order fixes tab index to page: 0 found, 1 square, 2 news, 3 self, matching the
		// order pageViews is filled below.
		navItems.add(navTextItem);
		navItems.add(navActionItem);
		navItems.add(navMsgItem);
		navItems.add(navPersonalItem);
		
		for(int i=0;i<navItems.size();i++){
			// Each listener keeps its own index, so tapping a tab jumps straight to that page.
			navItems.get(i).setOnClickListener(new PageClickListener(i));
		}
		
		pager = (ViewPager)findViewById(R.id.tabpager);
		// This activity receives scroll callbacks to slide navMover.
		pager.setOnPageChangeListener(this);
		
		inflater = LayoutInflater.from(this);
		
		//get view of found page
		View view = inflater.inflate(R.layout.main_channel1, null);
		foundFlipper = (ViewFlipper) view.findViewById(R.id.view_found);
		// Tapping the reload area shows child 1 and requests page 1 of the found list again.
		reloadLayout = (RelativeLayout) view.findViewById(R.id.rel_reload);
		reloadLayout.setOnClickListener(this);
		ImageView publishBtn = (ImageView)view.findViewById(R.id.publish_btn);
		publishBtn.setOnClickListener(this);
		TextView filterText = (TextView) view.findViewById(R.id.txt_filter);
		filterText.setOnClickListener(this);
		// The found page must be added first so its position matches navItems index 0.
		pageViews.add(view);
		//Init found
		workList = (PullToRefreshListView) view.findViewById(R.id.work_list);
		
		//创建学校专页界面
		pageViews.add(createSquareView());
		
		//创建我的消息界面
	    pageViews.add(createNewsView());
	    
		//创建个人主页
		pageViews.add(createSelfView());
		
		// The adapter is set last, after all four page views exist.
		MainPagerAdapter pageAdapter = new MainPagerAdapter(this);
		pager.setAdapter(pageAdapter);
	}
	
	/*
	 *  校园 view
	 */
	@SuppressLint("NewApi")
	private View createSquareView()
	{
		
		View squareView = inflater.inflate(R.layout.square, null);
		TextView squareTitle = (TextView) squareView
				.findViewById(R.id.top_title_bar_title);
		squareTitle.setText(getResources().getString(R.string.square));
		// The back button is hidden because this page lives inside the pager.
		squareView.findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
		
		artLayout = (LinearLayout)squareView.findViewById(R.id.art);
		workLayout = (LinearLayout)squareView.findViewById(R.id.ll_work);
		questionLayout = (LinearLayout)squareView.findViewById(R.id.squestion);
		aboutLayout = (LinearLayout)squareView.findViewById(R.id.about);
		aboutName = (TextView)squareView.findViewById(R.id.about_name);
		textName = (TextView)squareView.findViewById(R.id.text_name);
		textHint = (TextView)squareView.findViewById(R.id.text_hint);
		workHint = (TextView)squareView.findViewById(R.id.work_hint);
		workName = (TextView)squareView.findViewById(R.id.work_name);
		questionName = (TextView)squareView.findViewById(R.id.question_name);
		questionHint = (TextView)squareView.findViewById(R.id.question_hint);
		// Touch listeners are used instead of click listeners so the labels can be coloured on
		// press; onTouch opens the target only on ACTION_UP.
		artLayout.setOnTouchListener(this);
		workLayout.setOnTouchListener(this);
		questionLayout.setOnTouchListener(this);
		aboutLayout.setOnTouchListener(this);
		
		return squareView;
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}


	/**
	 * The names listed here decide which events handleNotification receives.
	 */
	@Override
	public String[] listNotificationInterests() {
		// Only these events reach handleNotification. Any new branch there also needs its name added
		// here.
		return new String[] {
				"found_list_init_complete",
				"found_list_update_complete",
				StudioProxy.STUDIO_UNREAD_EVENT,
				"found_list_init_failed",
				AvatarService.AVATAR_ACTION,
				WorkProxy.WORK_LIST_EVENT,
				GroupProxy.GROUP_EVENT,
				WorkProxy.WORK_INFO_EVENT,
				UploadWorkProxy.UPLOAD_SUCCESS_EVENT,
				UploadWorkProxy.UPLOAD_FAILED_EVENT,
				"get_recomment_complete",
				"get_studio_complete",
				"get_studio_failed",
				RegisterProxy.STEP_COMPLETE,
		};
	}

	@Override
	public void handleNotification(INotification event) {
		String eventName = event.getName();
		// Every listed event must carry a TaskResult body; the cast fails for anything else.
		TaskResult task = (TaskResult) event.getBody();
		if (eventName
				.equals("found_list_init_complete"))
		{
			listEmpty = false;
			foundFlipper.setDisplayedChild(0);
			// Several found-list mediators may publish these events, so only the one named
			// "main_found.dat" touches the list view and the cache file.
			Mediator req = (Mediator) task.payload;
			if(req.getMediatorName().equals("main_found.dat"))
			{
				workList.getRefreshableView().setVisibility(View.VISIBLE);
				FoundListResult result = (FoundListResult) task.info;
				
				// On first load an empty result keeps the old cache file; the update branch below
				// saves whatever came back.
				if(result.foundItems.size()!=0)
				{
					saveCachedFound(result.foundItems);
				}
			}
		} else if (eventName
				.equals("found_list_update_complete"))
		{
			listEmpty = false;
			foundFlipper.setDisplayedChild(0);
			Mediator req = (Mediator) task.payload;
			if(req.getMediatorName().equals("main_found.dat"))
			{
				FoundListResult result = (FoundListResult) task.info;
				saveCachedFound(result.foundItems);
			}
		}else if (eventName
				.equals(StudioProxy.STUDIO_UNREAD_EVENT))
		{
			// The body must hold a non-null Integer; unboxing null would throw.
			AppConfig.unreadCount = (Integer) task.info;
			if(AppConfig.unreadCount>0){
				setNewsVisible(true);
			}else{
				setNewsVisible(false);
			}
			
		} else if (eventName
				.equals("found_list_init_failed"))
		{
			// Failure keeps an already shown list; only when nothing was cached does child 2
			// replace it.
			foundFlipper.setDisplayedChild(0);
			if(listEmpty){
				foundFlipper.setDisplayedChild(2);
			}
		} else if (eventName
				.equals("get_studio_failed")) {
			newsFlipper.setDisplayedChild(3);
		}else if (eventName.equals("get_studio_complete")) {
			newsFlipper.setDisplayedChild(0);
		}else if (eventName.equals(GroupProxy.GROUP_EVENT)) {
			// The payload identifies who asked; only requests made by this activity cause a save
			// and rebind here.
			if (task.payload.equals(this)) {
				AppConfig.loginState.save();
				refreshUserInfo();
				bindUser(AppConfig.loginState.user);
			}

		} else if (eventName.equals(RegisterProxy.STEP_COMPLETE)) {
			if (task.payload.equals(this)) {
				bindUser(AppConfig.loginState.user);
			}
		}  else if (eventName.equals(AvatarService.AVATAR_ACTION)) {
			if (task.payload.equals(this)) {
				// The request carries the key under which the image is stored; addImageTask puts
				// its path argument into req.url.
				AvatarService.AvatarRequest req = (AvatarService.AvatarRequest) task.extra;
				AvatarResult result = (AvatarResult) task.info;
				LinearLayout imgLayout = (LinearLayout) selfView
						.findViewById(R.id.personal_works);
				if (result.bitmap != null) {
					//Capture image
					AppConfig.imageCache.put(req.url, result.bitmap,
							result.data);
					// The raw bytes are dropped once stored, so the result no longer holds them.
					result.data = null;
					// The background is stored under the raw website string, matching the key
					// bindUser uses to look it up.
					Bitmap background = AppConfig.imageCache.get(AppConfig.loginState.user.website);
					if(background!=null){
						centerBg.setImageBitmap(background);
					}
					//第一次的图片数量
					for(int i=0;i<recommendPaths.size();i++){
						ImageView temp = (ImageView) imgLayout.getChildAt(i);
						temp.setVisibility(View.VISIBLE);
						Bitmap bmp = AppConfig.imageCache.memoryCache
								.get(recommendPaths.get(i));
						if (bmp != null) {
							temp.setImageBitmap(bmp);
						} else {
							Uri uri = AppConfig.imageCache.diskCache
									.getUri(recommendPaths.get(i));
							if (uri != null) {
								temp.setImageURI(uri);
							}
						}
					}
					
					LinearLayout recommendLayout = (LinearLayout) selfView.findViewById(R.id.recomment_ll);
					// Environment slots are looked up by the cache key of each tag; an exception
					// for one slot is swallowed and the loop goes on.
					for(int i=0;i<recommendCount;i++){
						ImageView recommendTemp = (ImageView) recommendLayout.getChildAt(i);
						recommendTemp.setVisibility(View.VISIBLE);
						try {
							String cacheKey = StringUtil.toCacheKey(AppConfig.loginState.user.tags[i]);
							if (cacheKey != null) {
								Bitmap bmp = AppConfig.imageCache.get(cacheKey);
								if (bmp != null) {
									recommendTemp.setImageBitmap(bmp);
								}
							}
						} catch (Exception e) {
						}
						
					}
					
					LinearLayout artImgLayout = (LinearLayout) selfView
							.findViewById(R.id.art_ll);
					ImageView tempArt =null;
					String cacheKey = null;
					// Art slots use the cache key of each attachment's image URL, with the same
					// per-slot exception handling.
					for(int a=0;a<artCount;a++){
						try{
							tempArt = (ImageView) artImgLayout.getChildAt(a);
							tempArt.setVisibility(View.VISIBLE);
							cacheKey = StringUtil.toCacheKey(AppConfig.loginState.user.attachments.get(a).imageUrl);
							Bitmap bmp = AppConfig.imageCache.get(cacheKey);
							if (bmp != null) {
								tempArt.setImageBitmap(bmp);
							}
						}catch(Exception e){
							
						}
					}
				}
			}

		} else if (eventName.equals(WorkProxy.WORK_INFO_EVENT)) {
			if (task.payload.equals(this)) {
				
				Work info = (Work) task.info;
				if (info != null) {
					// The fresh profile replaces the stored one and is saved before the page is
					// rebound from it.
					AppConfig.loginState.user = info;
					AppConfig.loginState.save();
					GroupProxy.refreshGroup();
					bindUser(info);
					//绑定消息等
					msgCountView.setText(String.valueOf(info.votes));
					// votes doubles as the unread count, so the news indicators follow this value
					// too.
					AppConfig.unreadCount = info.votes;
					if (info.votes > 0) {
						setNewsVisible(true);
					} else {
						setNewsVisible(false);
					}
					fansCountView.setText(String.valueOf(info.views));
					attentionCountView.setText(String.valueOf(info.height));
					collectCountView.setText(String.valueOf(info.rating));

				}
			}

		} else if (eventName.equals(UploadWorkProxy.UPLOAD_SUCCESS_EVENT)) {
			
			// After a successful upload the found list is reloaded and the profile refetched.
			refreshFound();
			if (AppConfig.uploadBitmap != null) {
				// The bitmap handed over by onActivityResult is released here.
				AppConfig.uploadBitmap.recycle();
			}
			Intent enterUpload = new Intent(this, UploadService.class);
			enterUpload.putExtra("txt", "上传成功");
			// UploadService shows the "txt" message; StopServiceTask runs on its own thread to
			// stop that service.
			startService(enterUpload);
			refreshUserInfo();
			new Thread(new StopServiceTask(this,enterUpload)).start();
			
		} else if (eventName.equals(UploadWorkProxy.UPLOAD_FAILED_EVENT)) {
			Intent enterUpload = new Intent(this, UploadService.class);
			enterUpload.putExtra("txt", "上传失败");
			startService(enterUpload);
			new Thread(new StopServiceTask(this,enterUpload)).start();
		} else if (eventName.equals("get_recomment_complete")){
			if (task.payload.equals(this)) {
				// The proxy's data string says whether this result is the studio or the teacher
				// list.
				RecommendProxy recommend = (RecommendProxy) task.tag;
				String recommendType = (String) recommend.getData();
				ArrayList<Recommendation> works;
				Recommendation work;
				LinearLayout recommentStudio, recommentTeacher;
				TextView recSudio,recTeacher;
				int num;
				if(recommendType.equals("studio")){
					works = (ArrayList) task.info;
					// A studio result immediately asks for teacher recommendations, so the teacher
					// half is filled only after the studio half.
					requestTeacherRecommend(1);
					// At most the first two names are shown; the second line stays hidden when
					// only one came back.
					num = works.size();
					if(num>0){
						recommentStudio = (LinearLayout) selfView.findViewById(R.id.recom_studio);
						recommentStudio.setOnClickListener(this);
						work = works.get(0);
						recSudio = (TextView) selfView.findViewById(R.id.recommend_studio1);
						recSudio.setText(work.name);
						selfView.findViewById(R.id.studio_img).setVisibility(View.VISIBLE);
						if(num>1){
							work = works.get(1);
							recSudio = (TextView) selfView.findViewById(R.id.recommend_studio2);
							recSudio.setVisibility(View.VISIBLE);
							recSudio.setText(work.name);
						}
					}
				}else if (recommendType.equals("teacher")){
					// Same two-name layout as the studio branch; no further request follows.
					works = (ArrayList) task.info;
					num = works.size();
					if(num>0){
						recommentTeacher = (LinearLayout) selfView.findViewById(R.id.recom_teacher);
						recommentTeacher.setOnClickListener(this);
						work = works.get(0);
						recTeacher = (TextView) selfView.findViewById(R.id.recommend_teacher1);
						recTeacher.setText(work.name);
						selfView.findViewById(R.id.recommend_img).setVisibility(View.VISIBLE);
						if(num>1){
							work = works.get(1);
							recTeacher = (TextView) selfView.findViewById(R.id.recommend_teacher2);
							recTeacher.setVisibility(View.VISIBLE);
							recTeacher.setText(work.name);
						}
					}
				}
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The names must match those used when registering in onCreate.
		AppManager.getInstance().removeMediator("main_found.dat");
		AppManager.getInstance().removeMediator("studioMediator");
		AppManager.getInstance().removeMediator("upload");
		AvatarService.clear();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not finish the activity: it sends the home intent and flags a return to
			// page 0 for the next onResume; returning true consumes the key.
			exitToHome = true;
			Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
			break;

		default:
			// Every other key keeps the default behaviour.
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private ArrayList<User> loadCachedFound(){
		// The file is read only while a current user exists.
		if(AppConfig.currentUser!=null){
			String cachePath = AvatarUtils.getAvatarDir()+"main_found.dat";
			byte[] realContent = FileUtil.readBytes(cachePath);
			if(realContent!=null){
				// The file bytes are decoded with the platform default charset before parsing.
				ArrayList<User> users = FoundUtil.parseUsers(new String(realContent));
				if(users.size()>0){
					return users;
				}
			}
		}
		return null;
		
	}
	
	private void saveCachedFound(ArrayList<User> users){
		// Writes only with a current user and non-empty JSON, to the same path loadCachedFound
		// reads.
		if(AppConfig.currentUser!=null){
			String json = FoundUtil.usersToJson(users);
			if(!StringUtil.isEmpty(json)){
				String cachePath = AvatarUtils.getAvatarDir()+"main_found.dat";
				FileUtil.writeBytes(cachePath, json.getBytes());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bg path is sent as a register step; the rebind happens when
		// RegisterProxy.STEP_COMPLETE comes back for this activity.
		if (resultCode == 7) {
			// 选中的皮肤存为资料的 bg；RegisterProxy 换上回来的资料，STEP_COMPLETE 时重绑
			RequestParams bg = new RequestParams();
			bg.put("bg", data.getStringExtra("path"));
			TaskResult task = TaskResult.of(this, ResultAction.Notify);
			task.extra = bg;
			sendNotification(RegisterHandler.REGISTER_ACTION, task, "4");
			return;
		}
		// Every other result is parsed into a bitmap; when there is one it is kept in AppConfig
		// and the upload screen is opened to use it.
		AppConfig.uploadBitmap = ActivityResultParser.parse(requestCode,
				resultCode, data);
		if (AppConfig.uploadBitmap != null) {
			Intent uploadWork = new Intent(this, UploadWorkActivity.class);
			uploadWork.putExtra("has_work_photo", true);
			startActivity(uploadWork);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with onPause.
		MobclickAgent.onResume(this);
		
		// First run seeds the prefs: the role at index 0 is "true", the rest "false", and the sex
		// filter "" is stored. Example: roles ["不限", "A", "B"] give {"不限": "true", "A": "false",
		// "B": "false"}. Later runs read both back, so showFilterPopup can always read "user_sex".
		if(!userConfig.contains("isFristMain")){
			for(int i=0;i<filterRoles.length;i++)
			{
				if(i==0)
					filterState.put(filterRoles[i], "true");
				if(i!=0)
					filterState.put(filterRoles[i], "false");
			}
        	userConfig.saveFilterStates(filterRoles,filterState);
        	//save sex filter
        	userConfig.putString("user_sex", sexFilter);
        	userConfig.putBoolean("isFristMain", true);
        }else {
        	sexFilter=userConfig.getString("user_sex");
        	filterState = userConfig.loadFilterStates(filterRoles);
		}
		// Coming back after back was pressed starts again on the found page.
		if(exitToHome){
			exitToHome = false;
			pager.setCurrentItem(0);
		}
		
		// The profile is refetched and the studio list reloaded from page 1 on each resume; the
		// latter needs "studioMediator" registered in onCreate.
		refreshUserInfo();
		((StudioMediator)AppManager.getInstance().retrieveMediator("studioMediator")).loadMainPage(1);
	}
	private void refreshUserInfo(){
		// With a valid login the stored user is drawn right away; otherwise only the id is
		// restored from prefs, so the fetch below can still run.
		if(AppConfig.loginState.isValid()){
			bindUser(AppConfig.loginState.user);
		}else{
			AppConfig.loginState.user.id= userConfig.getInt("user_id");
		}
		
		Logger.getInstance().log("MainActivity 779 ========= urid ===== "+
				AppConfig.loginState.user.id+"  AppConfig.account.info.avatar_path = "+AppConfig.loginState.user.name);
		// An id of 0 means no request is made and the page keeps its current content.
		if(AppConfig.loginState.user.id!=0){
			// newUsrId holds the user's name; the group refresh is skipped when it is empty.
			String newUsrId = AppConfig.loginState.user.name;
			if(!StringUtil.isEmpty(newUsrId)){
				GroupProxy.refreshGroup();
    		}
			// Quite results are answered through handleNotification as WORK_INFO_EVENT.
			TaskResult task = TaskResult.of(this, ResultAction.Quite);
			RequestParams args = new RequestParams();
			args.put("user_id", AppConfig.loginState.user.id);
			task.extra = args;
	    	sendNotification(UserInfoHandler.GET_USER_INFO_ACTION, task);
	    	// The indicators show the last known unread count until the fetched profile updates
	    	// it.
	    	setNewsVisible(AppConfig.unreadCount>0);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session end, paired with onResume.
		MobclickAgent.onPause(this);
	}
	
	private void setNewsVisible(boolean visible){
		// The nav indicator and the icon on the self page are always shown or hidden together.
		if(visible){
			newsIndicator.setVisibility(View.VISIBLE);
			newsIcon.setVisibility(View.VISIBLE);
		}else{
			newsIcon.setVisibility(View.GONE);
			newsIndicator.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.publish_btn:
			DialogUtils.showPhotoPicker(this);
			break;
			
		case R.id.rel_reload:
			// Child 1 is shown before the request, and a later found-list event switches away from
			// it.
			foundFlipper.setDisplayedChild(1);
			((FoundListFragment)AppManager.getInstance().retrieveMediator("main_found.dat")).requestFoundList(1,filterRoles,"frist");
			break;
		case R.id.ll_art : 
			Intent intent2 = new Intent(this,EventActivity.class);
			intent2.putExtra("type", "even");
			intent2.putExtra("list", AppConfig.loginState.user.attachments);
			startActivity(intent2);
			break;
		case R.id.personal_works_rl:
			openMyWorks();
			break;
		case R.id.next_btn:
			if(AppConfig.loginState.user!=null){
				// studioType is set by bindUser. For studio users, count 0 or 3 opens the approval
				// screen, 2 and 1 only show a toast, and any other value does nothing.
				if(!studioType.equals("画室")){
					Toast.makeText(this, "非画室用户，不支持认证···", Toast.LENGTH_SHORT).show();
				}else{
					final int approveType = AppConfig.loginState.user.count;
					if(approveType!=0&&approveType!=3){
						if(approveType==2){
							Toast.makeText(this,"您已提交认证，请耐性等待···", Toast.LENGTH_SHORT).show();
						}else if(approveType==1){
							Toast.makeText(this,"您已认证通过不需要再一次认证。", Toast.LENGTH_SHORT).show();
						}
					}else{
						Intent i = new Intent(this,StudioApproveActivity.class);
						startActivity(i);
					}
				}
				
			}
			break;
		case R.id.next_sel :
			// 头部背景：皮肤页（可上传自己的照片）回 7 带 "path"
			startActivityForResult(new Intent(this, SkinActivity.class).putExtra("type", true), 7);
			break;
		case R.id.edit_btn:
			Intent info = new Intent(this,UserEditInfoActivity.class);
			startActivity(info);
			break;
		case R.id.approve_studio:
			Intent approve = new Intent(this,StudioApproveActivity.class);
			startActivity(approve);
			break;
		case R.id.ll_reload:
			// Shows child 1 while the studio list is reloaded from page 1.
			newsFlipper.setDisplayedChild(1);
			((StudioMediator)AppManager.getInstance().retrieveMediator("studioMediator")).loadMainPage(1);
			break;
		case R.id.txt_filter:
			showFilterPopup(v);
			break;
		case R.id.btn_filter_all:
			// The three sex buttons only change sexFilter and the highlight; nothing is saved
			// until confirm.
			sexFilter = "";
			filterAllButton.setBackgroundResource(R.drawable.filter_btn_back);
			filterManButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterWomanButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			break;
		case R.id.btn_filter_man:
			sexFilter = "M";
			filterAllButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterManButton.setBackgroundResource(R.drawable.filter_btn_back);
			filterWomanButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			break;
		case R.id.btn_filter_woman:
			sexFilter = "F";
			filterAllButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterManButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterWomanButton.setBackgroundResource(R.drawable.filter_btn_back);
			break;
		case R.id.btn_filter_cancel:
			// Cancel writes nothing; the next showFilterPopup reloads the filter state and sex
			// filter from prefs.
			filterPopup.dismiss();
			break;
		case R.id.btn_filter_confirm:
			// Saves both filters, then asks the found list for page 1 with the "filter" mode and
			// closes the popup.
			userConfig.saveFilterStates(filterRoles, filterState);
			userConfig.putString("user_sex",sexFilter);
			FoundListFragment foundList = (FoundListFragment)AppManager.getInstance().retrieveMediator("main_found.dat");
			foundList.requestFoundList(1,filterRoles,"filter");
			filterPopup.dismiss();
			break;
		case R.id.ll_space_collect:
			// Opens the collection list only when the shown count is not "0".
			if(AppConfig.loginState.user!=null&&!collectCountView.getText().toString().trim().equals("0")){
				Intent collect = new Intent(this,WorkListActivity.class);
				collect.putExtra("user_id", AppConfig.loginState.user.id);
				collect.putExtra("user_name", "我的收藏");
				collect.putExtra("collect", true);
				startActivity(collect);
			}
			break;
		case R.id.ll_space_msg:
			Intent news = new Intent(this,MsgUsersListActivity.class);
			startActivity(news);
			break;
		case R.id.ll_space_attention:
			// Attention and fans open the same screen, told apart by user_type "1" or "2"; a shown
			// count of "0" blocks the tap.
			if(!attentionCountView.getText().toString().trim().equals("0")){
				Intent attention = new Intent(this,FansandAttentionActivity.class);
				attention.putExtra("user_type", "1");
				startActivity(attention);
			}
			break;
		case R.id.ll_space_fans:
			if(!fansCountView.getText().toString().trim().equals("0")){
				Intent fans = new Intent(this,FansandAttentionActivity.class);
				fans.putExtra("user_type", "2");
				startActivity(fans);
			}
			
			break;
		case R.id.ll_space_work:
			openMyWorks();
			break;
		case R.id.recom_studio:
			Intent recomStudio = new Intent(this,RecommentWorkActivity.class);
			recomStudio.putExtra("type", "Studio");
			recomStudio.putExtra("name", "我");
			recomStudio.putExtra("user_id", AppConfig.loginState.user.id);
			startActivity(recomStudio);
			break;
		case R.id.recom_teacher:
			Intent recomTeacher = new Intent(this,RecommentWorkActivity.class);
			recomTeacher.putExtra("type", "Teacher");
			recomTeacher.putExtra("name", "我");
			// The teacher list is keyed by the user's zipCode, the same value
			// requestTeacherRecommend sends.
			recomTeacher.putExtra("location", AppConfig.loginState.user.zipCode);
			startActivity(recomTeacher);
			break;
		case R.id.ll_environment:
			Intent environment = new Intent(this,StudioEnvironmentActivity.class);
			environment.putExtra("type", "main");
			environment.putExtra("data", AppConfig.loginState.user.tags);
			startActivity(environment);
			break;
		case R.id.editor_recommend:
			Intent editor = new Intent(this,EditorDesc.class);
			editor.putExtra("content", recommentText.getText().toString());
			editor.putExtra("type", "look");
			startActivity(editor);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Moves the selection bar by a quarter of the screen per page plus the scrolled fraction.
	 * Example: screenWidth 1080 gives base 270; position 1 with offset 0.5 gives 270 + 135 = 405
	 * pixels.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 共4个页面，除以4得到每页游标宽度
		int base = AppConfig.screenWidth / 4;
		// 移动游标
		navMover.setHorizontal(base * position + (int)(base * positionOffset));
	}

	@Override
	public void onPageSelected(int position) {
		
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * Jumps the pager to a fixed page index taken from navItems order.
	 */
	public class PageClickListener implements View.OnClickListener{
		private int pageIndex = 0;
		
		public PageClickListener(int index){
			pageIndex = index;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(pageIndex);
		}
	}
	
	/**
	 * Rebuilds the popup from prefs each time, so the grid and the sex buttons start from the
	 * saved choice. It needs "user_sex" stored, which onResume ensures on first run. The popup
	 * fills the parent, takes focus and dismisses on outside touches, and a background drawable is
	 * set because older platform versions dismiss on outside touches only when one is present.
	 */
	@SuppressWarnings("deprecation")
	private void showFilterPopup(View v){
		filterView=getLayoutInflater().inflate( R.layout.filter_popup, null);
		filterAllButton = (Button)filterView.findViewById(R.id.btn_filter_all);
		filterAllButton.setOnClickListener(this);
		filterManButton = (Button)filterView.findViewById(R.id.btn_filter_man);
		filterManButton.setOnClickListener(this);
		filterWomanButton = (Button)filterView.findViewById(R.id.btn_filter_woman);
		filterWomanButton.setOnClickListener(this);
		
		filterConfirmButton = (Button)filterView.findViewById(R.id.btn_filter_confirm);
		filterConfirmButton.setOnClickListener(this);
		filterCancelButton = (Button)filterView.findViewById(R.id.btn_filter_cancel);
		filterCancelButton.setOnClickListener(this);
		
		filterGrid = (GridView)filterView.findViewById(R.id.filter_gridview);
		// filterState is replaced by the saved map, dropping any unconfirmed toggles from an
		// earlier popup.
		filterState = userConfig.loadFilterStates(filterRoles);
		filterAdapter = new FilterGridAdapter(this, filterState, filterRoles);
		filterGrid.setAdapter(filterAdapter);
		filterGrid.setOnItemClickListener(new ToggleItemClickListener(this));
		
		//show current sex filter state
		sexFilter = userConfig.getString("user_sex");
		// Any value other than "M" or "F" highlights the all button.
		if(sexFilter.equals("M")){
			filterAllButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterManButton.setBackgroundResource(R.drawable.filter_btn_back);
			filterWomanButton.setBackgroundResource(R.drawable.filter_btn_back_white);
		}else if (sexFilter.equals("F")) {
			filterAllButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterManButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterWomanButton.setBackgroundResource(R.drawable.filter_btn_back);
		}else{
			filterAllButton.setBackgroundResource(R.drawable.filter_btn_back);
			filterManButton.setBackgroundResource(R.drawable.filter_btn_back_white);
			filterWomanButton.setBackgroundResource(R.drawable.filter_btn_back_white);
		}
		filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ,true);
		filterPopup.setTouchable(true);  
		filterPopup.setFocusable(true); 
		filterPopup.setOutsideTouchable(true);
		filterPopup.setAnimationStyle(R.style.popup);  
		filterPopup.setBackgroundDrawable(new BitmapDrawable());  
		
		filterPopup.showAsDropDown(v);
	}
	/*
	 * 新闻
	 */
	private View createNewsView(){
		View newsView = inflater.inflate(R.layout.activity_user_news_list,null);
		newsFlipper = (ViewFlipper) newsView.findViewById(R.id.view_user_news);
		newsView.findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
		TextView titleView = (TextView) newsView.findViewById(R.id.top_title_bar_title);
		titleView.setText("画室");
		approveButton = (Button) newsView.findViewById(R.id.next_btn);
		approveButton.setVisibility(View.VISIBLE);
		approveButton.setText("认证");
		// The approve button shares the next_btn id, so onClick's next_btn case handles it.
		approveButton.setOnClickListener(MainActivity.this);
		msgList = (PullToRefreshListView) newsView.findViewById(R.id.msg_list);
		msgReloadLayout = (LinearLayout) newsView.findViewById(R.id.ll_reload);
		// Reload on the news page is handled by the ll_reload case of onClick.
		msgReloadLayout.setOnClickListener(this);
		return newsView;
	}

	@SuppressWarnings("deprecation")
	private View createSelfView(){
		selfView = inflater.inflate(R.layout.activity_user_center_self, null);
		selfView.findViewById(R.id.back_btn).setVisibility(View.GONE);
		ImageView editImg = (ImageView)selfView.findViewById(R.id.edit_btn);
		editImg.setOnClickListener(this);
		selfView.findViewById(R.id.personal_works_rl).setOnClickListener(this);
		centerBg = (ImageView) selfView.findViewById(R.id.center_bg);
		ImageView modifyBg = (ImageView) selfView.findViewById(R.id.next_sel);
		modifyBg.setOnClickListener(this);
		
		ViewGroup.LayoutParams params = centerBg.getLayoutParams();
		params.width = AppConfig.screenWidth;
		// The header keeps a fixed aspect ratio: a 1080 pixel wide screen gives height (int)(1080
		// * 0.521) = 562.
		params.height= (int) (params.width*0.521);
		centerBg.setScaleType(ImageView.ScaleType.FIT_XY);
		centerBg.setLayoutParams(params);
		
		newsIcon = (ImageView) selfView.findViewById(R.id.space_news);
		attentionCountView = (TextView) selfView.findViewById(R.id.space_attention);
		collectCountView = (TextView) selfView.findViewById(R.id.space_collect);
		fansCountView = (TextView) selfView.findViewById(R.id.space_fans);
		msgCountView = (TextView) selfView.findViewById(R.id.space_msg);
		workCountView = (TextView) selfView.findViewById(R.id.space_work);
		attentionLayout = (LinearLayout) selfView.findViewById(R.id.ll_space_attention);
		collectLayout = (LinearLayout) selfView.findViewById(R.id.ll_space_collect);
		fansLayout = (LinearLayout) selfView.findViewById(R.id.ll_space_fans);
		msgLayout = (LinearLayout) selfView.findViewById(R.id.ll_space_msg);
		workCountLayout = (LinearLayout) selfView.findViewById(R.id.ll_space_work); 
		attentionLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		workCountLayout.setOnClickListener(this);
		avatarView = (ImageView)selfView.findViewById(R.id.user_avatar);	
		Bitmap tempAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_100);
		  // A round default avatar is shown until bindUser sets the real one through AvatarUtils.
		  avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(tempAvatar));
		
		
		return selfView;
	}

	private void bindUser(Work info) {
		// Cleared so only this bind's thumbnail keys, in slot order, are redrawn by AVATAR_ACTION.
		recommendPaths.clear();
		TextView title = (TextView) selfView.findViewById(R.id.top_title_bar_title);
		if(!StringUtil.isEmpty(info.email)){
			title.setText(info.email);
		}
		
		ImageView sex=(ImageView) selfView.findViewById(R.id.sex_type);
		sex.setVisibility(View.VISIBLE);
		// info.phone must be non-null; "F" picks the female icon and anything else the male one.
		if(info.phone.equals("F")){
			gender = "F";
			sex.setImageResource(R.drawable.icon_female);
		}else{
			gender = "M";
			sex.setImageResource(R.drawable.icon_male);
		}
		LinearLayout readLayout=(LinearLayout) selfView.findViewById(R.id.read_ll);
		readLayout.setVisibility(View.VISIBLE);
		AvatarUtils.setAvatar(avatarView,gender);
		
		Button approve = (Button) selfView.findViewById(R.id.approve_studio);
		LinearLayout approveLayout = (LinearLayout)selfView.findViewById(R.id.ll_approve_studio);
		// The approve row starts hidden and is shown again only for studio users whose count is 0,
		// 2 or 3.
		approveLayout.setVisibility(View.GONE);
		TextView typeText = (TextView)selfView.findViewById(R.id.user_type);
		// A 6-character description is resolved to a type name; otherwise the session's user type
		// is tried; when neither fits, studioType keeps its previous value.
		if(info.description.length()==6){
			studioType = FileCache.getTypeName(info.description);
			typeText.setText(studioType);
		}else{
			if(AppConfig.userSession.getUserType().length()==6){
				studioType = FileCache.getTypeName(AppConfig.userSession.getUserType());
				typeText.setText(studioType);
			}
		}
		ImageView attestation = (ImageView)selfView.findViewById(R.id.attestation);
		attestation.setVisibility(View.GONE);
		if(studioType.equals("画室")){
			selfView.findViewById(R.id.studio_item).setVisibility(View.VISIBLE);
			selfView.findViewById(R.id.student_item).setVisibility(View.GONE);
			 
			readLayout.setVisibility(View.GONE);
			// count 0 and 3 leave the button clickable, 2 only changes its label, and 1 hides the
			// row and shows the attestation badge instead.
			if(info.count==0){
				approveLayout.setVisibility(View.VISIBLE);
				approve.setOnClickListener(this);
			}else if (info.count==2) {
				approveLayout.setVisibility(View.VISIBLE);
				approve.setText("认证中");
			}else if (info.count==3) {
				approveLayout.setVisibility(View.VISIBLE);
				approve.setOnClickListener(this);
				approve.setText("认证失败");
			}else if(info.count==1){
				attestation.setVisibility(View.VISIBLE);
				attestation.setImageResource(R.drawable.attestation_m);
			}
		}else if(studioType.equals("爱好者")||studioType.equals("高中生")||studioType.equals("小学生")||studioType.equals("初中生")){
			selfView.findViewById(R.id.studio_item).setVisibility(View.GONE);
			selfView.findViewById(R.id.student_item).setVisibility(View.VISIBLE);
			// Learner types request studio recommendations; the studio result then triggers the
			// teacher request in handleNotification.
			this.requestStudioRecommend(1);
		}else{
			selfView.findViewById(R.id.studio_item).setVisibility(View.GONE);
			selfView.findViewById(R.id.student_item).setVisibility(View.GONE);
		}
		TextView local = (TextView)selfView.findViewById(R.id.user_location);
		if(!StringUtil.isEmpty(info.province)){
			local.setText(info.province);
		}
		TextView sign = (TextView)selfView.findViewById(R.id.sign);
		if(!StringUtil.isEmpty(info.country)){
			sign.setText(info.country);
		}else{
			sign.setTextColor(getResources().getColor(R.color.gray_color));
			sign.setText("暂无");
		}
		TextView goCity = (TextView)selfView.findViewById(R.id.go_city);
		if(!StringUtil.isEmpty(info.zipCode)){
			goCity.setText(info.zipCode);
		}else{
			goCity.setTextColor(getResources().getColor(R.color.gray_color));
			goCity.setText("暂无");
		}
		selfView.findViewById(R.id.read_school).setVisibility(View.GONE);
		TextView school = (TextView)selfView.findViewById(R.id.school);
		school.setVisibility(View.VISIBLE);
		if(!StringUtil.isEmpty(info.subject)){
			school.setText(info.subject);
			school.setTextColor(getResources().getColor(R.color.found_user_name));
		}else{
			school.setTextColor(getResources().getColor(R.color.gray_color));
			school.setText("暂无");
		}
		
		selfView.findViewById(R.id.phone_number).setVisibility(View.GONE);
		TextView phone = (TextView) selfView.findViewById(R.id.phone);
		phone.setVisibility(View.VISIBLE);
		if(!StringUtil.isEmpty(info.category)){
			phone.setText(info.category);
		}else{
			phone.setTextColor(getResources().getColor(R.color.gray_color));
			phone.setText("暂无");
		}
		TextView enrollCity=(TextView)selfView.findViewById(R.id.enroll_city);
		if(!StringUtil.isEmpty(info.label)){
			enrollCity.setText(info.label);
		}else{
			enrollCity.setTextColor(getResources().getColor(R.color.gray_color));
			enrollCity.setText("暂无");
		}
		recommentText = (TextView)selfView.findViewById(R.id.recomment);
		if(!StringUtil.isEmpty(info.remark)){
			recommentText.setText(info.remark);
			selfView.findViewById(R.id.recom_img).setVisibility(View.VISIBLE);
			LinearLayout studioDesc = (LinearLayout) selfView.findViewById(R.id.editor_recommend);
			studioDesc.setOnClickListener(this);
		}else{
			recommentText.setText("暂无");
			recommentText.setTextColor(getResources().getColor(R.color.gray_color));
		}
		//环境
		TextView noEnv = (TextView) selfView.findViewById(R.id.idea_environment);
		LinearLayout recommendLayout = (LinearLayout) selfView.findViewById(R.id.recomment_ll); 
		String cacheKey = null;
		int num=0;
		// At most two environment images are drawn. An empty tags array leaves num at 0 so no slot
		// is drawn, while the row stays clickable.
		if(info.tags!=null){
			LinearLayout envir=(LinearLayout) selfView.findViewById(R.id.ll_environment);
			envir.setOnClickListener(this);
			num = info.tags.length;
			if(num!=0){
				selfView.findViewById(R.id.envir_img).setVisibility(View.VISIBLE);
				noEnv.setVisibility(View.GONE);
				recommendLayout.setVisibility(View.VISIBLE);
				if(num>2)
					num = 2;
			}
		}else{
			noEnv.setTextColor(getResources().getColor(R.color.gray_color));
			noEnv.setText("暂无");
			recommendLayout.setVisibility(View.GONE);
			noEnv.setVisibility(View.VISIBLE);
			LinearLayout envir=(LinearLayout) selfView.findViewById(R.id.ll_environment);
			envir.setOnClickListener(null);
		}
		LinearLayout artImgLayout = (LinearLayout) selfView.findViewById(R.id.art_ll); 
		TextView noArt = (TextView) selfView.findViewById(R.id.art_show);
		int artNum;
		// Art images are capped at two as well; null attachments count as zero.
		if(info.attachments!=null){
			artNum = info.attachments.size();
			if(artNum>2)
				artNum=2;
			if(artNum!=0){
				selfView.findViewById(R.id.art_img3).setVisibility(View.VISIBLE);
				LinearLayout arts = (LinearLayout)selfView.findViewById(R.id.ll_art);
				arts.setOnClickListener(this);
				artImgLayout.setVisibility(View.VISIBLE);
				noArt.setVisibility(View.GONE);
			}
		}else{
			artNum = 0;
		}
		
		TextView regTime=(TextView)selfView.findViewById(R.id.reg_time);
		if(!StringUtil.isEmpty(info.city)){
			regTime.setText(StringUtil.formatDate(info.city));
		}else{
			regTime.setTextColor(getResources().getColor(R.color.gray_color));
			regTime.setText("暂无");
		}
		
		TextView score = (TextView)selfView.findViewById(R.id.score);
		score.setText(info.level+" 积分");
		
		LinearLayout imgLayout = (LinearLayout) selfView
				.findViewById(R.id.personal_works);
		// width is the work count; 0 or less hides the thumbnail row and shows the empty text.
		if(info.width>0){
			workCountView.setText(String.valueOf(info.width));
			selfView.findViewById(R.id.personal_works_nocontent).setVisibility(View.GONE);
			imgLayout.setVisibility(View.VISIBLE);
		}else{
			workCountView.setText("0");
			selfView.findViewById(R.id.personal_works_nocontent).setVisibility(View.VISIBLE);
			imgLayout.setVisibility(View.GONE);
		}
		// Up to four work thumbnails; info.extras must be non-null.
		int count = info.extras.size();
		Logger.getInstance().log("MainActivity 1140 count = "+count);
		if (count > 4) {
			count = 4;
		}
		String firstImg="";
		ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
		try{
			// The background is looked up by the raw website string; on a miss the default is
			// shown and a fetch is queued, and the AVATAR_ACTION branch swaps in the image once it
			// arrives.
			if(info.website!=null&&!info.website.equals("")){
				firstImg = info.website;
				Bitmap bmp = AppConfig.imageCache.get(firstImg);
				if (bmp != null) {
					centerBg.setImageBitmap(bmp);
				} else {
					// Passing count 1 and index 0 makes the request position 1 - 0 - 1 = 0.
					addImageTask(tasks, 1, 0, firstImg, info.website);
					centerBg.setImageResource(R.drawable.default_center_bg);
				}
				
			}else{
				centerBg.setImageResource(R.drawable.default_center_bg);
			}
		}catch(Exception e){
			
		}
		
		Work.WorkExtra extra;
		ImageView temp;
		String url;
		ImageView recommentStudio = null,recomTemp = null;
		// Slot positions are counted from the end of the row: with 4 children, index 0 gets
		// position 3 and index 3 gets position 0.
		int avatarCount = imgLayout.getChildCount();
		
		for (int i = 0; i < count; i++) {
			extra = info.extras.get(i);
			temp = (ImageView) imgLayout.getChildAt(i);
			temp.setVisibility(View.VISIBLE);
			url = StringUtil.toCacheKey(extra.title);
			// Every key is remembered in recommendPaths in slot order; keys not in the cache are
			// fetched. Cached ones fall back from memory to a disk URI.
			recommendPaths.add(url);
			if (!AppConfig.imageCache.contains(url)) {
				addImageTask(tasks, avatarCount,i, url, extra.title);
			} else {
				Bitmap bmp = AppConfig.imageCache.memoryCache.get(url);
				if (bmp != null) {
					temp.setImageBitmap(bmp);
				} else {
					Uri uri = AppConfig.imageCache.diskCache.getUri(url);
					if (uri != null) {
						temp.setImageURI(uri);
					}
				}
			}
		}
		int envChildCount = recommendLayout.getChildCount();
		// With one environment image the second slot is hidden so no old image stays visible.
		if(num==1){
			recommentStudio = (ImageView) recommendLayout.getChildAt(1);
			recommentStudio.setVisibility(View.GONE);
		}
		for(int j=0;j<num;j++){
			recomTemp = (ImageView)recommendLayout.getChildAt(j);
			recomTemp.setVisibility(View.VISIBLE);
			cacheKey = StringUtil.toCacheKey(info.tags[j]);
			// After the loop recommendCount equals num, which the AVATAR_ACTION branch uses to
			// redraw these slots.
			recommendCount = j + 1;
			if(!AppConfig.imageCache.contains(cacheKey)){
				addImageTask(tasks, envChildCount, j, cacheKey, info.tags[j]);
			}else{
				Bitmap bmp = AppConfig.imageCache.memoryCache.get(cacheKey);
				if(bmp!=null){
					recomTemp.setImageBitmap(bmp);
				}else{
					Uri uri  = AppConfig.imageCache.diskCache.getUri(cacheKey);
					if(uri!=null){
						recomTemp.setImageURI(uri);
					}
				}
			}
		}
		ImageView imgArt = null;
		ActivityItem art;
		int arts = artImgLayout.getChildCount();
		for(int k=0;k<artNum;k++){
			art = info.attachments.get(k);
			imgArt = (ImageView)artImgLayout.getChildAt(k);
			imgArt.setVisibility(View.VISIBLE);
			// After the loop artCount equals artNum, used the same way.
			artCount = k + 1;
			cacheKey = StringUtil.toCacheKey(art.imageUrl);
			if(!AppConfig.imageCache.contains(cacheKey)){
				addImageTask(tasks, arts, k, cacheKey, art.imageUrl);
			}else{
				Bitmap bmp = AppConfig.imageCache.memoryCache.get(cacheKey);
				if(bmp!=null){
					imgArt.setImageBitmap(bmp);
				}else{
					Uri uri = AppConfig.imageCache.diskCache.getUri(cacheKey);
					if(uri!=null){
						imgArt.setImageURI(uri);
					}
				}
			}
		}
		
		

		// All missing images go out as one batch, and only if at least one was queued.
		if (tasks.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}

	/**
	 * Queues one thumbnail fetch for this activity. path becomes request.url, the key the
	 * AVATAR_ACTION branch stores the image under, while cacheKey is derived from url. Example:
	 * count 4 and i 1 give position 4 - 1 - 1 = 2.
	 */
	private void addImageTask(ArrayList<TaskResult> tasks, int count, int i,
			String path, String url) {
		TaskResult rti = TaskResult.of(MainActivity.this,
				ResultAction.Quite);
		AvatarRequest request = new AvatarRequest();
		request.cacheKey = StringUtil.toCacheKey(url);
		request.cacheable = true;
		request.type = ImageType.Thumbnail;
		request.position = count - i - 1;
		request.url = path;
		rti.extra = request;
		tasks.add(rti);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 手指滑去翻页时收到 CANCEL：只恢复颜色，不打开
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture resets all labels to their idle colours and opens nothing.
			int gray = getResources().getColor(R.color.gray_color);
			int name = getResources().getColor(R.color.found_user_name);
			textHint.setTextColor(gray);
			workHint.setTextColor(gray);
			questionHint.setTextColor(gray);
			textName.setTextColor(name);
			workName.setTextColor(name);
			questionName.setTextColor(name);
			aboutName.setTextColor(name);
			return true;
		}
		switch (v.getId()) {
		case R.id.art:
			// Each row is coloured on ACTION_DOWN, restored on ACTION_UP and then opened; other
			// actions only fall through to return true.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				textHint.setTextColor(getResources().getColor(R.color.art_text));
				textName.setTextColor(getResources().getColor(R.color.art_text));
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				textHint.setTextColor(getResources().getColor(R.color.gray_color));
				textName.setTextColor(getResources().getColor(R.color.found_user_name));
				Intent in = new Intent(this,EventActivity.class).putExtra("type", "false");
				
				startActivity(in);
			}
			break;
		case R.id.ll_work:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				workHint.setTextColor(getResources().getColor(R.color.work_text));
				workName.setTextColor(getResources().getColor(R.color.work_text));
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				workHint.setTextColor(getResources().getColor(R.color.gray_color));
				workName.setTextColor(getResources().getColor(R.color.found_user_name));
				startActivity(new Intent(this,WorkSetActivity.class));
			}
			break;
		case R.id.squestion:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				questionHint.setTextColor(getResources().getColor(R.color.question));
				questionName.setTextColor(getResources().getColor(R.color.question));
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				questionHint.setTextColor(getResources().getColor(R.color.gray_color));
				questionName.setTextColor(getResources().getColor(R.color.found_user_name));
				startActivity(new Intent(this,QuestionBankActivity.class));
			}
			break;
		case R.id.about:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				aboutName.setTextColor(getResources().getColor(R.color.about_us));
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				aboutName.setTextColor(getResources().getColor(R.color.found_user_name));
				// Opens a bundled HTML page from the app assets in the web screen.
				startActivity(new Intent(this,ShowWebActivity.class).putExtra("url", "file:///android_asset/html/about_yiyou.html").putExtra("title", "关于艺友"));
			}
			break;
			
		default:
			break;
		}
		// Returning true consumes every touch on these rows, so the rows never receive click
		// events.
		return true;
	}
	
	
	/*
	 * 请求推荐列表
	 */
	public void requestStudioRecommend(int page) {
		// Quite results reach handleNotification as "get_recomment_complete"; the "studio" type
		// string selects which list is requested.
		TaskResult task = TaskResult.of(this, ResultAction.Quite);
		RecommendQuery query = new RecommendQuery();
		query.page = page;
		query.userId = AppConfig.loginState.user.id;
		task.extra = query;
		sendNotification("get_recomment", task,"studio");
	}
	/**
	 * Asks for teacher recommendations by the user's zipCode instead of the user id.
	 */
	public void requestTeacherRecommend(int page) {
		TaskResult task = TaskResult.of(this, ResultAction.Quite);
		RecommendQuery query = new RecommendQuery();
		query.page = page;
		query.location = AppConfig.loginState.user.zipCode;
		task.extra = query;
		sendNotification("get_recomment", task,"teacher");
	}
	private void openMyWorks() {
		// The count text comes from bindUser; "0" means there is nothing to open.
		if (!workCountView.getText().equals("0")) {
			Intent i = new Intent(this, WorkListActivity.class);
			i.putExtra("user_id", AppConfig.loginState.user.id);
			i.putExtra("user_name", "我的作品");
			i.putExtra("collect", false);
			startActivity(i);
		}
			
	}
	
	/**
	 * Requests page 1 of the found list with the "frist" mode and the current role labels; needs
	 * "main_found.dat" registered first.
	 */
	private void refreshFound(){
		FoundListFragment foundList = (FoundListFragment)AppManager.getInstance().retrieveMediator("main_found.dat");
		foundList.requestFoundList(1,filterRoles,"frist");
	}
}
