/*
 * Shows the group-buy campaigns the user joined as a list of cards, each with an image, name,
 * price and whether the user started it. The image height is derived from the screen width when a
 * row is first inflated. Tapping a card opens MyGroupDetailActivity for that team's id.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.profile.MyGroupModel;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyGroupDetailActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<MyGroupModel.GroupItem> list;
	
	public MyGroupAdapter(Context c,List<MyGroupModel.GroupItem> list){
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
			convertView = inflater.inflate(R.layout.item_my_group, null);
			holder = new ViewHolder();
			holder.rivOrder = (RoundedImageView) convertView
					.findViewById(R.id.rivOrder);
			holder.tvGroupDesc = (TextView) convertView
					.findViewById(R.id.tvGroupDesc);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tvAmount);
			holder.tvInitiator = (TextView) convertView
					.findViewById(R.id.tvInitiator);
			// The height is half of the first value from Utils.getDensity less dip2px(38). If that
			// value is 1080 and dip2px(38) gives 114, the height is (1080 - 114) / 2 = 483. It is
			// set only on inflate because it does not depend on the item.
			holder.rivOrder.getLayoutParams().height = (int) ((Utils
					.getDensity(context)[0] - Utils.dip2px(38.0F)) / 2.0F);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyGroupModel.GroupItem item = list.get(position);
		ImageLoader.getInstance().displayImage(item.image_url,
				holder.rivOrder, Utils.getImageOptions(R.drawable.empty));

		holder.tvGroupDesc.setText(item.name);
		holder.tvAmount.setText(item.price);
		// The flag picks one of two labels: groups the user started or groups the user joined.
		holder.tvInitiator.setText(item.is_created_by_me ? "我发起的" : "我参与的");
		
		// A new listener per bind captures the current item, so a reused row opens the right team.
		convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,MyGroupDetailActivity.class).
								putExtra("group_campaign_team_id", item.group_campaign_team_id));
					}
				});

		return convertView;
	}

	private class ViewHolder {
		private RoundedImageView rivOrder;
		private TextView tvAmount, tvGroupDesc, tvInitiator;
	}
}
