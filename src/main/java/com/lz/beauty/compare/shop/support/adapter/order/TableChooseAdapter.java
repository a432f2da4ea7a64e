/*
 * Lists a shop's tables by name. Each Table object is stored as the name view's tag, so click
 * handling elsewhere can read the chosen table from the view.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.TableChooseModel;

import java.util.List;

/**
 * 店铺的餐桌，桌名带餐桌信息供点选
 */
public class TableChooseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TableChooseModel.Table> list;

	public TableChooseAdapter(Context c, List<TableChooseModel.Table> list) {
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
		// Only the row is recycled. No holder is kept, so the name view is looked up on every
		// bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.table_choose_item, null);
		}
		TextView tvTableName = (TextView) convertView.findViewById(R.id.tvTableName);
		tvTableName.setText(list.get(position).name);
		// The tag is rewritten on every bind, so a recycled row carries the table it currently
		// shows.
		tvTableName.setTag(list.get(position));
		return convertView;
	}
}
