/*
 * Adds a full-size, centred text view to the container and swaps its visibility with the content
 * view. show and showFailed display a loading or retry message and hide the content, while hide
 * does the reverse. The text view starts hidden, so nothing changes until one of them is called.
 */
package com.tellevo.controls;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevo.MediatorActivity;
import com.tellevo.R;

/**
 * 列表加载时盖在列表上的提示：加载中、加载失败
 */
public class RequestController {
	private final View parent;
	private final TextView stateView;

	public RequestController(MediatorActivity activity, ViewGroup container, View parent) {
		this.parent = parent;
		stateView = new TextView(activity);
		stateView.setGravity(Gravity.CENTER);
		stateView.setVisibility(View.GONE);
		// The text view is added once here. Building a second controller on the same container
		// adds a second view.
		container.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		showState(R.string.is_lodding);
	}

	public void hide() {
		stateView.setVisibility(View.GONE);
		parent.setVisibility(View.VISIBLE);
	}

	public void showFailed() {
		showState(R.string.reload);
	}

	private void showState(int text) {
		stateView.setText(text);
		stateView.setVisibility(View.VISIBLE);
		parent.setVisibility(View.GONE);
	}
}
