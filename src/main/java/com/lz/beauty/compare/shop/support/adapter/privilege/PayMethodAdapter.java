/*
 * Lists payment methods, one row per entry of the given list, and tracks a single selected row.
 * The selected position is kept in a SparseIntArray under key 0 and starts at 0, so the first
 * method shows as checked before any tap. Tapping a row stores its position, passes that method's
 * id, notify URL and request URL to the hosting ConfirmPayOrderActivity, and calls
 * notifyDataSetChanged so every visible row redraws its check icon.
 */
package com.lz.beauty.compare.shop.support.adapter.privilege;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.ConfirmPayOrderActivity;

import java.util.List;

/**
 * 支付方式
 * 
 */
public class PayMethodAdapter extends BaseAdapter {
	/**
	 * Must be a ConfirmPayOrderActivity, because the click handler casts it to that type; any
	 * other context throws ClassCastException on the first tap.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<PayBillModel.PaymentMethod> list;
	private SparseIntArray siArr;

	public PayMethodAdapter(Context context, List<PayBillModel.PaymentMethod> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;

		// 键0保存当前选中的位置
		siArr = new SparseIntArray();
		siArr.put(0, 0);
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pay_method, null);
			holder = new ViewHolder();
			holder.tvPayName = (TextView) convertView
					.findViewById(R.id.tvPayName);
			holder.ivCheck = (ImageView) convertView
					.findViewById(R.id.ivCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PayBillModel.PaymentMethod item = list.get(position);
		holder.tvPayName.setText(item.name);

		// Rows are recycled, so the icon is set on both branches; setting it only for the selected
		// row would leave stale checks on reused views.
		if (siArr.get(0) == position) {
			holder.ivCheck.setImageResource(R.drawable.xt_ico33a);
		} else {
			holder.ivCheck.setImageResource(R.drawable.xt_ico33);
		}

		// A new listener is attached on every bind so the captured position and item match the row
		// now shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: tapping row 2 stores 2 under key 0, the activity receives the id as a
				// string, and after the refresh only row 2 shows the checked icon.
				siArr.put(0, position);
				((ConfirmPayOrderActivity) context).setPayType(item.payment_method_id+"",item.notify_url,item.request_url);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView tvPayName;
		private ImageView ivCheck;
	}
}
