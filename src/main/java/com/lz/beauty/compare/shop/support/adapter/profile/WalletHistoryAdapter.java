/*
 * Lists balance changes, with each row showing the transaction description, date and amount as
 * text taken straight from the model. Row views are recycled through a ViewHolder stored in the
 * view tag.
 */
package com.lz.beauty.compare.shop.support.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.WalletModel;

import java.util.List;

/**
 * 余额变动记录
 */
public class WalletHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<WalletModel.BalanceTransaction> list;

	/**
	 * The list is kept by reference, so the rows reflect the caller's list after
	 * notifyDataSetChanged.
	 */
	public WalletHistoryAdapter(Context c, List<WalletModel.BalanceTransaction> list) {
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
		// Views are found once per inflated row and then reused from the holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wallet_history_item, null);
			holder = new ViewHolder();
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WalletModel.BalanceTransaction transaction = list.get(position);
		holder.tvDescription.setText(transaction.transaction_description);
		holder.tvDate.setText(transaction.transaction_date);
		// The amount is shown exactly as held in the model, with no sign or currency formatting
		// added here.
		holder.tvAmount.setText(transaction.transaction_amount);
		return convertView;
	}

	class ViewHolder {
		public TextView tvDescription;// 说明
		public TextView tvDate;// 日期
		public TextView tvAmount;// 金额
	}
}
