/*
 * Supplies a list view with ten rows built from the my_exchange_item layout, each with slots for a
 * picture, name, counts, points, date, relative time and payment status. getView inflates a row
 * only when no recycled view is offered, finds its eight child views once and stores them in a
 * ViewHolder set as the view's tag. Recycled views are returned as they are. getItem returns null
 * and getItemId returns 0 for every position.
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
 * 我的积分兑换适配器
 * 
 */
public class MyExchangeAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public MyExchangeAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// The count does not depend on any data, so the list shows positions 0 to 9.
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
		// A null convertView means the list has no recycled row to offer, so a new row is inflated
		// and its children are looked up.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_exchange_item, null);
			ViewHolder holder = new ViewHolder();
			holder.ivExchangePic = (ImageView) convertView
					.findViewById(R.id.ivExchangePic);
			holder.tvExchangeName = (TextView) convertView
					.findViewById(R.id.tvExchangeName);
			holder.tvExchangeNum = (TextView) convertView
					.findViewById(R.id.tvExchangeNum);
			holder.tvUsedPoints = (TextView) convertView
					.findViewById(R.id.tvUsedPoints);
			holder.tvExchangeNumber = (TextView) convertView
					.findViewById(R.id.tvExchangeNumber);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvTimeAgo = (TextView) convertView
					.findViewById(R.id.tvTimeAgo);
			holder.tvPayStatus = (TextView) convertView.
					findViewById(R.id.tvPayStatus);
			// Keeping the holder as the tag lets a reused row reach its child views without
			// another findViewById pass.
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	/**
	 * Holds the row's child views; the fields are filled only when a row is first inflated.
	 */
	class ViewHolder {
		public ImageView ivExchangePic;// 商品图片
		public TextView tvExchangeName;// 商品名称
		public TextView tvExchangeNum;// 兑换份数
		public TextView tvUsedPoints;// 消耗积分
		public TextView tvExchangeNumber;// 兑换数量
		public TextView tvDate;// 日期
		public TextView tvTimeAgo;// 相对时间
		public TextView tvPayStatus;// 付款状态
	}
}
