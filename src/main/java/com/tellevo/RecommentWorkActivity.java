/*
 * Screen listing the recommended teachers or studios of a named user, chosen by the intent's
 * "type" extra, "Teacher" or "Studio". It builds a StudioMediator bound to the list view,
 * registers it under a name unique to this instance and removes it in onDestroy. Loading is done
 * by that mediator. This activity only switches the flipper between its children when the
 * get_studio notifications arrive. Each onResume and each tap on the reload area asks the mediator
 * for page 1 again.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RecommentWorkActivity extends MediatorActivity implements
		View.OnClickListener {
	private static final String TAG = "RecommentWorkActivity";
	/**
	 * identityHashCode gives each activity instance its own mediator name, so two open copies of
	 * this screen do not replace each other's mediator in AppManager.
	 */
	private final String MED_NAME_KEY = "medName" + System.identityHashCode(this);
	private StudioMediator mediator;
	private Button backButton;
	private TextView titleView;
	private Intent intent;
	/**
	 * Stays 0 unless type is Studio, and location stays null unless type is Teacher. The mediator
	 * receives both either way.
	 */
	private int userId;
	private ViewFlipper newsFlipper;
	private LinearLayout reloadLayout;
	private PullToRefreshListView messageList;
	private String type;

	private String location;
	
	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_news_list);
		intent=getIntent();
		initViews();
	}
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.top_title_bar_title);
		String name = getIntent().getStringExtra("name");
		type = intent.getStringExtra("type");
		newsFlipper = (ViewFlipper) findViewById(R.id.view_user_news);
		// Child 1 is shown until an answer arrives; a complete answer shows child 0 and a failure
		// child 3.
		newsFlipper.setDisplayedChild(1);
		reloadLayout = (LinearLayout) findViewById(R.id.ll_reload);
		reloadLayout.setOnClickListener(this);
		messageList = (PullToRefreshListView) findViewById(R.id.msg_list);
		
		// The intent must carry type, since equals is called on it directly. With any other value,
		// the title stays unset and no page is ever requested.
		if (type.equals("Teacher")) {
			titleView.setText(name+"的推荐老师");
			location = intent.getStringExtra("location");
		}else if (type.equals("Studio")) {
			titleView.setText(name+"的推荐画室");
			userId = intent.getIntExtra("user_id", 0);
		}
		
		mediator = new StudioMediator(MED_NAME_KEY, messageList, userId,
				location, type, this);
		AppManager.getInstance().registerMediator(mediator);
	}
	

	@Override
	public void handleNotification(INotification event) {
		// No payload check is made here, so any get_studio notification this screen is registered
		// for switches the flipper.
		String action = event.getName();
		
		if (action.equals("get_studio_complete")) {
			newsFlipper.setDisplayedChild(0);
		}else if (action.equals("get_studio_failed")) {
			newsFlipper.setDisplayedChild(3);
		}
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "get_studio_complete",
				"get_studio_failed" };
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		AppManager.getInstance().removeMediator(MED_NAME_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Loading starts in onResume rather than onCreate, so page 1 is reloaded each time the
		// screen returns to the front.
		if (type.equals("Teacher")) {
			StudioMediator mediator=(StudioMediator) AppManager.getInstance().retrieveMediator(MED_NAME_KEY);
			mediator.loadTeacherPage(1);
		}else if (type.equals("Studio")) {
			StudioMediator mediator=(StudioMediator) AppManager.getInstance().retrieveMediator(MED_NAME_KEY);
			mediator.loadStudioPage(1);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.ll_reload:
			// The loading child is shown again before the retry request goes out.
			newsFlipper.setDisplayedChild(1);
			if (type.equals("Teacher")) {
				StudioMediator mediator=(StudioMediator) AppManager.getInstance().retrieveMediator(MED_NAME_KEY);
				mediator.loadTeacherPage(1);
			}else if (type.equals("Studio")) {
				StudioMediator mediator=(StudioMediator) AppManager.getInstance().retrieveMediator(MED_NAME_KEY);
				mediator.loadStudioPage(1);
			}
			
			break;
			
		default:
			break;
		}
	}

}
