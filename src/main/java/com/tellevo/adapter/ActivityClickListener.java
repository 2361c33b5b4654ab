/*
 * Opens IntroduceWebViewActivity for one row of the adapter's list, copying five string values
 * from that row's map into intent extras.
 */
package com.tellevo.adapter;

import android.content.Intent;
import android.view.View;

import com.tellevo.IntroduceWebViewActivity;

import java.util.Map;

class ActivityClickListener implements View.OnClickListener {
	final ActivityListAdapter adapter;
	private final int position;

	ActivityClickListener(ActivityListAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The row is looked up at click time by the index fixed at construction, so it reflects
		// whatever map sits at that index then. keys needs at least five entries: keys[0] feeds
		// img_path, and keys[1] to keys[4] feed the other extras in order.
		Intent intent_to_reg = new Intent(adapter.context,
				IntroduceWebViewActivity.class);
		intent_to_reg.putExtra("url",
				(String) ((Map) adapter.dataList.get(position)).get(adapter.keys[1]));
		intent_to_reg.putExtra("activity_id",
				(String) ((Map) adapter.dataList.get(position)).get(adapter.keys[2]));
		intent_to_reg.putExtra("viewCounts",
				(String) ((Map) adapter.dataList.get(position)).get(adapter.keys[3]));
		intent_to_reg.putExtra("activity_name",
				(String) ((Map) adapter.dataList.get(position)).get(adapter.keys[4]));
		intent_to_reg.putExtra("img_path",
				(String) ((Map) adapter.dataList.get(position)).get(adapter.keys[0]));
		adapter.context.startActivity(intent_to_reg);
	}
}
