/*
 * Backs a dropdown list. refreshData copies the given items into the adapter's own list, records
 * the highlighted position and notifies the view. getView shows each item's String.valueOf text
 * and marks the selected row.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表的adapter，选中项高亮
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/** 选中某一项 */
	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final Context context;
	private final List<T> objects = new ArrayList<T>();
	/**
	 * -1 means no row is highlighted until refreshData sets an index.
	 */
	private int selectItem = -1;

	public AbstractSpinerAdapter(Context context) {
		this.context = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		this.objects.clear();
		// The list is copied, so later changes to the caller's list do not show until refreshData
		// runs again.
		this.objects.addAll(objects);
		selectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int pos) {
		return objects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered.
			convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(String.valueOf(objects.get(pos)));
		textView.setSelected(pos == selectItem);
		return convertView;
	}
}
