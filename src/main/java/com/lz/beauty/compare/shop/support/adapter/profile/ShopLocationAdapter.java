/*
 * Shows shop locations with an image, name, phone, address and distance label, and lets each row's
 * tvBuy view open a map app at that shop. getView reuses rows through a ViewHolder tag and rebinds
 * every field on each call. The model's distance string is parsed into a metre or whole-kilometre
 * label. The map action passes the stored latitude and longitude through
 * LocationTools.BAIDU_to_WGS84 before building a geo: URI. The adapter's own onClick does nothing;
 * only the per-row listener on tvBuy acts.
 */
package com.lz.beauty.compare.shop.support.adapter.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.profile.ShopLocationModel;
import com.lz.beauty.compare.shop.support.utils.LocationTools;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 门店选择适配器
 * 
 */
public class ShopLocationAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Needed to start the map activity from a row's click handler.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<ShopLocationModel.ShopLocation> list;

	public ShopLocationAdapter(Context c, List<ShopLocationModel.ShopLocation> list) {
		context =c;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_location_item, null);
			holder = new ViewHolder();
			holder.ivShopIcon = (ImageView) convertView
					.findViewById(R.id.ivShopIcon);
			holder.tvShopTitle = (TextView) convertView
					.findViewById(R.id.tvShopTitle);
			holder.tvShopTel = (TextView) convertView
					.findViewById(R.id.tvShopTel);
			holder.tvShopDesc = (TextView) convertView
					.findViewById(R.id.tvShopDesc);
			holder.tvBuy = (TextView) convertView
					.findViewById(R.id.tvBuy);
			holder.tvMeter = (TextView) convertView
					.findViewById(R.id.tvMeter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopLocationModel.ShopLocation location = list.get(position);
		// The image is handed to the Universal Image Loader singleton, which sets it on the view
		// asynchronously.
		ImageLoader.getInstance().displayImage(location.image_url, holder.ivShopIcon,
				Utils.getImageOptions(R.drawable.default300));
		holder.tvShopTitle.setText(location.name);
		holder.tvShopTel.setText(location.phone);
		holder.tvShopDesc.setText(location.address);
		
		// Stays as the label when the distance is null or not a number, since the parse failure is
		// caught below.
		String dis = "0米";
		try{
			double distance = Double.parseDouble(location.distance);
			// Worked example: 850.7 gives 850米; 3600 gives 3公里 because the int cast truncates;
			// 10000 gives 10公里 since 10 is not greater than 10; anything above 10000 gives 10公里以上.
			if (distance >= 1000){
				if(distance/1000>10){
					dis = "10公里以上";
				}else{
					dis = (int)(distance/1000)+"公里";
				}
			}else {
				dis = (int)distance+"米";
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		holder.tvMeter.setText(dis);
		// Set on each bind so the captured location matches the row now displayed.
		holder.tvBuy.setOnClickListener(new View.OnClickListener() {//调用地图
			@Override
			public void onClick(View v) {
				try{
					BDLocation bd = new BDLocation();
					// Null or non-numeric coordinates throw here and reach the catch below, which
					// shows the same toast as a missing map app.
					bd.setLatitude(Double.parseDouble(location.latitude));
					bd.setLongitude(Double.parseDouble(location.longitude));
					bd = LocationTools.BAIDU_to_WGS84(bd);
					// The URI has the form geo:lat,lng?q=name, with the shop name appended as is,
					// without URL encoding.
					Uri mUri = Uri.parse("geo:"
							+ bd.getLatitude()
							+ "," + bd.getLongitude() + "?q="
							+ location.name);
					// startActivity throws ActivityNotFoundException when no app handles the geo
					// URI, and the catch turns that into a toast.
					context.startActivity(new Intent(Intent.ACTION_VIEW, mUri));
				}catch (Exception e){
					ToastCtrl.getInstance().showToast(
							Toast.LENGTH_SHORT, "您未安装地图软件！");
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView ivShopIcon;// 门店图片
		public TextView tvShopTitle;// 门店名称
		public TextView tvShopTel;// 门店电话
		public TextView tvShopDesc;// 门店地址
		public TextView tvBuy;// 打开地图
		public TextView tvMeter;// 距离
	}

	/**
	 * Required by the View.OnClickListener interface the class declares; the body is empty, and
	 * taps are handled by the anonymous listener on tvBuy.
	 */
	@Override
	public void onClick(View v) {
	}
}
