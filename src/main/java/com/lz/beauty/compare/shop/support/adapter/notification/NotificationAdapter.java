/*
 * Binds notification categories from a list into rows of a list view, reusing inflated rows
 * through a ViewHolder stored in each row's tag. For each row it shows the category name, picks an
 * icon drawable by a name built from the category type id, and reads a per-type count from stored
 * preferences to show or hide a badge. The list is held by reference, so callers that change it
 * must then notify the adapter.
 */
package com.lz.beauty.compare.shop.support.adapter.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.notification.NotificationModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NotificationModel.MyNotification> list;

	public NotificationAdapter(Context c, List<NotificationModel.MyNotification> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent means the layout's root layout params are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.notification_item, null);
			holder = new ViewHolder();
			holder.ivItemIcon = (ImageView) convertView
					.findViewById(R.id.ivItemIcon);
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.tvItemName);
			holder.tvItemNotify = (TextView) convertView
					.findViewById(R.id.tvItemNotify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationModel.MyNotification notification = list.get(position);
		holder.tvItemName.setText(notification.name);
		// The drawable is looked up by name, so a type id of 3 resolves the resource named "_3";
		// each type id needs a matching drawable.
		holder.ivItemIcon.setImageResource(ResLoader.getIdentifier(
				"_" + notification.notice_type_id, "drawable"));
		// Keeps the type id on the name view so code that holds only the row view can read it
		// back.
		holder.tvItemName.setTag(notification.notice_type_id);
		// The stored count is read from the "notification" preference group, keyed by the type id
		// as a string.
		int not = PrefController.loadIntParam("notification", ""
				+ notification.notice_type_id);
		// Visibility is set on both branches because a recycled row may still show the badge of an
		// earlier item.
		if (not > 0) {
			holder.tvItemNotify.setVisibility(View.VISIBLE);
			holder.tvItemNotify.setText("" + not);
		} else {
			holder.tvItemNotify.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView ivItemIcon;
		private TextView tvItemName, tvItemNotify;
	}
}
