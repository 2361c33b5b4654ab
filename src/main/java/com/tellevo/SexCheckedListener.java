/*
 * When the sex radio choice changes, loads the matching built-in avatar and shows it straight
 * away.
 */
package com.tellevo;

import android.graphics.BitmapFactory;
import android.widget.RadioGroup;

class SexCheckedListener implements RadioGroup.OnCheckedChangeListener {
	SexCheckedListener(final RegStep4Activity activity) {
		this.activity = activity;
	}

	final RegStep4Activity activity;

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		final int rb_id = group.getCheckedRadioButtonId();
		// If the checked id matches neither button, for example after the group is cleared, the
		// previous avatarBitmap is kept and shown again.
		if (rb_id == R.id.sex_male) {
			activity.avatarBitmap = BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.man);

		} else if (rb_id == R.id.sex_female) {
			activity.avatarBitmap = BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.woman);
		}
		// run() is called directly, so the update happens on this listener's UI thread.
		new AvatarUpdater(activity).run();
	}
}
