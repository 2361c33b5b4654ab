/*
 * Applies a choice from the gender dialog. Item 0 shows 男 and stores "M" on the activity, and any
 * other index shows 女 and stores "F"; then the dialog closes.
 */
package com.tellevo;

import android.content.DialogInterface;
import android.widget.TextView;

class GenderDialogListener implements DialogInterface.OnClickListener {
	final UserEditInfoActivity activity;
	
	GenderDialogListener(UserEditInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		TextView gender = (TextView) activity.findViewById(R.id.sex_type);

		if (which == 0) {
			gender.setText("男");
			activity.gender = "M";
		} else {
			gender.setText("女");
			activity.gender = "F";
		}
		dialog.dismiss();
	}
}
