/*
 * Lists the line items of one food order, each with its image, name and quantity, spec, subtotal
 * and notes. The isWaimai flag, fixed at construction, changes two things: which exclusion notes
 * are shown and whether the served or cancelled status badge appears. Each view's visibility is
 * set on every branch so that rows reused by the list never keep another item's state.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FoodOrderDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FoodOrderDetailModel.LineItem> list;

	/**
	 * Chosen when the adapter is built. True selects the rule set that notes both exclusions and
	 * hides the per-item status badge.
	 */
	private boolean isWaimai;

	public FoodOrderDetailAdapter(Context c, List<FoodOrderDetailModel.LineItem> list,
			boolean isWaimai) {
		inflater = LayoutInflater.from(c);
		this.list = list;
		this.isWaimai = isWaimai;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.food_order_detail_item,
					null);
			holder = new ViewHolder();
			holder.ivFoodOrderIcon = (ImageView) convertView
					.findViewById(R.id.ivFoodOrderIcon);
			holder.tvFoodOrderName = (TextView) convertView
					.findViewById(R.id.tvFoodOrderName);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tvAmount);
			holder.tvIsFree = (TextView) convertView
					.findViewById(R.id.tvIsFree);
			holder.tvSpecsName = (TextView) convertView
					.findViewById(R.id.tvSpecsName);
			holder.tvOther = (TextView) convertView.findViewById(R.id.tvOther);
			holder.tvOrderStatus = (TextView) convertView
					.findViewById(R.id.tvOrderStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoodOrderDetailModel.LineItem item = list.get(position);
		ImageLoader.getInstance().displayImage(item.image_url,
				holder.ivFoodOrderIcon,
				Utils.getImageOptions(R.drawable.default300));

		// Joins name and quantity, so "Noodles" with quantity 2 shows "Noodles X2".
		holder.tvFoodOrderName.setText(item.product_name + " X" + item.quantity);

		// The spec row is hidden both when the name is empty and when it is the default-spec
		// label, so only real variants are shown.
		if (StringUtils.isEmpty(item.product_sku_name)
				|| item.product_sku_name.equals("默认规格")) {
			holder.tvSpecsName.setVisibility(View.GONE);
		} else {
			holder.tvSpecsName.setVisibility(View.VISIBLE);
			holder.tvSpecsName.setText(item.product_sku_name);
		}
		holder.tvAmount.setText(item.subtotal);

		// Made visible first; only the branch where no exclusion applies hides it again.
		holder.tvOther.setVisibility(View.VISIBLE);
		if (isWaimai) {
			// With isWaimai, an item that counts toward neither the minimum order amount nor the
			// red-packet amount gets one combined note. If only one flag is false, that note alone
			// is shown.
			if (!item.attend_shipping_start_amount && !item.attend_credit) {
				holder.tvOther.setText("该商品不计入起送、红包金额");
			} else if (!item.attend_shipping_start_amount) {
				holder.tvOther.setText("该商品不计入起送金额");
			} else if (!item.attend_credit) {
				holder.tvOther.setText("该商品不计入红包金额");
			} else {
				holder.tvOther.setText("");
				holder.tvOther.setVisibility(View.GONE);
			}
		} else {
			// Without isWaimai only the red-packet flag matters.
			if (!item.attend_credit) {
				holder.tvOther.setText("该商品不计入红包金额");
			} else {
				holder.tvOther.setText("");
				holder.tvOther.setVisibility(View.GONE);
			}
		}

		if (item.is_free_item) {
			holder.tvIsFree.setVisibility(View.VISIBLE);
		} else {
			holder.tvIsFree.setVisibility(View.GONE);
		}
		if (isWaimai) {
			holder.tvOrderStatus.setVisibility(View.GONE);
		} else {
			// Cancelled is tested first, so an item marked both cancelled and delivered shows as
			// cancelled.
			if (item.is_cancelled) {
				holder.tvOrderStatus.setText("已取消");
				holder.tvOrderStatus.setBackgroundResource(R.color.ALPB5);
				holder.tvOrderStatus.setVisibility(View.VISIBLE);
			} else if (item.is_delivered) {
				holder.tvOrderStatus.setText("已上菜");
				holder.tvOrderStatus.setBackgroundResource(R.color.ALPA1);
				holder.tvOrderStatus.setVisibility(View.VISIBLE);
			} else {
				holder.tvOrderStatus.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView ivFoodOrderIcon;
		private TextView tvFoodOrderName, tvAmount, tvIsFree, tvSpecsName,
				tvOther, tvOrderStatus;
	}
}
