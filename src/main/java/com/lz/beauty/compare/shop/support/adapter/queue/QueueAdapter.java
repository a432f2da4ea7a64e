/*
 * Shows a shop's queue for each table type, giving the type, the number of tables waiting and the
 * expected wait. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.lz.beauty.compare.shop.support.adapter.queue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.ScanModel;

import java.util.List;

/**
 * 店铺各类餐桌的排队情况
 */
public class QueueAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ScanModel.Queue> list;

	public QueueAdapter(Context c, List<ScanModel.Queue> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before queue data exists. With
		// a count of 0, the list view never calls getItem or getView.
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			// New rows cache their three TextViews in a holder, and recycled rows reuse it from
			// the tag.
			convertView = inflater.inflate(R.layout.queue_item, null);
			holder = new ViewHolder();
			holder.tvTableSize = (TextView) convertView.findViewById(R.id.tvTableSize);
			holder.tvWaitTable = (TextView) convertView.findViewById(R.id.tvWaitTable);
			holder.tvProspectTime = (TextView) convertView.findViewById(R.id.tvProspectTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScanModel.Queue queue = list.get(position);
		holder.tvTableSize.setText(queue.table_type);
		// Adds the table unit after the waiting count, so "3" is shown as "3桌".
		holder.tvWaitTable.setText(queue.waiting_number + "桌");
		holder.tvProspectTime.setText(queue.waiting_time);
		return convertView;
	}

	class ViewHolder {
		public TextView tvTableSize;// 餐桌类型
		public TextView tvWaitTable;// 等待桌数
		public TextView tvProspectTime;// 预计等待时间
	}
}
