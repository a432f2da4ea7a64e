/*
 * Shows the points history as exactly ten rows, each inflated from my_points_item. Nothing is
 * bound to any row.
 */
package com.lz.beauty.compare.shop.support.adapter.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.kejirj.baadi.R;

/**
 * 积分明细
 */
public class MyPointsAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public MyPointsAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public Object getItem(int position) {
		// No data backs the rows, so getItem returns null and getItemId returns 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_points_item, null);
		}
		return convertView;
	}
}
