/*
 * Binds products into grid cells with a square picture, a badge, a discount label and prices, plus
 * either a plus/minus quantity control or a button that opens a spec chooser. The shared state is
 * the stored cart, and isWaimai picks which one: PrefController's shopping car or its order car.
 * getView reads that cart to show each product's quantity. The plus and minus clicks change the
 * product's chooseNum and call upDateCar, which writes the cart back, asks the BaseActivity to
 * refresh its cart and rebinds the grid. Products with specs that are not group campaigns skip the
 * quantity control and pass a fresh Order to BaseActivity.showSpecsDialog.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页
 */
public class HomeGridAdapter extends BaseAdapter {


	private Context context;
	/**
	 * Half of density[0] after 24dp is taken away; for example density[0] of 1080 and a dip2px(24)
	 * of 72 give (1080 - 72) / 2 = 504 pixels, which is used as the picture height.
	 */
	private float itemWidth;
	private LayoutInflater inflater;
	private List<OrderListModel.Order> list;
	/**
	 * Chooses the cart for both reads and writes: true uses the shopping car, false the order car.
	 */
	public boolean isWaimai;

	/**
	 * 首页菜类
	 * 
	 * @param context
	 * @param list
	 */
	public HomeGridAdapter(Context context, List<OrderListModel.Order> list, boolean isWaimai) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.isWaimai = isWaimai;
		int[] density = Utils.getDensity(context);
		itemWidth = (float) (density[0] - Utils.dip2px(24)) / 2;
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_home_gridview, null);

			holder.rlPic = (RelativeLayout) convertView.findViewById(R.id.rlPic);
			holder.rivOrder = (RoundedImageView) convertView.findViewById(R.id.rivOrder);
			holder.rivTe = (ImageView) convertView.findViewById(R.id.rivTe);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvZXJ = (TextView) convertView.findViewById(R.id.tvZXJ);

			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tvOriginalPrice);
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);
			holder.tvAddNum = (TextView) convertView.findViewById(R.id.tvAddNum);
			holder.tvSoldOut = (TextView) convertView.findViewById(R.id.tvSoldOut);
			holder.tvNoMj = (TextView) convertView.findViewById(R.id.tvNoMj);
			holder.llChooseSpecs = (LinearLayout) convertView.findViewById(R.id.llChooseSpecs);
			holder.ivRemoveToCar = (ImageView) convertView.findViewById(R.id.ivRemoveToCar);
			holder.ivAddToCar = (ImageView) convertView.findViewById(R.id.ivAddToCar);

			// Setting both heights to itemWidth only at inflation is enough, because recycled
			// views keep these layout params.
			holder.rivOrder.getLayoutParams().height = (int) itemWidth;
			holder.rlPic.getLayoutParams().height = (int) itemWidth;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderListModel.Order order = list.get(position);
		order.isCheck = true;
		// Even positions get 8dp of padding on the left and odd positions 8dp on the right.
		// Padding is set on every bind because a recycled view may come from a position of the
		// other parity.
		if (position % 2 == 0) {
			convertView.setPadding(Utils.dip2px(8), 0, 0, 0);
		} else {
			convertView.setPadding(0, 0, Utils.dip2px(8), 0);
		}
		// The label appears only when the product is flagged as discounted and discount_num is
		// non-empty and not "10". For example "8.5" shows "8.5折". INVISIBLE keeps the label's
		// space, so the layout does not shift between cells.
		if (order.is_discount && !StringUtils.isEmpty(order.discount_num) && !order.discount_num.equals("10")) {
			holder.tvDiscount.setText(order.discount_num + "折");
			holder.tvDiscount.setVisibility(View.VISIBLE);
		} else {
			holder.tvDiscount.setText(null);
			holder.tvDiscount.setVisibility(View.INVISIBLE);
		}
		// Resets the product's selected SKU to its default on every bind, so upDateCar, which
		// matches cart entries by product_sku_id, looks up the default SKU.
		order.product_sku_id = order.default_product_sku_id;
		ImageLoader.getInstance().displayImage(order.image_url, holder.rivOrder, Utils.getImageOptions(R.drawable.default300));
		// Badge priority is group campaign first, then flash sale, then recommended equal to
		// "true"; the first match wins and the badge is hidden otherwise.
		if (order.is_group_campaign) {
			holder.rivTe.setVisibility(View.VISIBLE);
			holder.rivTe.setImageResource(R.drawable.pintuan);
		} else if (order.is_flash_sale) {
			holder.rivTe.setVisibility(View.VISIBLE);
			holder.rivTe.setImageResource(R.drawable.te);
		} else if (order.recommended.equals("true")) {
			holder.rivTe.setVisibility(View.VISIBLE);
			holder.rivTe.setImageResource(R.drawable.j);
		} else {
			holder.rivTe.setVisibility(View.GONE);
		}
		if (order.is_full_cut) {
			holder.tvNoMj.setVisibility(View.GONE);
		} else {
			holder.tvNoMj.setVisibility(View.VISIBLE);
		}
		// The quantity control is used when the product has no specs or is a group campaign;
		// otherwise the spec button is used.
		if (order.specs == null || order.specs.size() <= 0 || order.is_group_campaign) {
			holder.llChooseSpecs.setVisibility(View.GONE);
			boolean isHaved = false;
			List<OrderListModel.Order> orders = null;
			if (isWaimai) {
				orders = PrefController.getShoppingCar();
			} else {
				orders = PrefController.getOrderCar();
			}
			// The displayed count is matched by product_id, while upDateCar matches entries by
			// product_sku_id.
			for (OrderListModel.Order order2 : orders) {
				if (order2.product_id.equals(order.product_id)) {
					isHaved = true;
					order.chooseNum = order2.chooseNum;
					break;
				}
			}

			// Clears any count left on this object from an earlier bind once the product is no
			// longer in the cart.
			if (!isHaved){
				order.chooseNum = 0;
			}

			if (order.is_group_campaign) {
				holder.tvAddNum.setVisibility(View.GONE);
				// Group campaigns show no count or minus button; the plus button is made INVISIBLE
				// rather than GONE, so it keeps its space.
				holder.ivAddToCar.setVisibility(View.INVISIBLE);
				holder.ivRemoveToCar.setVisibility(View.GONE);
			} else {
				if (order.chooseNum >= 1) {
					holder.tvAddNum.setText(order.chooseNum + "");
					holder.tvAddNum.setVisibility(View.VISIBLE);
					holder.ivRemoveToCar.setVisibility(View.VISIBLE);
				} else {
					holder.tvAddNum.setVisibility(View.GONE);
					holder.ivRemoveToCar.setVisibility(View.GONE);
				}
				holder.ivAddToCar.setVisibility(View.VISIBLE);
			}

			// A product whose sold_out is "true" overrides the visibility set above and hides the
			// count and both buttons, so no listeners are attached on that path.
			if (order.sold_out.equals("true")) {
				holder.tvSoldOut.setVisibility(View.VISIBLE);
				holder.tvAddNum.setVisibility(View.GONE);
				holder.ivAddToCar.setVisibility(View.GONE);
				holder.ivRemoveToCar.setVisibility(View.GONE);
			} else {
				holder.tvSoldOut.setVisibility(View.GONE);
				final ImageView add = holder.ivAddToCar;
				final ImageView remove = holder.ivRemoveToCar;
				remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Decrements only above 0, so the count never goes negative; reaching 0
						// makes upDateCar drop the cart entry.
						if (order.chooseNum > 0) {
							order.chooseNum -= 1;
							upDateCar(order);
						}
					}
				});
				add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						order.isCheck = true;
						int[] startlocation = new int[2];// 一个整型数组，用来存储按钮在窗口中的X、Y坐标
						add.getLocationInWindow(startlocation);
						// The fly-to-cart animation is wrapped in a try block so that a failure,
						// including a ClassCastException when the context is not a BaseActivity,
						// still lets the count increase.
						try {
							((BaseActivity) context).startAnimForView(null, startlocation, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						order.chooseNum += 1;
						upDateCar(order);
					}
				});
			}
		} else {
			holder.llChooseSpecs.setVisibility(View.VISIBLE);
			holder.tvSoldOut.setVisibility(View.GONE);
			holder.ivAddToCar.setVisibility(View.GONE);
			holder.ivRemoveToCar.setVisibility(View.GONE);
			holder.tvAddNum.setVisibility(View.GONE);
			holder.llChooseSpecs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The copy starts with a count of 0, but ro.specs is the same list as
					// order.specs, so clearing the selected flags below also clears them on the
					// grid's product.
					OrderListModel model = new OrderListModel();
					OrderListModel.Order ro = model.new Order();
					ro.app_price = order.app_price;
					ro.chooseNum = 0;
					ro.name = order.name;
					ro.product_id = order.product_id;
					ro.product_sku_id = order.product_sku_id;
					ro.default_product_sku_id = order.default_product_sku_id;
					ro.specs = order.specs;
					for (SpecificationModel.Specs specs : ro.specs) {
						for (SpecificationModel.Specs.Option opation : specs.options) {
							opation.selected = false;
						}
					}
					((BaseActivity) context).showSpecsDialog(ro);
				}
			});
		}
		holder.tvAmount.setTag(order);
		holder.tvTitle.setText(order.name);
		holder.tvAmount.setText("" + ResLoader.getString(R.string.rmb) + order.app_price);
		// The original price shows only when it is non-empty and differs from app_price as a
		// string.
		if (!StringUtils.isEmpty(order.original_price) && !order.original_price.equals(order.app_price)) {
			holder.tvZXJ.setVisibility(View.VISIBLE);
			holder.tvOriginalPrice.setVisibility(View.VISIBLE);
			// setFlags replaces all paint flags, leaving only strike-through and anti-alias.
			holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.tvOriginalPrice.setText("" + ResLoader.getString(R.string.rmb) + order.original_price);
		} else {
			holder.tvZXJ.setVisibility(View.GONE);
			holder.tvOriginalPrice.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 更新购物车
	 */
	private void upDateCar(OrderListModel.Order order) {

		// Loads the chosen cart and looks for the entry with the same product_sku_id. A count of 0
		// marks that entry for removal; any other count is copied into the entry along with the
		// default SKU ids, and the cart is stored. When no entry matches, the product is appended
		// and the cart is stored. In every case the activity's cart is then refreshed and the grid
		// rebound.
		boolean isHaved = false;
		OrderListModel.Order rOrder = null;
		List<OrderListModel.Order> orders = null;
		if (isWaimai) {
			orders = PrefController.getShoppingCar();
		} else {
			orders = PrefController.getOrderCar();
		}
		for (OrderListModel.Order order2 : orders) {
			if (order.product_sku_id.equals(order2.product_sku_id)) {
				isHaved = true;
				order2.chooseNum = order.chooseNum;
				if (order.chooseNum == 0) {
					// The removal happens after the loop, and the cart is stored only then.
					rOrder = order2;// 移除对象
				} else {
					order2.default_product_sku_id = order.default_product_sku_id;
					order2.product_sku_id = order.default_product_sku_id;
					if (isWaimai) {
						PrefController.storageShoppingCar(orders);
					} else {
						PrefController.storageOrderCar(orders);
					}
				}
				break;
			}
		}
		if (rOrder != null) {
			orders.remove(rOrder);
			if (isWaimai) {
				PrefController.storageShoppingCar(orders);
			} else {
				PrefController.storageOrderCar(orders);
			}
		}
		if (!isHaved) {
			OrderListModel model = new OrderListModel();
			OrderListModel.Order ro = model.new Order();
			ro.app_price = order.app_price;
			ro.chooseNum = order.chooseNum;
			ro.name = order.name;
			ro.product_id = order.product_id;
			ro.product_sku_id = order.product_sku_id;
			ro.default_product_sku_id = order.default_product_sku_id;
			orders.add(order);
			if (isWaimai) {
				PrefController.storageShoppingCar(orders);
			} else {
				PrefController.storageOrderCar(orders);
			}
		}
		((BaseActivity) context).upDateCar();
		// Rebinding makes getView read the stored cart again, so the shown counts follow the saved
		// state.
		notifyDataSetChanged();
	}

	/**
	 * Caches a grid cell's child views so a recycled cell skips the findViewById lookups.
	 */
	private class ViewHolder {
		private RelativeLayout rlPic;
		private RoundedImageView rivOrder;
		private ImageView rivTe;
		private TextView tvTitle, tvZXJ, tvAmount, tvOriginalPrice, tvDiscount, tvAddNum, tvSoldOut, tvNoMj;
		private ImageView ivRemoveToCar, ivAddToCar;
		private LinearLayout llChooseSpecs;
	}

}
