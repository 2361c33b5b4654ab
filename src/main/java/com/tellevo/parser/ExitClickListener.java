/*
 * Ends the whole process with status -1 when any button of its dialog is pressed.
 */
package com.tellevo.parser;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.exit(-1);
	}
}
