package com.tellevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.proxy.AvatarService;

import java.util.ArrayList;

public class EventActivity extends MediatorActivity implements View.OnClickListener{

	private ActionListFragment loader;
	
	/**
	 * 上一页
	 */
	private Button backButton;
	
	private ViewFlipper flipper;
	
	/**
	 * 列表视图
	 */
	private PullToRefreshListView listView;
	
	/**
	 * 是否活动（type为"even"）
	 */
	private boolean isEvenType;
	
	@Override
	protected String getTag() {
		return "EventActivity";
	}
	
	@Override
	public void onItemAction(a.b.a.b.g e) {
		super.onItemAction(e);
		
	}
	
	@Override
	public String[] getSubscribedEvents() {
		return super.getSubscribedEvents();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_news_list);
		// Views must be bound first: listView is handed to the loader below and would still be
		// null otherwise.
		initViews();
		final Intent i = getIntent();
		String type = i.getStringExtra("type");
		isEvenType = false;
		// A "type" extra is required. Only the exact value "even" sets the flag passed to the
		// loader.
		if(type.equals("even"))
		{
			isEvenType = true;
		}
		ArrayList<Object> list = (ArrayList<Object>)i.getSerializableExtra("list");
		// "user_activity.dat" is also the key used to unregister in onDestroy. Both strings must
		// stay identical, or the loader stays registered after this screen closes.
		loader = new ActionListFragment("user_activity.dat",
				listView, this, list,isEvenType);
		
		ActivityDataManager.register(loader);
	}
	
	
	private void initViews()
	{
		TextView titleTextView = (TextView) findViewById(R.id.top_title_bar_title);
		titleTextView.setText(getResources().getString(R.string.action));
		flipper = (ViewFlipper) findViewById(R.id.view_user_news);
		flipper.setDisplayedChild(0);
		listView = (PullToRefreshListView) findViewById(R.id.msg_list);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregisters with the same key that onCreate registered the loader under.
		ActivityDataManager.unregister("user_activity.dat");
		AvatarService.clear();
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		com.umeng.a.g.b(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
