/*
 * Shows a list of strings in a full-width popup inflated from spiner_window_layout. refreshData
 * passes the list and the selected index to its adapter. Tapping a row dismisses the popup and
 * reports the row's position to the listener set through setItemListener.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.kejirj.baadi.R;

import java.util.List;

/**
 * 下拉选择弹窗：点选一项后关闭并通知监听者
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private final AbstractSpinerAdapter<String> adapter;
	private AbstractSpinerAdapter.IOnItemSelectListener itemListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable, together with a background drawable, lets the popup take key events and
		// be dismissed by a touch outside it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		ListView listView = (ListView) view.findViewById(R.id.listView);
		adapter = new AbstractSpinerAdapter<String>(context) {
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		itemListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		adapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismisses before notifying, so the listener already sees the popup closed; with no
		// listener set, a tap only closes it.
		dismiss();
		if (itemListener != null) {
			itemListener.onItemClick(pos);
		}
	}
}
