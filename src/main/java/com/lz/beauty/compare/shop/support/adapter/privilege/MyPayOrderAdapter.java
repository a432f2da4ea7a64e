/*
 * Lists the user's discounted pay orders, with each row showing the shop name, order date and paid
 * total as text taken straight from the Order model. Row views are recycled through a ViewHolder
 * kept in the tag.
 */
package com.lz.beauty.compare.shop.support.adapter.privilege;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.privilege.SubmitPayOrderModel;

import java.util.List;

/**
 * 我的优惠买单
 */
public class MyPayOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SubmitPayOrderModel.Order> list;

	/**
	 * The list is kept by reference. The caller updates it and calls notifyDataSetChanged to
	 * refresh the rows.
	 */
	public MyPayOrderAdapter(Context c, List<SubmitPayOrderModel.Order> list) {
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
		// A new row caches its three TextViews in a holder. A recycled row takes them back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_pay_order_item, null);
			holder = new ViewHolder();
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tvOrderDate);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubmitPayOrderModel.Order order = list.get(position);
		holder.tvShopName.setText(order.shop_name);
		holder.tvOrderDate.setText(order.order_date);
		// The total is shown as it is stored, with no currency or decimal formatting added here.
		holder.tvAmount.setText(order.total);
		return convertView;
	}

	class ViewHolder {
		public TextView tvShopName;// 店铺
		public TextView tvOrderDate;// 下单时间
		public TextView tvAmount;// 实付金额
	}
}
