/*
 * Shows saved delivery addresses, marking the default one and warning about addresses outside the
 * shop's delivery area. A row click is passed to the hosting activity, which must be a
 * BaseActivity, as an index into the list. The edit icon opens MsgDetailActivity with the address
 * and the fromProfile flag. fromProfile turns off both the out-of-area warning and the click
 * block, so from the profile every address can be chosen.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MsgDetailActivity;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyAddressModel.MyAddress> list;

	private Context context;

	/**
	 * True when the list is shown from the profile, where delivery scope is not checked.
	 */
	private boolean fromProfile;

	public MyAddressAdapter(Context c, List<MyAddressModel.MyAddress> list, boolean fromProfile) {
		context = c;
		inflater = LayoutInflater.from(c);
		this.list = list;
		this.fromProfile = fromProfile;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_address_item, null);
			holder = new ViewHolder();
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);

			holder.ivEdit = (ImageView) convertView.findViewById(R.id.ivEdit);
			holder.llWarning = (LinearLayout) convertView
					.findViewById(R.id.llWarning);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyAddressModel.MyAddress address = list.get(position);
		// The checked icon marks the default address; every other row gets the unchecked icon.
		holder.ivCheck
				.setImageResource(address.is_default ? R.drawable.xt_ico33a
						: R.drawable.xt_ico33);
		holder.tvName.setText(address.contact_name);
		holder.tvPhone.setText(address.phone);
		holder.tvAddress.setText(address.address_name + " - " + address.address);

		// The warning shows only when the address is out of range and the list was not opened from
		// the profile.
		if (!address.in_shop_scope && !fromProfile) {
			holder.llWarning.setVisibility(View.VISIBLE);
		} else {
			holder.llWarning.setVisibility(View.GONE);
		}
		// Listeners are made again on each bind so they capture the current position and address,
		// not those of the row's earlier item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Out-of-range addresses do nothing on click unless fromProfile is set. The cast
				// needs the adapter's context to be a BaseActivity, or it throws
				// ClassCastException.
				if (address.in_shop_scope || fromProfile) {
					((BaseActivity) context).upDateData(position);
				}
			}
		});
		holder.ivEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing the address as an extra needs the model to be Serializable or
				// Parcelable.
				context.startActivity(new Intent(context,
						MsgDetailActivity.class).putExtra("address", address)
						.putExtra("fromProfile", fromProfile));
			}
		});
		return convertView;
	}

	/**
	 * Makes only the given index the default. With four addresses and position 2 the flags become
	 * false, false, true, false; an index outside the list clears every flag.
	 */
	private void updateCheck(int position) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).is_default = position == i;
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivCheck, ivEdit;
		private TextView tvName, tvPhone, tvAddress;
		private LinearLayout llWarning;
	}
}
