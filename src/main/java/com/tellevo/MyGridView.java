/*
 * A GridView that measures itself to the full height of all its rows instead of scrolling, so it
 * can sit inside a scrolling parent.
 */
package com.tellevo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public MyGridView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public MyGridView(Context context) {
		super(context);
	}

	/**
	 * MeasureSpec keeps the mode in the top two bits, so the size is Integer.MAX_VALUE >> 2 to fit
	 * the remaining 30; with AT_MOST the grid takes exactly the height its rows need.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST));
	}
}
