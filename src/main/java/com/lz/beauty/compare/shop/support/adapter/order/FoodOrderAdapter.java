/*
 * Shows order summaries in a list and handles the server reply to a delete request. getView binds
 * each order's number, status, shop, date, total and an order-kind label into a recycled row.
 * processData parses the reply as JSON and, on success, removes every order held in the removes
 * list from the shown list and refreshes the view. A toast reports the result.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderModel;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodOrderAdapter extends BaseAdapter implements DataCallBack {

	private LayoutInflater inflater;
	private List<FoodOrderModel.FoodOrder> list;

	private Context context;

	/**
	 * Orders to drop from the list once the server confirms a delete; processData only acts when
	 * this list is non-empty.
	 */
	private List<FoodOrderModel.FoodOrder> removes;

	public FoodOrderAdapter(Context c, List<FoodOrderModel.FoodOrder> list, boolean flag) {
		context = c;
		inflater = LayoutInflater.from(c);
		this.list = list;
		removes = new ArrayList<FoodOrderModel.FoodOrder>();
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
	public int getItemViewType(int position) {
		// Gives 1 for removable orders and -1 otherwise; getView still inflates the same layout
		// for both.
		return list.get(position).removable ? 1 : -1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.food_order_item, null);
			holder = new ViewHolder();
			holder.tvOrderNum = (TextView) convertView
					.findViewById(R.id.tvOrderNum);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			holder.tvShopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			holder.tvOrderDate = (TextView) convertView
					.findViewById(R.id.tvOrderDate);
			holder.tvOrderAmount = (TextView) convertView
					.findViewById(R.id.tvOrderAmount);

			holder.tvOrderType = (TextView) convertView
					.findViewById(R.id.tvOrderType);
			holder.llOrderType = (LinearLayout) convertView
					.findViewById(R.id.llOrderType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoodOrderModel.FoodOrder order = list.get(position);
		holder.tvOrderNum.setText(order.order_id);
		holder.tvStatus.setText(order.status);
		holder.tvShopName.setText(order.shop_name);
		holder.tvOrderDate.setText(order.order_date);
		holder.tvOrderAmount.setText(order.total);

		// An empty order type hides the whole type row; otherwise the label is chosen from the
		// type and the self-pickup flag.
		if (StringUtils.isEmpty(order.order_type)) {
			holder.llOrderType.setVisibility(View.GONE);
		} else {
			holder.llOrderType.setVisibility(View.VISIBLE);
			// Type "0" is split by is_self_take: the string "true" gives the self-pickup label,
			// anything else the delivery label. Any other non-empty type gets the group-buy label.
			if (order.order_type.equals("0")) {
				if (order.is_self_take.equals("true")) {
					holder.tvOrderType.setText("自提订单");
				} else {
					holder.tvOrderType.setText("配送订单");
				}
			} else {
				holder.tvOrderType.setText("拼团订单");
			}
		}
		// The status colour is set again on every bind, so a reused row always ends up with the
		// same colour.
		holder.tvStatus.setTextColor(ResLoader.getColor(R.color.B3));
		return convertView;
	}

	private class ViewHolder {
		private TextView tvOrderNum, tvStatus, tvShopName, tvOrderDate,
				tvOrderAmount, tvOrderType;
		private LinearLayout llOrderType;
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int type) {
		JSONObject obj = null;
		if (paramObject != null) {
			try {
				obj = new JSONObject(paramObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (obj != null) {
			try {
				// Success is a string comparison, so only the exact value "true" counts. A missing
				// "success" key throws JSONException, which is only printed, so no toast is shown.
				if (obj.getString("success").equals("true")) {
					// A successful reply with nothing in removes changes nothing and shows no
					// toast.
					if (removes.size() != 0) {
						list.removeAll(removes);
						notifyDataSetChanged();
						ToastCtrl.getInstance()
								.showToast(Toast.LENGTH_SHORT, "删除订单成功！");
					}
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
							"删除订单失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastCtrl.getInstance()
					.showToast(Toast.LENGTH_SHORT, "删除订单失败！");
		}
	}

	@Override
	public void onFinish(int type) {
	}

	@Override
	public void onFailed(int type) {
	}
}
