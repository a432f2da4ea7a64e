/*
 * Shows a takeout order's progress entries, each as its description and update time, in the order
 * the list supplies them.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.ScheduleInfoModel;

import java.util.List;

/**
 * 外卖订单的进度
 */
public class ScheduleInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ScheduleInfoModel.ScheduleInfo> list;

	/**
	 * The list is kept by reference, not copied. Later changes by the caller appear after
	 * notifyDataSetChanged.
	 */
	public ScheduleInfoAdapter(Context c, List<ScheduleInfoModel.ScheduleInfo> list) {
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
		ViewHolder holder;
		// Views are looked up once per inflated row and reused from the ViewHolder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_info_item, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both values are shown exactly as held in the model, and no date formatting is done here.
		ScheduleInfoModel.ScheduleInfo info = list.get(position);
		holder.tvContent.setText(info.content);
		holder.tvTime.setText(info.update_time);
		return convertView;
	}

	class ViewHolder {
		public TextView tvContent;// 进度说明
		public TextView tvTime;// 更新时间
	}
}
