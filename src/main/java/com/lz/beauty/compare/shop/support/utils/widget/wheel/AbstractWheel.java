/*
 * Shows the adapter's items as fixed-height rows in a vertical scroller five rows tall, where the
 * middle row is the current item. Scrolling updates currentItem from the scroll offset and tells
 * each listener about every change, and a release scrolls smoothly to centre the current row.
 * setViewAdapter rebuilds the rows and setCurrentItem jumps to an index, and both move the view
 * through a posted scroll.
 */
package com.lz.beauty.compare.shop.support.utils.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的列表，中间一行为当前项，松手后对齐到最近的一项
 */
public class AbstractWheel extends ScrollView {
	/** 可见行数，当前项在正中 */
	private static final int VISIBLE_ITEMS = 5;
	private final int itemHeight = Utils.dip2px(40);
	private final LinearLayout itemsLayout;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		// Two rows of padding above and below (5 / 2 = 2) let the first and last items reach the
		// middle row; with this padding, item i is centred exactly when the scroll offset is i *
		// itemHeight.
		int padding = itemHeight * (VISIBLE_ITEMS / 2);
		itemsLayout.setPadding(0, padding, 0, padding);
		addView(itemsLayout);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY));
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		viewAdapter = adapter;
		itemsLayout.removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(adapter.getItemText(i));
			itemsLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// Clamps the kept index into the new range without notifying listeners; for an empty
		// adapter it becomes 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		scrollToCurrent(false);
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, and listeners hear of the change only if the index
		// actually changes.
		changeCurrent(Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1)));
		scrollToCurrent(false);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrent(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void scrollToCurrent(final boolean smooth) {
		// Posted so it runs after the rows have been laid out; a scroll made earlier would be
		// clamped against the old content height.
		post(new Runnable() {
			@Override
			public void run() {
				if (smooth) {
					smoothScrollTo(0, currentItem * itemHeight);
				} else {
					scrollTo(0, currentItem * itemHeight);
				}
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Rounds to the nearest row: with 80-pixel rows, offset 130 gives 1.625 and index 2.
			// This runs during drags and flings, so listeners fire for every row passed.
			int index = Math.round((float) t / itemHeight);
			changeCurrent(Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1)));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Snaps to the item chosen by the last scroll change.
			scrollToCurrent(true);
		}
		return handled;
	}
}
