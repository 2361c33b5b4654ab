/*
 * Shows the editor's current text length out of 600 in numberTextView on every change, for example
 * "42/600" after 42 characters; the before and after callbacks do nothing.
 */
package com.tellevo;

import android.text.Editable;
import android.text.TextWatcher;

class EditorTextWatcher implements TextWatcher {
	final EditorDesc editor;
	EditorTextWatcher(EditorDesc editor) {
		this.editor = editor;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.editor.numberTextView.setText(new StringBuilder().append(s.length()).append("/600").toString());
	}

}
