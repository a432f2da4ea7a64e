/*
 * Adapter for a picker screen of nearby addresses, with each row showing the place name and full
 * address. A tap sets RESULT_OK with the row's AddressModel under the "address" extra and finishes
 * the hosting activity. Inflated rows keep their TextViews in a ViewHolder stored as the view tag.
 */
package com.lz.beauty.compare.shop.support.adapter.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.address.ChooseAddressModel;

import java.util.List;

/**
 * 附近的地址，点选后把地址返回给上一页
 */
public class ChooseAddressAdapter extends BaseAdapter {
	/**
	 * This must be an Activity, because the click handler casts it in order to set the result and
	 * finish.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<ChooseAddressModel.AddressModel> list;

	public ChooseAddressAdapter(Context c, List<ChooseAddressModel.AddressModel> list) {
		context = c;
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
		// Only newly inflated rows call findViewById. Recycled rows get their views back from the
		// holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_address_item, null);
			holder = new ViewHolder();
			holder.tvLocationName = (TextView) convertView.findViewById(R.id.tvLocationName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the listener captures this row's address. The listener is replaced on
		// every bind, so a recycled view always returns its current item.
		final ChooseAddressModel.AddressModel address = list.get(position);
		holder.tvLocationName.setText(address.location_name);
		holder.tvAddress.setText(address.address);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("address", address));
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView tvLocationName;// 地点名称
		public TextView tvAddress;// 详细地址
	}
}
