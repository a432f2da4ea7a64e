/*
 * Fills the rows of a menu hosted in a dialog; each row shows an icon looked up by name, a text
 * and a badge. Cart rows sum the quantities in their stored cart, and the bill row shows a dot
 * when the stored unpaid meal has a meal id. A click dismisses the dialog and then opens the
 * entry's page through Jump2Page. The exceptions are the bill row with no meal id and the "14-1-1"
 * entry with no table id, which show a toast and stop. unpaidMeal is loaded once in the
 * constructor for the default shop, so changes made later are not seen by this adapter.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.home.HomeRightMenuModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

/**
 * 首页右侧菜单
 */
public class HomeRightMenuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the dialog built on the "14-1-1" click path.
	 */
	private Dialog callAtt;
	private Dialog dialog;
	private LayoutInflater inflater;
	private List<HomeRightMenuModel.HomeMenu> list;
	/**
	 * May be null or empty. Every getter call on it is wrapped in a try block, so a failure leaves
	 * the value as an empty string.
	 */
	private UnpaidMealModel unpaidMeal;

	/**
	 * 首页
	 * 
	 * @param list
	 */
	public HomeRightMenuAdapter(Dialog dialog, Context context, List<HomeRightMenuModel.HomeMenu> list) {
		this.dialog = dialog;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		unpaidMeal = (UnpaidMealModel) PrefController.loadObject("order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);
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
		View view = null;

		if (convertView == null) {
			view = inflater.inflate(R.layout.home_right_menu_item, null);
			holder = new ViewHolder();
			holder.llMenu = (LinearLayout) view.findViewById(R.id.llMenu);
			holder.ivMenuIcon = (ImageView) view.findViewById(R.id.ivMenuIcon);
			holder.ivPoint = (ImageView) view.findViewById(R.id.ivPoint);
			holder.tvMenuText = (TextView) view.findViewById(R.id.tvMenuText);
			holder.tvNum = (TextView) view.findViewById(R.id.tvNum);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final HomeRightMenuModel.HomeMenu hMenu = list.get(position);
		// Builds the drawable name from the file name, for example "a-b.png" becomes "_a_b", and
		// resolves it through ResLoader.
		holder.ivMenuIcon.setImageResource(ResLoader.getIdentifier("_" + hMenu.image_name.replace("-", "_").replace(".png", ""), "drawable"));
		holder.tvMenuText.setText(hMenu.text);
		// The row kind is chosen by comparing the visible text, so a change of wording drops the
		// row into the plain branch.
		if (hMenu.text.equals("外卖车")) {
			holder.ivPoint.setVisibility(View.GONE);
			refreshCarNum(PrefController.getShoppingCar(), holder.tvNum);
		} else if (hMenu.text.equals("点餐车")) {
			holder.ivPoint.setVisibility(View.GONE);
			refreshCarNum(PrefController.getOrderCar(), holder.tvNum);
		} else if (hMenu.text.equals("买单")) {
			String meal = "";
			try {
				meal = unpaidMeal.getMeal_id();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtils.isEmpty(meal)) {
				holder.ivPoint.setVisibility(View.GONE);
			} else {
				holder.ivPoint.setVisibility(View.VISIBLE);
			}
			holder.tvNum.setVisibility(View.GONE);
		}else{
			holder.ivPoint.setVisibility(View.GONE);
			holder.tvNum.setVisibility(View.GONE);
		}
		holder.llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				if (hMenu.text.equals("外卖车")) {
					// Only the takeaway cart row passes this flag; the other rows send an intent
					// with no extras.
					intent.putExtra("isWaimai", true);
				} else if (hMenu.text.equals("买单")) {
					String meal = "";
					try {
						meal = unpaidMeal.getMeal_id();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (StringUtils.isEmpty(meal)) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "当前没有未支付的订单！");
						return;
					}
				} else if (hMenu.app_page_id.equals("14-1-1")) {
					String tableId = "";
					try {
						tableId = unpaidMeal.getTable_id();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (StringUtils.isEmpty(tableId)) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您没有在就餐，无法呼叫服务员！");
						return;
					}
					// When a table id exists, the call dialog is shown and the code still goes on
					// to open the entry's page below.
					callAtt = Utils.createEditDiolog(context, tableId);
					callAtt.show();
				}
				Jump2Page.startActivity(hMenu.app_page_id, (BaseActivity) context, intent, false, 0);
			}
		});
		return view;
	}

	/**
	 * Sums chooseNum over the cart, so counts of 2 and 3 show "5". A null list or a total of 0
	 * hides the badge.
	 */
	private void refreshCarNum(List<OrderListModel.Order> list, TextView num) {
		int amount = 0;
		if (list != null) {
			for (OrderListModel.Order order : list) {
				amount += order.chooseNum;
			}
		}
		if (amount == 0) {
			num.setVisibility(View.GONE);
		} else {
			num.setVisibility(View.VISIBLE);
			num.setText(amount + "");
		}
	}

	/**
	 * Caches a menu row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		private LinearLayout llMenu;
		private ImageView ivMenuIcon, ivPoint;
		private TextView tvMenuText, tvNum;
	}
}
