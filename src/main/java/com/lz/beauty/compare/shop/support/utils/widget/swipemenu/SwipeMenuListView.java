/*
 * Wraps the adapter given to setAdapter so each row comes back as a SwipeMenuLayout. That layout
 * is a horizontal scroller holding the caller's row view at the list's width, with buttons to its
 * right built from a SwipeMenu that the SwipeMenuCreator fills for that row. Dragging a row left
 * reveals its buttons, and on release the row snaps fully open or closed. A tap on a button closes
 * the row and goes to the OnMenuItemClickListener, while a tap on the row view becomes an ordinary
 * list item click. Counts, items, ids and view types pass straight through to the caller's
 * adapter.
 */
package com.lz.beauty.compare.shop.support.utils.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可左滑显示菜单的ListView：每一行右侧放SwipeMenuCreator创建的菜单，左滑露出，点击菜单项通知监听者
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public interface OnMenuItemClickListener {
		/**
		 * position is the row, menu is the menu built for it, and index is the button's place in
		 * menu.getMenuItems().
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		// getAdapter returns the wrapper set in setAdapter, so notifying it makes the visible rows
		// rebuild with the new creator.
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			{
				// Forwards the caller's change notifications so the list refreshes when the
				// wrapped data changes.
				adapter.registerDataSetObserver(new android.database.DataSetObserver() {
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

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views come only from rows of the same view type, because the type count
				// and types pass through, so the inner content handed back as convertView suits
				// the caller's adapter.
				SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView
						: new SwipeMenuLayout(getContext());
				View content = adapter.getView(position, layout.content, parent);
				// A new menu is built on every call, so no buttons carry over from one row to
				// another.
				SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				layout.bind(content, menu, position);
				return layout;
			}
		});
	}

	/** 一行：内容占满列表宽度，菜单在其右侧 */
	class SwipeMenuLayout extends HorizontalScrollView {
		private final LinearLayout row;
		private final LinearLayout menuView;
		View content;
		private int position;

		SwipeMenuLayout(Context context) {
			super(context);
			setHorizontalScrollBarEnabled(false);
			row = new LinearLayout(context);
			menuView = new LinearLayout(context);
			addView(row);
		}

		void bind(View content, final SwipeMenu menu, final int position) {
			this.position = position;
			// If the caller reused the convertView it returns the same content and the row is left
			// as it is; otherwise the row is rebuilt. The content's width of 0 is replaced in
			// onMeasure.
			if (this.content != content) {
				row.removeAllViews();
				this.content = content;
				row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
				row.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// The horizontal scroller takes the row's touches, so without this listener taps
				// on the content would not reach the list's item click; a listener the caller set
				// is left alone. The position is read at click time so a recycled row reports its
				// current position.
				if (!content.hasOnClickListeners()) {
					// 内容区的点击仍作为列表项的点击
					content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							performItemClick(SwipeMenuLayout.this, SwipeMenuLayout.this.position,
									getItemIdAtPosition(SwipeMenuLayout.this.position));
						}
					});
				}
			}
			menuView.removeAllViews();
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setBackground(item.getBackground());
				button.setScaleType(ImageView.ScaleType.CENTER);
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the row before reporting, so the listener sees it already closed.
						scrollTo(0, 0);
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// Every bind starts the row closed, so a recycled row that was left open does not show
			// its old menu.
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Gives the content the row's full width, which keeps the menu just past the right
			// edge until the row is scrolled. getView binds the content before returning the row,
			// so content is already set here.
			content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			boolean handled = super.onTouchEvent(ev);
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// 松手后菜单全开或全关
				smoothScrollTo(getScrollX() > menuView.getWidth() / 2 ? menuView.getWidth() : 0, 0);
			}
			return handled;
		}
	}
}
