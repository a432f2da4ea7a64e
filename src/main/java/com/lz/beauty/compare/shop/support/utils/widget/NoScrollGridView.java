/*
 * Measures a GridView at the full height of all its rows.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不在自身内滚动的GridView：按全部行的高度测量，放在ScrollView里时每一行都显示
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The value is shifted by two because a measure spec keeps its mode in the top two bits,
		// so this is the largest bound that fits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
