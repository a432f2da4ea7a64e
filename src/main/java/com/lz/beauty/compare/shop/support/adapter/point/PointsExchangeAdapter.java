/*
 * Feeds a list view ten rows from the credits_list_item layout, with slots for a picture, title,
 * credit value, count and an action label. getView inflates a row only when no recycled view is
 * given, finds its five child views once and attaches them as a ViewHolder tag; recycled views
 * come back unchanged. getItem returns null and getItemId returns 0 for every position.
 */
package com.lz.beauty.compare.shop.support.adapter.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;

/**
 * 积分兑换适配器
 * 
 */
public class PointsExchangeAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public PointsExchangeAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// Fixed at ten no matter what data exists, so positions run 0 to 9.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.credits_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.ivOrderItemPic = (ImageView) convertView
					.findViewById(R.id.ivOrderItemPic);
			holder.tvOrderItemTitle = (TextView) convertView
					.findViewById(R.id.tvOrderItemTitle);
			holder.tvCredits = (TextView) convertView
					.findViewById(R.id.tvCredits);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.tvNumber);
			holder.tvBuy = (TextView) convertView.
					findViewById(R.id.tvBuy);
			// The tag carries the holder so a reused row keeps its looked-up child views.
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView ivOrderItemPic;// 商品图片
		public TextView tvOrderItemTitle;// 商品名称
		public TextView tvCredits;// 商品积分
		public TextView tvNumber;// 兑换份数
		public TextView tvBuy;// 兑换
	}
}
