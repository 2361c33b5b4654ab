/*
 * Shows a tappable list of profession names under a title bar with a back button. Row taps go to a
 * UserTypeItemClickListener built with this activity, and the back button closes the screen. Pause
 * and resume are reported to the analytics agent.
 */
package com.tellevo;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.tellevo.model.TextFormatter;

public class UserTypeActivity extends MediatorActivity implements
		View.OnClickListener {

	private static final String TAG = "UserTypeActivity";
	private ListView listView;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.user_type);
		// init top bar
		Button backButton = (Button) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		TextView titleView = (TextView) this
				.findViewById(R.id.top_title_bar_title);
		titleView.setText(getResources().getString(R.string.profession));

		listView = (ListView) this.findViewById(R.id.user_type);
		// Each row is one profession string from TextFormatter.getTypeNames(), drawn with the
		// simple_item_spinner row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_item_spinner, TextFormatter.getTypeNames());
		this.listView.setAdapter(adapter);

		UserTypeItemClickListener listener = new UserTypeItemClickListener(this);
		this.listView.setOnItemClickListener(listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the call in onResume, so each resume reported to the analytics agent is
		// matched by a pause.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener in onCreate, so any other id falls to
		// default and is ignored.
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		default:
			break;
		}

	}
}
