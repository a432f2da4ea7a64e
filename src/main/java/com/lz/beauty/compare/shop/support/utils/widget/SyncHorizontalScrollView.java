/*
 * Copies this view's horizontal scroll offset onto the view given to setScrollView, which keeps a
 * second view horizontally aligned with it.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 联动的横向滚动条：滚动时让另一个View滚到同一位置
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View scrollView;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(View view) {
		scrollView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Skipping when the offsets already match lets two of these views point at each other
		// without bouncing the same scroll back and forth.
		if (scrollView != null && scrollView.getScrollX() != l) {
			scrollView.scrollTo(l, 0);
		}
	}
}
