/*
 * Inserts an emoji into the given EditText at the cursor. The emoji's 1-based number is read from
 * the clicked view's Integer tag.
 */
package com.tellevo.parser;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

class EmojiClickListener implements View.OnClickListener {
	private final Context context;
	private final EditText editText;

	EmojiClickListener(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	@Override
	public void onClick(View view) {
		EmojiUtils.insertEmoji(context, editText, (Integer)view.getTag());
	}
}
