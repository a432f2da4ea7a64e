/*
 * Lists filter conditions, showing each item's filter_text in a row built from filter_item.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel.Filter.FilterInFilter;

import java.util.List;

/**
 * 筛选条件列表
 */
public class FilterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FilterInFilter> list;

	public FilterAdapter(Context c, List<FilterInFilter> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the row view is recycled. No holder is kept, so the TextView is looked up again on
		// every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_item, null);
		}
		((TextView) convertView.findViewById(R.id.tvFilterText)).setText(list.get(position).filter_text);
		return convertView;
	}
}
