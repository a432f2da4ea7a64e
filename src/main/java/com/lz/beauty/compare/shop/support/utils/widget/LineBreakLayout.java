/*
 * Places its visible children left to right and starts a new line whenever the next child would
 * pass the inner width. It sizes itself to the sum of each line's tallest child, plus padding.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子View从左到右排列，一行放不下时换到下一行
 */
public class LineBreakLayout extends ViewGroup {

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test stops a child wider than the whole line from leaving an empty line
			// before it; that child simply gets a line of its own. With an inner width of 100 and
			// widths 60, 50 and 30, the 50 wraps and the 30 joins it on the second line.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Repeats the wrapping from onMeasure with the same measured widths, so lines break at the
		// same children the measured height was computed from.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				y += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x;
			child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
