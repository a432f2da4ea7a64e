package com.lz.beauty.compare.shop.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.utils.alipay.AliPay;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuItem;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuListView;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens rest on in the widgets and helpers: pull to refresh, swipe menus, picker wheels, Alipay.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A measure and layout pass is needed before touches or scroll offsets can reach the children.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	public void pullingTheListRefreshesUntilFinished() {
		RefreshableView refreshable = new RefreshableView(context, null);
		ListView list = new ListView(context);
		refreshable.addView(list);
		layout(refreshable);
		final int[] refreshes = new int[1];
		refreshable.setOnRefreshListener(() -> refreshes[0]++);
		ViewGroup.MarginLayoutParams header = (ViewGroup.MarginLayoutParams) refreshable.getChildAt(0).getLayoutParams();
		// The header is the first child, hidden by a negative top margin; a cancelled or finished
		// refresh must return it to this margin.
		int hidden = header.topMargin;

		// a short pull springs back without refreshing
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A 20-pixel drag stays below the refresh threshold.
		touch(list, MotionEvent.ACTION_MOVE, 30);
		touch(list, MotionEvent.ACTION_UP, 30);
		assertEquals(0, refreshes[0]);
		assertEquals(hidden, header.topMargin);

		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A 490-pixel drag passes the threshold: the listener fires once and the header stays
		// fully shown at margin 0 until finishRefreshing.
		touch(list, MotionEvent.ACTION_MOVE, 500);
		touch(list, MotionEvent.ACTION_UP, 500);
		assertEquals(1, refreshes[0]);
		assertEquals(0, header.topMargin);

		refreshable.finishRefreshing();
		assertTrue(hidden < 0);
		assertEquals(hidden, header.topMargin);
	}

	@Test
	public void swipeMenuHandsTheClickedItemAndRowToItsListener() {
		SwipeMenuListView list = new SwipeMenuListView(context, null);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		// The creator gives the menu a single delete item 60 pixels wide.
		list.setMenuCreator(menu -> {
			SwipeMenuItem delete = new SwipeMenuItem(context);
			delete.setWidth(60);
			menu.addMenuItem(delete);
		});
		final List<String> clicks = new ArrayList<String>();
		list.setOnMenuItemClickListener((position, menu, index) -> clicks.add("menu " + position + "/" + index));
		list.setOnItemClickListener((parent, view, position, id) -> clicks.add("row " + position));

		// The adapter wraps each row: its first child holds the item view at index 0 and the menu
		// view at index 1.
		ViewGroup row = (ViewGroup) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
		ViewGroup menuView = (ViewGroup) row.getChildAt(1);
		assertEquals(1, menuView.getChildCount());
		// The menu click reports row 1 and item index 0 to the menu listener; the content click
		// goes to the ordinary item listener with the same row.
		menuView.getChildAt(0).performClick();
		row.getChildAt(0).performClick();

		assertEquals("[menu 1/0, row 1]", clicks.toString());
	}

	@Test
	public void wheelReportsTheChosenItem() {
		AbstractWheel wheel = new AbstractWheel(context, null);
		// Four items, so index 9 lies past the last one.
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[] { "男", "女", "保密", "其它" }));
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + "->" + newValue));
		layout(wheel);

		wheel.setCurrentItem(2);
		assertEquals(2, wheel.getCurrentItem());
		// scrolling by hand selects the item in the middle
		wheel.scrollTo(0, 3 * Utils.dip2px(40));
		assertEquals(3, wheel.getCurrentItem());
		// An out-of-range index leaves the wheel where it is and fires no change, so only 0->2 and
		// 2->3 are recorded.
		wheel.setCurrentItem(9);
		assertEquals("[0->2, 2->3]", changes.toString());
	}

	@Test
	public void aliPayReportsTheSdkAnswerAsUnpaid() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		final Object[] answer = new Object[1];
		new AliPay(activity, "42.00", "订单", "M20261210001", "http://www.shop-api.example/notify",
				(success, transaction) -> answer[0] = success + ":" + transaction).aliPay();

		// The answer arrives asynchronously, so the test polls with TestSupport.waitFor until the
		// callback has set it.
		assertTrue(TestSupport.waitFor(() -> answer[0] != null));
		assertEquals("false:", answer[0]);
		assertFalse(answer[0].toString().startsWith("true"));
	}
}
