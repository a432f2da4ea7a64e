/*
 * Fills a profile menu list from ProfileItem entries, inflating profile_item rows once and reusing
 * them through a ViewHolder kept in each view's tag. Each row shows the item's name and a drawable
 * looked up by the item's image name. Depending on the name, a row shows a small notify marker for
 * saved notification counters or an unpaid meal, or a count badge summed from a saved cart. The
 * unpaid meal is read only once, in the constructor, so later changes appear only in a new
 * adapter.
 */
package com.lz.beauty.compare.shop.support.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

/**
 * 个人中心适配器
 * 
 */
public class ProfileHomeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ProfileModel.ProfileItem> list;
	private UnpaidMealModel unpaidMeal;

	public ProfileHomeAdapter(Context c, List<ProfileModel.ProfileItem> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
		// Loaded once, with a key that joins "order_car" and the default shop's id; only the 买单
		// row reads it, and it may be null.
		unpaidMeal = (UnpaidMealModel) PrefController.loadObject("order_car", "order_car"+PrefController.getShopLocation().getDefShop().shop_id);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so the row's item is reached through the tag set on tvItemName in getView
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.profile_item, null);
			holder = new ViewHolder();
			holder.vTop = convertView.findViewById(R.id.vTop);
			holder.vBottom = convertView.findViewById(R.id.vBottom);
			holder.ivItemIcon = (ImageView) convertView
					.findViewById(R.id.ivItemIcon);
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.tvProfileItemName);
			holder.tvItemNotify = (TextView) convertView
					.findViewById(R.id.tvItemNotify);
			holder.rlSmallNotify = (RelativeLayout) convertView.findViewById(R.id.rlSmallNotify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions 0, 4, 8 and so on show the top line; vBottom is hidden in both branches, and
		// both are set each time because a recycled row keeps its old visibility.
		if (position % 4 == 0) {
			holder.vTop.setVisibility(View.VISIBLE);
			holder.vBottom.setVisibility(View.GONE);
		} else {
			holder.vTop.setVisibility(View.GONE);
			holder.vBottom.setVisibility(View.GONE);
		}
		ProfileModel.ProfileItem item = list.get(position);
		holder.tvItemName.setText(item.name);
		holder.ivItemIcon.setImageResource(ResLoader.getIdentifier(
				item.getImageName(), "drawable"));
		// Stores the item on the name view's tag, so code holding that view can read which item
		// the row shows.
		holder.tvItemName.setTag(item);
		
		// Any of the five notification counters "0" to "4" above zero shows the small marker; the
		// count text stays hidden either way.
		if(item.name.equals("消息")) {
			if(PrefController.loadIntParam("notification", "0")>0
					||PrefController.loadIntParam("notification", "1")>0
					||PrefController.loadIntParam("notification", "2")>0
					||PrefController.loadIntParam("notification", "3")>0
					||PrefController.loadIntParam("notification", "4")>0){
				holder.tvItemNotify.setVisibility(View.GONE);
				holder.rlSmallNotify.setVisibility(View.VISIBLE);
			}else {
				holder.tvItemNotify.setVisibility(View.GONE);
				holder.rlSmallNotify.setVisibility(View.GONE);
			}
			
		}else if(item.name.equals("点餐车")) {
			// The badge is made visible here, but refreshCarNum hides it again when the cart total
			// is zero.
			holder.tvItemNotify.setVisibility(View.VISIBLE);
			holder.rlSmallNotify.setVisibility(View.GONE);
			List<OrderListModel.Order> list=PrefController.getOrderCar();
			refreshCarNum(list, holder.tvItemNotify);
		}else if(item.name.equals("购物车")) {
			holder.tvItemNotify.setVisibility(View.VISIBLE);
			holder.rlSmallNotify.setVisibility(View.GONE);
			List<OrderListModel.Order> list=PrefController.getShoppingCar();
			refreshCarNum(list, holder.tvItemNotify);
		}else if(item.name.equals("买单")){
			holder.tvItemNotify.setVisibility(View.GONE);
			// Stays "" when unpaidMeal is null or the call throws, which hides the marker.
			String meal_id ="";
			try {
				meal_id = unpaidMeal.getMeal_id();
			}catch (Exception e){
				e.printStackTrace();
			}
			if(StringUtils.isEmpty(meal_id)){
				holder.rlSmallNotify.setVisibility(View.GONE);
			}else{
				holder.rlSmallNotify.setVisibility(View.VISIBLE);
			}
		}else {
			holder.tvItemNotify.setVisibility(View.GONE);
			holder.rlSmallNotify.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Sums chooseNum over all orders, with a null list counting as 0; orders of 2 and 3 show "5".
	 * A total of zero uses INVISIBLE, not GONE, so the badge keeps its space in the row.
	 */
	private void refreshCarNum (List<OrderListModel.Order> list,TextView tView) {
		int num = 0;
		if(list!=null){
			for(OrderListModel.Order order:list){
				num=num+order.chooseNum;
			}
		}
		if(num==0) {
			tView.setVisibility(View.INVISIBLE);
		}else {
			tView.setVisibility(View.VISIBLE);
			tView.setText(num+"");
		}
	}

	/**
	 * Holds one row's child views, found once when the row is inflated.
	 */
	class ViewHolder {
		public View vTop;// 上面的线
		public View vBottom;// 下面的线
		public ImageView ivItemIcon;// 分类图标
		public TextView tvItemName;// 分类名称
		public TextView tvItemNotify;// 信息提醒
		public RelativeLayout rlSmallNotify;
	}
}
