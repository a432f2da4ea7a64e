/*
 * Lists shop addresses near the user's current location. onCreate sets up the list view with an
 * adapter over a shared list, then posts the user's longitude and latitude to the shop-address
 * endpoint. processData, the activity's response callback, parses the JSON reply with Gson and
 * appends the addresses to that same list. init must run before the request so the list and
 * adapter exist when a reply arrives.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.profile.ShopLocationAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.ShopLocationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopLocationActivity extends BaseActivity{
	
	private ListView lvShopLocation;
	
	private ShopLocationAdapter adapter;
	
	/**
	 * The adapter is built on this exact list instance, so results are added in place and
	 * notifyDataSetChanged redraws them.
	 */
	private List<ShopLocationModel.ShopLocation> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_location);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.shop_location);
		init();
		getSelfLocation();
	}

	private void init() {
		lvShopLocation = (ListView)findViewById(R.id.lvShopLocation);
		
		list = new ArrayList<ShopLocationModel.ShopLocation>();
		adapter = new ShopLocationAdapter(this, list);
		lvShopLocation.setAdapter(adapter);
	}
	
	private void getSelfLocation(){
		// Any exception while reading the location or sending the request is only printed, and the
		// list stays empty.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("longitude", BeautyApplication.getUserLocation().getLongitude());
			params.put("latitude", BeautyApplication.getUserLocation().getLatitude());
			HttpRequestClient.doPost(this, "http://www.merchant-api.example/merchants/api/front/1.9/shops/addresses", params, this, 0);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T result, boolean isSuccess, int type) {
		JSONObject response = Utils.toJson(result);
		// A null JSON result is ignored, leaving the list as it was.
		if(response != null){
			try {
				ShopLocationModel model = new Gson().fromJson(response.toString(), ShopLocationModel.class);
				// An empty or missing address list changes nothing; results are appended, so a
				// repeated reply would add duplicates.
				if(model.getAddObj() != null && model.getAddObj().size() != 0){
					list.addAll(model.getAddObj());
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
