/*
 * Binds shopping-cart items to rows with a checkbox, picture, name, tips, quantity stepper and
 * amount. Every change is kept in step in three places: the Order objects in the shared list
 * (edited in place), the stored copy written through PrefController, and the hosting activity's
 * running totals via refreshableView(countDelta, amountDelta, order). The stored copy goes to the
 * shopping-car store when isWaimai is true and to the order-car store otherwise. The context must
 * be a BaseActivity, because every total update casts it.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleDetailActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderCarAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Order> orders;
	/**
	 * Chooses both which PrefController store receives the list and whether the selection checkbox
	 * is shown.
	 */
	private boolean isWaimai = false;
	@SuppressLint("UseSparseArrays")
	public OrderCarAdapter(Context context,List<Order> orders,boolean isWaimai) {
		this.context =context;
		this.inflater = LayoutInflater.from(context);
		this.orders =orders;
		this.isWaimai = isWaimai;
	}

	@Override
	public int getCount() {
		return orders.size();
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
		if (convertView== null) {
			convertView = inflater.inflate(R.layout.order_car_item, null);
			holder = new ViewHolder();
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
			holder.ivOrderCarPic = (ImageView) convertView.findViewById(R.id.ivOrderCarPic);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			holder.tvDishName= (TextView) convertView.findViewById(R.id.tvDishName);
			holder.tvPlus = (TextView) convertView.findViewById(R.id.tvPlus);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvMinus = (TextView) convertView.findViewById(R.id.tvMinus);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
			holder.tvSpecs = (TextView) convertView.findViewById(R.id.tvSpecs);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		final Order order = orders.get(position);
		holder.cbCheck.setVisibility(View.VISIBLE);
		// The listener is replaced before setChecked below, so a recycled row's old listener
		// cannot fire against the previous Order. The guard turns that setChecked into a no-op for
		// totals, since isChecked then equals order.isCheck. Only a real toggle reports plus or
		// minus chooseNum items and chooseNum times the price; for example, unchecking 3 items at
		// 2.5 reports -3 and -7.5.
		holder.cbCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (order.isCheck!=isChecked) {
					order.isCheck = isChecked;
					if (isChecked) {
						((BaseActivity)context).refreshableView(order.chooseNum,ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)),order);
					}else {
						((BaseActivity)context).refreshableView(-order.chooseNum,ArithUtil.mul(order.chooseNum, -Double.parseDouble(order.app_price)),order);
					}
				}
				
			}
		});
		holder.cbCheck.setChecked(order.isCheck);
		if (!isWaimai) {
			holder.cbCheck.setVisibility(View.GONE);
		}
		
		try {			
			// The tip text is a fixed prefix followed by one fragment for each attend_* flag that
			// is false, joined by the list separator mark.
			holder.tvSpecs.setText("该商品");
			String tips = "";
			if (!order.attend_shipping_start_amount) {
				tips = tips + "不计入起送金额";
			}
			if (!order.attend_credit) {
				tips = tips + "、红包不可使用";
			}
			if (!order.attend_full_cut) {
				tips = tips+ "、不参与满减";
			}
			if (tips.length()>0) {
				// Only the first fragment has no leading separator. When the first flag is true,
				// the string starts with a separator and it is dropped; for example, if only
				// attend_full_cut is false, just that fragment remains.
				if (tips.indexOf("、")==0) {
					tips = tips.substring(1);
				}
				holder.tvSpecs.append(tips);
			}else {
				// With all three flags true, the prefix set above is cleared too, leaving the line
				// empty.
				holder.tvSpecs.setText(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder. ivDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the item from the shared list and stores the list. It then subtracts the
				// whole line (count and amount) from the activity totals, whether or not the row
				// was checked.
				orders.remove(order);
				if (isWaimai) {
					PrefController.storageShoppingCar(orders);
				}else {
					PrefController.storageOrderCar(orders);
				}
				
				
				((BaseActivity)context).refreshableView(-order.chooseNum,ArithUtil.mul(order.chooseNum, -Double.parseDouble(order.app_price)),order);
				notifyDataSetChanged();
			}
		});
		
		holder. ivOrderCarPic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flash-sale items open SaleDetailActivity and others open OrderDetailActivity.
				// The Order travels as an Intent extra.
				context.startActivity(new Intent(context, order.is_flash_sale?SaleDetailActivity.class:OrderDetailActivity.class).putExtra("order", order).putExtra("isWaimai", isWaimai));
			}
		});
		holder.tvDishName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, order.is_flash_sale?SaleDetailActivity.class:OrderDetailActivity.class).putExtra("order", order).putExtra("isWaimai", isWaimai));
			}
		});
		ImageLoader.getInstance().displayImage(order.image_url, holder.ivOrderCarPic, Utils.getImageOptions(R.drawable.default300));
		holder.tvNum.setText(order.chooseNum+"");
		// The line amount is chooseNum times the parsed app_price; for example, 3 and "2.5" give
		// 7.5. This runs outside the try, so an app_price that does not parse as a double makes
		// getView throw.
		holder.tvAmount.setText(ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price))+"");
		holder.tvDishName.setText(order.name);
		// Sold-out rows are zeroed on every bind. The first bind subtracts the whole line from the
		// totals and stores chooseNum 0; later binds subtract 0.
		if (order.sold_out.equals("true")) {
			//售完
			holder.tvOrderStatus.setVisibility(View.VISIBLE);
			holder.tvNum.setText("0");
			((BaseActivity)context).refreshableView(-order.chooseNum,ArithUtil.mul(order.chooseNum, -Double.parseDouble(order.app_price)),order);
			order.chooseNum = 0;
			if (isWaimai) {
				PrefController.storageShoppingCar(orders);
			}else {
				PrefController.storageOrderCar(orders);
			}
			// Both stepper buttons only show a dialog here, so the quantity stays at 0.
			holder.tvPlus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.createOneBtnDiolog(context, "当前商品已售完").show();
				}
			});

			holder.tvMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.createOneBtnDiolog(context, "当前商品已售完").show();
				}
			});
		}else {
			holder.tvOrderStatus.setVisibility(View.GONE);
			
			// Captured so the click handlers can update this row's count text directly before the
			// list refreshes.
			final TextView num =holder.tvNum;
					
			holder.tvPlus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each step stores the list and reports one unit to the activity (plus or
						// minus 1, and plus or minus the unit price), whatever the checkbox state.
						order.chooseNum++;
						if (isWaimai) {
							PrefController.storageShoppingCar(orders);
						}else {
							PrefController.storageOrderCar(orders);
						}
						num.setText(order.chooseNum + "");
						((BaseActivity)context).refreshableView(1,Double.parseDouble(order.app_price),order);
						notifyDataSetChanged();
					}
				});
			
			holder.tvMinus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The count never goes below 0; at 0 a click only refreshes the list.
						if (order.chooseNum > 0) {
							order.chooseNum--;
							if (isWaimai) {
								PrefController.storageShoppingCar(orders);
							}else {
								PrefController.storageOrderCar(orders);
							}
							num.setText(order.chooseNum + "");
							((BaseActivity)context).refreshableView(-1,-Double.parseDouble(order.app_price),order);
						}
						notifyDataSetChanged();
					}
				});
		}
		
		return convertView;
	}

	
	
	
	private class ViewHolder{
		private CheckBox cbCheck;
		private ImageView ivOrderCarPic,ivDelete;
		private TextView tvDishName,tvOrderStatus,tvSpecs,tvAmount,tvNum,tvPlus,tvMinus;
	}
}
