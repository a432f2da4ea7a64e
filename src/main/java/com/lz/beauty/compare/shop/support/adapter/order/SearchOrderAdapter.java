/*
 * Binds a list of product orders to rows that show a picture, title, price, status badge and
 * plus/minus cart controls, keeping each row's count in step with a cart stored through
 * PrefController. The isWaimai flag picks which of two stored carts (the shopping car or the order
 * car) is read and written. getView reloads that cart and copies the count of the entry with a
 * matching sku onto each order. The click handlers change chooseNum and call upDateCar, which
 * rewrites the stored cart, asks the BaseActivity to refresh its cart and redraws the list.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference: getView changes these order objects in place (product_sku_id, chooseNum,
	 * isCheck), so the caller's list sees those changes.
	 */
	private List<OrderListModel.Order> list;
    private LayoutInflater inflater;
	/**
	 * True selects the shopping car and false the order car; getView and upDateCar both branch on
	 * it so reads and writes hit the same cart.
	 */
	private boolean isWaimai=false;
	/**
	 * Cast to BaseActivity for the add animation and the cart refresh; the cast in upDateCar is
	 * not guarded, so an adapter built with another Context throws a ClassCastException on the
	 * first plus or minus tap.
	 */
	private Context context;

    public SearchOrderAdapter(Context c, List<OrderListModel.Order> list, boolean isWaimai ) {
    	context =c ;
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

    // 每个convert view都会调用此方法，获得当前所需要的view样式
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
        // A new row inflates the layout once and caches its views in a ViewHolder tag; a recycled
        // row reuses them, so every view state below must be set on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_list_item, null);
            holder = new ViewHolder();
            holder.ivOrderItemPic = (ImageView) convertView.findViewById(R.id.ivOrderItemPic);
            holder.ivAddToCar = (ImageView) convertView.findViewById(R.id.ivAddToCar);
            holder.ivRemoveToCar = (ImageView) convertView.findViewById(R.id.ivRemoveToCar);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvOrderItemTitle = (TextView) convertView.findViewById(R.id.tvOrderItemTitle);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.tvAddNum = (TextView) convertView.findViewById(R.id.tvAddNum);
            holder.tvSoldOut = (TextView) convertView.findViewById(R.id.tvSoldOut);
            holder.tvNoMj = (TextView) convertView.findViewById(R.id.tvNoMj);
            holder.llAddCar = (LinearLayout) convertView.findViewById(R.id.llAddCar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderListModel.Order order = list.get(position);
        // Cart entries are matched by product_sku_id, so it is reset to the default sku before
        // matching; any other sku set on this object is overwritten on every bind.
        order.product_sku_id = order.default_product_sku_id;
        boolean isInCar =false ;
        List<OrderListModel.Order> carOrders ;
    	if (isWaimai==true) {
    		carOrders = PrefController.getShoppingCar();
    	}else {
    		carOrders = PrefController.getOrderCar();
		}
		// The first cart entry with an equal sku supplies the count; for example, a cart entry
		// holding chooseNum 3 makes this row show 3.
		for (OrderListModel.Order carOrder : carOrders) {
			if (order.product_sku_id.equals(carOrder.product_sku_id)) {
				isInCar = true;
				order.chooseNum = carOrder.chooseNum;
				break;
			}
		}
		// Resets the count when the sku is no longer in the cart, for example after another screen
		// emptied it, so a stale number is not shown.
		if (isInCar==false) {
			order.chooseNum =0 ;
		}
        
        ImageLoader.getInstance().displayImage(order.image_url, holder.ivOrderItemPic,Utils.getImageOptions(R.drawable.default300));
		holder.tvOrderItemTitle.setText(order.name);
		holder.tvMoney.setText(order.app_price);
    	
		// Badge priority is group campaign, then flash sale, then recommended, which is compared
		// as the string "true"; an order that is both flash sale and recommended shows the
		// flash-sale badge.
		if (order.is_group_campaign) {
			holder.tvStatus.setText("拼团");
			holder.tvStatus.setBackgroundResource(R.drawable.pintuan_border);
			holder.tvStatus.setVisibility(View.VISIBLE);
		}else if (order.is_flash_sale) {
			holder.tvStatus.setText("限时");
			holder.tvStatus.setBackgroundResource(R.drawable.temai_border);
			holder.tvStatus.setVisibility(View.VISIBLE);
		}else if (order.recommended.equals("true")) {
			holder.tvStatus.setText("推荐");
			holder.tvStatus.setBackgroundResource(R.drawable.tuijian_border);
			holder.tvStatus.setVisibility(View.VISIBLE);
		}else {
			holder.tvStatus.setVisibility(View.GONE);
		}
		
		if (order.is_full_cut) {
			holder.tvNoMj.setVisibility(View.GONE);
		}else {
			holder.tvNoMj.setVisibility(View.VISIBLE);
		}
		
		
		// Group-campaign rows show neither the cart controls nor the sold-out label; otherwise
		// sold_out, also the string "true", swaps the controls for the sold-out label.
		if (order.is_group_campaign) {
			holder.llAddCar.setVisibility(View.GONE);
			holder.tvSoldOut.setVisibility(View.GONE);
		}else if (order.sold_out.equals("true")) {
			holder.llAddCar.setVisibility(View.GONE);
			holder.tvSoldOut.setVisibility(View.VISIBLE);
		}else {
			holder.llAddCar.setVisibility(View.VISIBLE);
			holder.tvSoldOut.setVisibility(View.GONE);
			// With chooseNum 2 the row shows "2" and the minus button; with 0 both are hidden and
			// only the plus button remains.
			if (order.chooseNum >=1) {
    			holder.tvAddNum.setText(""+order.chooseNum);
    			holder.tvAddNum.setVisibility(View.VISIBLE);
    			holder.ivRemoveToCar.setVisibility(View.VISIBLE);
    		}else {
    			holder.tvAddNum.setVisibility(View.GONE);
    			holder.ivRemoveToCar.setVisibility(View.GONE);
    		}
    		
    		// 点击 减号按钮 
    		holder.ivRemoveToCar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Keeps the count from going below zero; reaching zero makes upDateCar remove
					// the entry from the cart.
					if (order.chooseNum>0) {
						order.chooseNum --;
						upDateCar(order);
					}
				}
			});
    		// 点击 加号按钮
    		final ImageView add = holder.ivAddToCar;
    		add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					order.isCheck = true;
					// The button's window coordinates are the start point of the fly-to-cart
					// animation; a failure there is only printed, so the count still increases.
					int[] startlocation = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
					add.getLocationInWindow(startlocation);;//这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
					try{
						((BaseActivity)context).startAnimForView(null,startlocation,null);
					}catch (Exception e) {
						e.printStackTrace();
					}
					order.chooseNum ++;
					upDateCar(order);
				}
			});
		}
		holder.tvMoney.setTag(order);
        return convertView;
    }

	/**
	 * Reloads the chosen cart and looks for the order's sku. If found, the count is copied: zero
	 * removes the entry, otherwise the sku ids are reset to the default and the cart is stored. If
	 * not found, the order is appended and stored. It ends by refreshing the activity's cart and
	 * this list.
	 */
	private void upDateCar(OrderListModel.Order order) {
		List<OrderListModel.Order> carOrders ;
    	if (isWaimai==true) {
    		carOrders = PrefController.getShoppingCar();
    	}else {
    		carOrders = PrefController.getOrderCar();
		}
    	boolean has =false ;
    	OrderListModel.Order delOrder = null;
		for (OrderListModel.Order saveOrder : carOrders) {
			if (order.product_sku_id.equals(saveOrder.product_sku_id)) {
				has = true;
				saveOrder.chooseNum = order.chooseNum;
				// The entry is only marked here and removed after the loop, because removing
				// inside the for-each would throw ConcurrentModificationException.
				if (order.chooseNum==0) {
					delOrder = saveOrder;
				}else {
					saveOrder.default_product_sku_id = order.default_product_sku_id;
					saveOrder.product_sku_id = order.default_product_sku_id;
					if (isWaimai == true) {
						PrefController.storageShoppingCar(carOrders);
					}else {
						PrefController.storageOrderCar(carOrders);
					}
				}
				break;
			}
		}
		if (delOrder!=null) {
			carOrders.remove(delOrder);
			if (isWaimai == true) {
				PrefController.storageShoppingCar(carOrders);
			}else {
				PrefController.storageOrderCar(carOrders);
			}
		}
		// Reached on the first plus tap for a product not yet in the cart, for example chooseNum
		// going from 0 to 1.
		if (has==false) {
			OrderListModel.Order newOrder = (new OrderListModel()).new Order();
			newOrder.app_price = order.app_price;
			newOrder.chooseNum = order.chooseNum;
			newOrder.name = order.name;
			newOrder.product_id = order.product_id;
			newOrder.product_sku_id = order.product_sku_id;
			newOrder.default_product_sku_id = order.default_product_sku_id;
			carOrders.add(order);
			if (isWaimai == true) {
				PrefController.storageShoppingCar(carOrders);
			}else {
				PrefController.storageOrderCar(carOrders);
			}
		}
		
		((BaseActivity)context).upDateCar();
		// Redrawing makes getView re-read the stored cart, so every row shows the saved counts.
		notifyDataSetChanged();
	}
    
    class ViewHolder {
        private ImageView ivOrderItemPic;
        private ImageView ivAddToCar;
        private ImageView ivRemoveToCar;
        private TextView tvStatus;
        private TextView tvOrderItemTitle;
        private TextView tvMoney;
        private TextView tvAddNum;
        private TextView tvSoldOut;
        private TextView tvNoMj;
        private LinearLayout llAddCar;
    }
}
