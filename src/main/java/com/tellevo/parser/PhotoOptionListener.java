/*
 * Handles a picker item. It dismisses the dialog, then opens the camera for position OPTION_CAMERA
 * or the album for OPTION_ALBUM, and ignores any other position.
 */
package com.tellevo.parser;

import android.app.Activity;
import android.content.DialogInterface;

import com.tellevo.controls.ActivityResultParser;

class PhotoOptionListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	PhotoOptionListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

		switch (which) {
		case DialogUtils.OPTION_CAMERA:
			ActivityResultParser.openCamera(activity);
			break;
		case DialogUtils.OPTION_ALBUM:
			ActivityResultParser.openAlbum(activity);
			break;
		default:
			break;
		}
	}
}
