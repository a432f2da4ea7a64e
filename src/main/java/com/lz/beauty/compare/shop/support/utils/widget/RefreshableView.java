/*
 * Wraps a scrolling child, added as child 1 after the header at index 0. A downward drag while the
 * child is at its top pulls the header into view at half the finger's travel. Releasing once the
 * header's top margin is above 0 starts a refresh and calls the listener. Releasing earlier
 * collapses the header. The header stays shown until the owner calls finishRefreshing, and
 * currentStatus drives both the gestures and the header text.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kejirj.baadi.R;

/**
 * 下拉刷新：包住一个列表(第一个子View)，列表在顶部时下拉显示头部，拉过头部高度后松手即刷新
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	/**
	 * The status starts as STATUS_REFRESH_FINISHED, and only onTouch and finishRefreshing change
	 * it.
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;
	/** 手指移动距离与头部移动距离之比 */
	private static final int PULL_RATIO = 2;

	private PullToRefreshListener listener;
	private otherCallBack otherListener;
	private final View header;
	private final ProgressBar progressBar;
	private final TextView description;
	/** 手指移动不超过此距离仍是点击，不是下拉 */
	private final int touchSlop;
	private MarginLayoutParams headerLayoutParams;
	/**
	 * The negative header height. A top margin of this value hides the header above the view.
	 */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Raw screen Y of the last press, taken in onInterceptTouchEvent so a drag is measured from
	 * the true start.
	 */
	private float yDown;
	/**
	 * Makes the header hiding and the touch listener setup run only once.
	 */
	private boolean loadOnce;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated against this view for its layout params but not attached, then added at index
		// 0.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		addView(header, 0);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 手指按下时记下起点，按在行内可点击的部分上(列表收不到DOWN)也一样 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = event.getRawY();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header height is only known after layout. Without a second child, nothing is set up
		// and headerLayoutParams stays null.
		if (changed && !loadOnce && getChildCount() > 1) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			setHeaderTop(hideHeaderHeight);
			getChildAt(1).setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (otherListener != null) {
				// A press is still left to the list, since this case returns false.
				otherListener.other();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, or while the list can still scroll up, the list handles the move.
			if (currentStatus == STATUS_REFRESHING || v.canScrollVertically(-1)) {
				return false;
			}
			int distance = (int) (event.getRawY() - yDown);
			// A small move with the header hidden is still a tap or a list scroll.
			if (distance <= touchSlop && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// For example, with a 120 px header, hideHeaderHeight is -120. A 300 px drag gives
			// 300/2 - 120 = 30, which is above 0, so the status becomes RELEASE. A 200 px drag
			// gives -20, so it stays PULL.
			setHeaderTop(Math.max(distance, 0) / PULL_RATIO + hideHeaderHeight); // 推回起点以上时头部不再上移
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeaderView();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 下拉过头部的手势不是点击：列表收到CANCEL，不点中按下处的行
			boolean pulled = currentStatus == STATUS_RELEASE_TO_REFRESH || currentStatus == STATUS_PULL_TO_REFRESH;
			if (pulled) {
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				// A margin of 0 shows the whole header. The status stays REFRESHING until
				// finishRefreshing is called.
				setHeaderTop(0);
				currentStatus = STATUS_REFRESHING;
				updateHeaderView();
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				// Released before the threshold, so the header collapses at once.
				finishRefreshing();
			}
			// Consumes the release only when a pull took place.
			return pulled;
		}
		return false;
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	public void setOtherListener(otherCallBack otherListener) {
		this.otherListener = otherListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void finishRefreshing() {
		// Can be called before layout; the null check skips moving a header that is not set up
		// yet.
		currentStatus = STATUS_REFRESH_FINISHED;
		if (headerLayoutParams != null) {
			setHeaderTop(hideHeaderHeight);
		}
		updateHeaderView();
	}

	private void setHeaderTop(int top) {
		headerLayoutParams.topMargin = top;
		// Setting the params again is what makes the new margin take effect.
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		// When finished, only the progress bar is hidden and the text is left as it was.
		progressBar.setVisibility(currentStatus == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		if (currentStatus == STATUS_PULL_TO_REFRESH) {
			description.setText(R.string.pull_to_refresh);
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(R.string.release_to_refresh);
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
		}
	}

	/**
	 * Called on the UI thread when a pull is released past the threshold.
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	/** 触摸列表时的其它处理，如收起键盘 */
	public interface otherCallBack {
		void other();
	}
}
