/*
 * Clears the shared timeout dialog so that the next showTimeout call can show a new one.
 */
package com.tellevo.parser;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogUtils.dialog = null;
	}
}
