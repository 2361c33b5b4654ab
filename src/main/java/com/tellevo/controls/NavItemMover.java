/*
 * An indicator under a tab bar that moves sideways through translation only, so its layout
 * position never changes.
 */
package com.tellevo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 导航栏下的游标，随页面滑动左右移动
 */
public class NavItemMover extends View {

	public NavItemMover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 回到第一项 */
	public void reset() {
		setHorizontal(0);
	}

	/** 游标左边移到 x 像素处 */
	public void setHorizontal(int x) {
		setTranslationX(x);
	}
}
