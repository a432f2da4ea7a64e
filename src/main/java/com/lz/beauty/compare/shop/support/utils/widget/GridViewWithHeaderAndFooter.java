/*
 * Lets a grid show header and footer views that each take a whole row, placed before and after the
 * cells of the caller's adapter. Each header and footer is wrapped once in a FullWidthLayout and
 * kept in one of two lists. setAdapter stores the caller's adapter and gives the grid a
 * HeaderFooterAdapter instead. That adapter maps every grid position to a header row, a data cell,
 * a padding cell or a footer row. Every row has columns() cells: the first cell of a header or
 * footer row shows the wrapped view, and the other cells get empty placeholders.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部和尾部的GridView：头部、尾部各占一整行，其余单元格由adapter提供
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	/**
	 * The caller's adapter; HeaderFooterAdapter reads counts, items, ids and views from it each
	 * time they are asked for.
	 */
	private ListAdapter original;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 须在setAdapter之前调用 */
	public void addHeaderView(View v) {
		headers.add(wrap(v));
	}

	/** 须在setAdapter之前调用 */
	public void addFooterView(View v) {
		footers.add(wrap(v));
	}

	/** 头部、尾部只放进容器一次，getView每次都返回这个容器 */
	private View wrap(View v) {
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		return container;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		original = adapter;
		// A null adapter clears the grid instead of being wrapped, because the wrapper's
		// constructor registers an observer on the stored adapter.
		super.setAdapter(adapter == null ? null : new HeaderFooterAdapter());
	}

	private int columns() {
		// Clamped to at least 1 so the row arithmetic below never works with a zero or negative
		// column count.
		return Math.max(getNumColumns(), 1);
	}

	/** 整行宽度的容器，放头部或尾部 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridView grid = GridViewWithHeaderAndFooter.this;
			// Ignores the one-column width offered for the cell and takes the grid's inner width,
			// so a header or footer placed in a row's first cell reaches across the whole row.
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		HeaderFooterAdapter() {
			original.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		/** 数据单元格补齐到整行 */
		private int itemCells() {
			int n = original.getCount();
			// Rounds up to whole rows: with 3 columns and 7 items, (7 + 2) / 3 * 3 = 9, which
			// leaves two padding cells.
			return (n + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			// With 3 columns, 1 header, 1 footer and 7 items this gives 2 * 3 + 9 = 15 positions:
			// 0-2 are the header row, 3-9 the items, 10-11 padding, and 12-14 the footer row.
			return (headers.size() + footers.size()) * columns() + itemCells();
		}

		@Override
		public Object getItem(int position) {
			int item = position - headers.size() * columns();
			return item >= 0 && item < original.getCount() ? original.getItem(item) : null;
		}

		@Override
		public long getItemId(int position) {
			int item = position - headers.size() * columns();
			return item >= 0 && item < original.getCount() ? original.getItemId(item) : -1;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = position - headers.size() * columns();
			return item >= 0 && item < original.getCount() && original.isEnabled(item);
		}

		@Override
		public int getViewTypeCount() {
			return original.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int item = position - headers.size() * columns();
			if (item >= 0 && item < original.getCount()) {
				return original.getItemViewType(item);
			}
			// Non-data cells are kept out of view recycling, so a header container or a
			// placeholder is never handed to the caller's adapter as a convertView.
			return ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = headers.size() * columns();
			int item = position - headerCells;
			if (item >= 0 && item < original.getCount()) {
				return original.getView(item, convertView, parent);
			}
			View fixed = null;
			if (position < headerCells) {
				fixed = headers.get(position / columns());
			} else if (position >= headerCells + itemCells()) {
				fixed = footers.get((position - headerCells - itemCells()) / columns());
			}
			// Header and footer rows start at multiples of columns(), because headerCells and
			// itemCells both are, so only a row's first cell carries the view. The other cells,
			// and the padding after the last item, become new empty views. Those beside a header
			// or footer take its measured height so the row keeps that height.
			if (fixed == null || position % columns() != 0) {
				// 行内其余的空单元格
				View empty = new View(parent.getContext());
				empty.setMinimumHeight(fixed == null ? 0 : fixed.getMeasuredHeight());
				return empty;
			}
			return fixed;
		}
	}
}
