/*
 * Hosts the received-message list. It registers a UserNewsListActivity mediator under NEWS_LIST to
 * run the list view, starts the first request, and switches the ViewFlipper on that mediator's
 * init notifications. The extra mediator is removed in onDestroy, so a reopened screen can
 * register it again.
 */
package com.tellevo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.puremvc.java.interfaces.INotification;

/**
 * 我的消息：收到的私信列表，列表本身由 UserNewsListActivity 管。
 * 翻页器的子视图：0 列表，1 加载中，2 没有消息，3 加载失败（点击重试）
 */
public class MsgUsersListActivity extends MediatorActivity implements View.OnClickListener {
	private static final String NEWS_LIST = "user_news_list";

	private ViewFlipper flipper;
	private UserNewsListActivity newsList;

	@Override
	protected String getTag() {
		// Returns the list mediator's TAG instead of a name of its own.
		return UserNewsListActivity.TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_news_list);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title_bar_title)).setText("我的消息");
		findViewById(R.id.ll_reload).setOnClickListener(this);
		flipper = (ViewFlipper) findViewById(R.id.view_user_news);
		// Starts on the loading child until the first result arrives.
		flipper.setDisplayedChild(1);

		newsList = new UserNewsListActivity(NEWS_LIST,
				(PullToRefreshListView) findViewById(R.id.msg_list), this);
		controller.registerMediator(newsList);
		newsList.requestNews(0);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { UserNewsListActivity.INIT_COMPLETE_ACTION,
				UserNewsListActivity.INIT_COMPLETE_NULL_ACTION, UserNewsListActivity.INIT_FAILED_ACTION };
	}

	@Override
	public void handleNotification(INotification event) {
		String name = event.getName();
		// There is no payload check here, so any init notification heard drives the flipper;
		// INIT_FAILED is the only interest left for the last branch.
		if (name.equals(UserNewsListActivity.INIT_COMPLETE_ACTION)) {
			flipper.setDisplayedChild(0);
		} else if (name.equals(UserNewsListActivity.INIT_COMPLETE_NULL_ACTION)) {
			flipper.setDisplayedChild(2);
		} else if (flipper.getDisplayedChild() != 0) {
			// 已有列表时失败只结束下拉，列表留着
			flipper.setDisplayedChild(3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.ll_reload:
			// Retry returns to the loading child and calls requestNews(0) again, just as onCreate
			// does.
			flipper.setDisplayedChild(1);
			newsList.requestNews(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		controller.removeMediator(NEWS_LIST);
		super.onDestroy();
	}
}
