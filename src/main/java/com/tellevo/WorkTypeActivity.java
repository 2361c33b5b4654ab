/*
 * Shows TextFormatter.workTypes as a single-choice list with one entry preselected, and passes
 * item clicks to WorkTypeItemClickListener. The preselected index comes from the "work_type" extra
 * and defaults to the last entry. An out-of-range index closes the screen at once.
 */
package com.tellevo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.tellevo.adapter.WorkTypeAdapter;
import com.tellevo.model.TextFormatter;

public class WorkTypeActivity extends MediatorActivity implements
		View.OnClickListener {

	private ListView typeList;
	WorkTypeAdapter typeAdapter;
	public static final String TAG = "WorkTypeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_type);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		int selectedType = getIntent().getIntExtra("work_type",
				TextFormatter.workTypes.length - 1);
		// setResult runs before the index is checked, so even an immediate finish returns code 3
		// with the launching intent.
		setResult(3, getIntent());
		if (selectedType >= 0 && selectedType < TextFormatter.workTypes.length) {
			typeAdapter = new WorkTypeAdapter(this, TextFormatter.workTypes);
			typeList = (ListView) findViewById(R.id.work_type_list);
			typeList.setAdapter(typeAdapter);
			typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// The selection is kept both as the list's checked item and in the adapter, and the
			// adapter is then invalidated to redraw the highlight.
			typeList.setItemChecked(selectedType, true);
			typeAdapter.setSelectedPosition(selectedType);
			typeAdapter.notifyDataSetInvalidated();
			typeList.setOnItemClickListener(new WorkTypeItemClickListener(this));
		} else {
			finish();
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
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
	}

}
