/*
 * Lets the user pick a shop near the current location. onCreate requests the shop list and repeats
 * the request every second until a response parses; processData action 0 then fills the list and a
 * header showing the default shop and its distance. Tapping a row stores that shop as the default
 * in PrefController and requests global data (action 10); when that data arrives it is saved for
 * the shop, and the activity returns RESULT_OK with the chosen shop. Tapping the header returns
 * RESULT_CANCELED.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.ChooseAreaAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel.ShopInfo;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseAreaActivity extends BaseActivity {

	private TextView tvDefaultCommunityName, tvDistance;
	private LinearLayout llDefaultCommunity;
	
	private ListView lvLocation;
	private ChooseAreaAdapter adapter;
	private List<ShopInfo> list;
	private ShopLocationModel model;
	private ShopInfo info;
	private Handler handler = new Handler();
	/**
	 * Set once a shop response parses; it stops the polling in postDelay.
	 */
	private boolean hasGetShopInfo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area);
		//默认标题
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_address);
		findViewById(R.id.vActionLine).setVisibility(View.GONE);
		// Stays visible until onFinish hides it after a request completes.
		actionProgress.setVisibility(View.VISIBLE);
		init();
		getShops();
		
		
		// Polling also retries when getShops sent nothing because no user location was available
		// yet.
		postDelay();
	}

	private void init() {
		lvLocation = (ListView) findViewById(R.id.lvLocation);
		list = new ArrayList<>();
		adapter = new ChooseAreaAdapter(this, list);
		View header = LayoutInflater.from(this).inflate(R.layout.address_header, null);
		llDefaultCommunity = (LinearLayout) header.findViewById(R.id.llDefaultCommunity);
		tvDefaultCommunityName = (TextView) header.findViewById(R.id.tvDefaultCommunityName);
		tvDistance = (TextView) header.findViewById(R.id.tvDistance);
		
		llDefaultCommunity.setOnClickListener(this);
		
		lvLocation.addHeaderView(header);
		lvLocation.setAdapter(adapter);
		lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The row's ShopInfo is read from the tag on its tvCommunityName view; any
					// exception here, such as a missing view, is caught and printed, and the click
					// then does nothing.
					info = (ShopInfo) view.findViewById(R.id.tvCommunityName).getTag();
					PrefController.getShopLocation().setDefShop(info);
					// The new default is saved before the action 10 request, so the response is
					// stored under this shop's shop_id.
					PrefController.storageShopLocation(PrefController.getShopLocation());
					getGlobal();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getGlobal() {
		if (BeautyApplication.getUserLocation()!=null) {
			HttpRequestClient.getGlobal(this, this, 10);
		}
	}
	
	private void getShops() {
		// Without a user location no request is sent, so no callback arrives.
		if (BeautyApplication.getUserLocation()!=null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("longitude", BeautyApplication.getUserLocation().getLongitude());
			params.put("latitude", BeautyApplication.getUserLocation().getLatitude());
			HttpRequestClient.doPost(this, "http://www.shop-host.example/merchants/api/front/1.9/options/shops-for-switch", params, this, 0);
		}
	}
	
	private void postDelay() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Re-sends the request every 1000 ms until the activity is finishing or a response
				// has parsed; if a request takes longer than a second, requests can overlap.
				if (!isFinishing() && !hasGetShopInfo) {
					getShops();
					postDelay();
				}
			}
		}, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from a started child activity is passed straight back to this activity's
		// caller.
		if (resultCode==RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick finishes the activity when actionLeft is tapped.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llDefaultCommunity:
			//选定附近(手动定位)
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	@Override
	public <T> void processData(T result, boolean flag, int action) {
		JSONObject jsonObject = Utils.toJson(result);
		switch (action) {
		case 0:
			try {
				model = new Gson().fromJson(jsonObject.toString(), ShopLocationModel.class);
				// Set straight after parsing, so even a response with no shops stops the polling.
				hasGetShopInfo = true;
				if (model.getAddObj()!=null) {
					boolean has = false;
					for (ShopInfo info : model.getAddObj()) {
						// The previously stored default stays if its shop_id is still in the list;
						// otherwise the first entry becomes the default. Exceptions, such as from
						// an empty list, are caught by the outer catch.
						if (info.shop_id.equals(PrefController.getShopLocation().getDefShop().shop_id)) {
							model.setDefShop(info);
							has = true;
							break;
						}
					}
					if (!has) {
						model.setDefShop(model.getAddObj().get(0));
					}
					String dis = "0米";
					try {
						// The distance text is read as metres: 356.7 shows as 356 m (truncated),
						// 2500 as 2.50 km, and 10000 as 10.00 km, because only values above 10 km
						// switch to the over-10-km label. Unparsable text keeps 0 m.
						double distance = Double.parseDouble(model.getDefShop().distance);
						if (distance>=1000) {
							if (distance/1000>10) {
								dis = "10公里以上";
							} else {
								dis = new DecimalFormat("#.00").format(distance/1000)+"公里";
							}
						} else {
							dis = (int)distance+"米";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					tvDistance.setText(dis);
					tvDefaultCommunityName.setText(model.getDefShop().name);
					tvDefaultCommunityName.setTag(model.getDefShop());
					
					// The whole model, including the chosen default shop, is stored.
					PrefController.storageShopLocation(model);//强制存储数据
					list.clear();
					list.addAll(model.getAddObj());
					adapter.notifyDataSetChanged();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 10:
			if (jsonObject != null) {
				try {
					// The response is saved under the current default shop_id, then the shop
					// picked in the row click is returned under the "shop_id" extra.
					Utils.globalDBManager.add(jsonObject.toString(), PrefController.getShopLocation().getDefShop().shop_id);
					Intent data = new Intent();
					data.putExtra("shop_id", info);
					setResult(RESULT_OK, data);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFinish(int action) {
		super.onFinish(action);
		try {
			// Hides the progress shown in onCreate each time a request finishes.
			actionProgress.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailed(int action) {
		super.onFailed(action);
	}
}
