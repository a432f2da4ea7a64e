/*
 * Lists the shops the user can switch to, with each row showing the name and a formatted distance.
 * The whole ShopInfo object is stored as the name view's tag, so click handling elsewhere can read
 * the chosen shop from the view.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel.ShopInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 可切换的店铺(小区)列表：名称上带店铺信息，供点选
 */
public class ChooseAreaAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ShopInfo> list;

	public ChooseAreaAdapter(Context c, List<ShopInfo> list) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_area_item, null);
			holder = new ViewHolder();
			holder.tvCommunityName = (TextView) convertView.findViewById(R.id.tvCommunityName);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopInfo info = list.get(position);
		holder.tvCommunityName.setText(info.name);
		holder.tvCommunityName.setTag(info);
		// Stays empty when distance is null or not a number. The parse then throws, the catch logs
		// it, and the row shows no distance.
		String dis = "";
		try {
			double distance = Double.parseDouble(info.distance);
			// Values below 1000 are cut to whole metres, so 850.7 becomes "850米". From 1000 up
			// they are divided by 1000 and shown with two decimals, so 1234 becomes 1.234 and then
			// "1.23公里", and 1000 becomes "1.00公里".
			dis = distance >= 1000 ? new DecimalFormat("#.00").format(distance / 1000) + "公里" : (int) distance + "米";
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tvDistance.setText(dis);
		return convertView;
	}

	class ViewHolder {
		public TextView tvCommunityName;// 名称
		public TextView tvDistance;// 距离
	}
}
