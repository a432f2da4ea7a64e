/*
 * Shows products in a grid-style list with an image, a badge, a name, the app price and a
 * struck-through original price. The screen width is read once in the constructor and used to size
 * each image at a 3:4 width-to-height ratio. A flash-sale badge takes precedence over the
 * recommended badge.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderListModel.Order> list;

	/**
	 * Screen width in pixels, read once when the adapter is built.
	 */
	private float W;

	public OrderAdapter(Context c, List<OrderListModel.Order> list, boolean flag) {
		inflater = LayoutInflater.from(c);
		this.list = list;
		// The context must be a BaseActivity; the cast is needed to reach the window manager for
		// the display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		((BaseActivity) c).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		W = dm.widthPixels;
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
			convertView = inflater.inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.ivJ = (ImageView) convertView.findViewById(R.id.ivJ);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tvAmount);
			holder.tvAmountOld = (TextView) convertView
					.findViewById(R.id.tvAmountOld);
			// setFlags replaces all paint flags, so anti-aliasing is set together with
			// strike-through here to keep it on.
			holder.tvAmountOld.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG
							| Paint.ANTI_ALIAS_FLAG);
			holder.tvAmountOld.getPaint().setAntiAlias(true);
			// Half of the width less dip2px(10), times 4/3. With W = 1080 and dip2px(10) = 30 this
			// gives (1080 - 30) / 2 * 4 / 3 = 700 pixels.
			holder.ivPic.getLayoutParams().height = (int) ((W - Utils
					.dip2px(10.0F)) / 2.0F * 4.0F / 3.0F);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderListModel.Order order = list.get(position);
		ImageLoader.getInstance().displayImage(order.image_url, holder.ivPic,
				Utils.getImageOptions(R.drawable.default300));
		if (order.is_flash_sale) {
			holder.ivJ.setVisibility(View.VISIBLE);
			holder.ivJ.setImageResource(R.drawable.te);
		} else if (order.recommended.equals("true")) {
			holder.ivJ.setVisibility(View.VISIBLE);
			holder.ivJ.setImageResource(R.drawable.j);
		} else {
			holder.ivJ.setVisibility(View.GONE);
		}

		// Stores the whole order on the image view so code holding the view can get the item back.
		holder.ivPic.setTag(order);
		holder.tvName.setText(order.name);
		holder.tvAmount.setText(order.app_price);
		holder.tvAmountOld.setText(order.original_price);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivPic, ivJ;
		private TextView tvAmount, tvName, tvAmountOld;
	}
}
