/*
 * Shows a pull-to-refresh list of users for one channel, picked by the "channel2_type" intent
 * extra. onCreate registers a UserListPresenter with AppManager under the channel title, and this
 * activity listens for the list's init events to switch between the loading overlay, the failed
 * state and the visible list. onResume looks the presenter up by the same title to refresh it, and
 * onDestroy removes it.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.puremvc.java.interfaces.INotification;

public class UserListActivity extends MediatorActivity implements View.OnClickListener {

  public static final String TAG = "UserListActivity";

  // Titles of the user list channels, indexed by the "channel2_type" extra
  public static final String[] CHANNEL_NAMES = {
      "新画友",
      "附近画友",
      "找老师",
      "找画室",
      "找学生"
  };

  private PullToRefreshListView listView;

  /**
   * Defaults to 0 when the extra is absent; out-of-range values are kept, so every later use
   * re-checks the range.
   */
  private int channelType = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_list);

    Button backBtn = (Button) findViewById(R.id.back_btn);
    backBtn.setOnClickListener(this);

    TextView titleTv = (TextView) findViewById(R.id.top_title_bar_title);
    listView = (PullToRefreshListView) findViewById(R.id.user_list);
    ViewGroup rootContainer = (ViewGroup) findViewById(R.id.root_container);
    attachOverlay(rootContainer, listView);
    // The loading state stays on screen until one of the two subscribed events arrives in
    // handleNotification.
    overlay.show();

    Intent intent = getIntent();
    channelType = intent.getIntExtra("channel2_type", 0);
    // An invalid channel returns before the title is set or a presenter is registered, so the
    // loading overlay just stays up.
    if (channelType < 0 || channelType >= CHANNEL_NAMES.length) {
      return;
    }
    titleTv.setText(CHANNEL_NAMES[channelType]);
    // The channel title doubles as the mediator key; for example, channelType 1 makes
    // CHANNEL_NAMES[1] the name used later by retrieveMediator and removeMediator.
    UserListPresenter presenter = new UserListPresenter(CHANNEL_NAMES[channelType], listView);
    presenter.setChannelType(channelType);
    AppManager.getInstance().registerMediator(presenter);
  }

  @Override
  protected String getTag() {
    return TAG;
  }

  @Override
  public String[] listNotificationInterests() {
    return new String[] {
        "user_list_init_complete",
        "user_list_init_failed"
    };
  }

  @Override
  public void handleNotification(INotification event) {
    String eventType = event.getName();
    // On success the overlay hides and the inner list shows; on failure the failed state shows and
    // the list is removed from layout.
    if (eventType.equals("user_list_init_complete")) {
      overlay.hide();
      listView.getRefreshableView().setVisibility(View.VISIBLE);
    } else if (eventType.equals("user_list_init_failed")) {
      overlay.showFailed();
      listView.getRefreshableView().setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    // Unregisters under the same name used at registration; an unknown channel registered none.
    if (channelType >= 0 && channelType < CHANNEL_NAMES.length) {
      AppManager.getInstance().removeMediator(CHANNEL_NAMES[channelType]);
    }
    super.onDestroy();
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
    // Same range guard as onCreate, because an invalid channel has no presenter to refresh.
    if (channelType < 0 || channelType >= CHANNEL_NAMES.length) {
      return;
    }
    UserListPresenter presenter = (UserListPresenter) AppManager.getInstance().retrieveMediator(CHANNEL_NAMES[channelType]);
    if (presenter != null) {
      // Runs on every resume, including the first one right after onCreate.
      presenter.refresh(0);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.back_btn:
      finish();
      break;
    default:
    }
  }
}
