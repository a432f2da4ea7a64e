/*
 * Lists the user's saved addresses and lets one be picked or made the default. Each onResume
 * reposts the list query with request code 0, so the list refreshes whenever the screen comes
 * back; with no login it opens login for a result instead. Unless fromProfile is set, the query
 * includes the default shop's id and the screen acts as a picker. The chosen address is returned
 * as the result, and the default address in the reply is preselected only when it is in the shop's
 * scope. Making an address the default posts a save with request code 1 and reloads on success.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.MyAddressAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity {
	private ListView lvMyAddress;
	private View headerView;
	private LinearLayout llAddAddress;
	private MyAddressAdapter adapter;
	/**
	 * Shared with the adapter and assigned only in init; it is cleared and refilled in place, so
	 * the adapter keeps seeing the same list.
	 */
	private List<MyAddressModel.MyAddress> list;
	private MyAddressModel addressModel;
	/**
	 * The selected address, set either from the reply's in-scope default or from upDateData, and
	 * returned to the caller on leaving.
	 */
	private MyAddressModel.MyAddress myAddress;
	// 是否来自个人资料
	private boolean fromProfile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.msg_detail);
		fromProfile = getIntent().getBooleanExtra("fromProfile", false);
		init();
	}

	private void init() {
		lvMyAddress = (ListView) findViewById(R.id.lvMyAddress);
		headerView = LayoutInflater.from(this).inflate(R.layout.my_address_header, null);
		llAddAddress = (LinearLayout) headerView.findViewById(R.id.llAddAddress);
		llAddAddress.setOnClickListener(this);
		list = new ArrayList<MyAddressModel.MyAddress>();
		adapter = new MyAddressAdapter(this, list, fromProfile);
		// The header is added before setAdapter, which older Android versions require.
		lvMyAddress.addHeaderView(headerView);
		lvMyAddress.setAdapter(adapter);
	}

	private void getResponse() {
		// The catch also covers a missing default shop location, which would throw on getDefShop
		// or shop_id; the error is only logged and no request is sent.
		try {
			if (PrefController.getAccount() == null) {
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount().getCustomer_id());
				// The default shop's id is sent only outside profile mode.
				if (!fromProfile) {
					params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
				}
				HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/addresses", params, this, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads and any other result closes the screen, whatever the request code;
		// because onResume follows onActivityResult, an OK result leads to two queries.
		if (RESULT_OK == resultCode) {
			getResponse();
		} else {
			finish();
		}
	}

	@Override
	public void upDateData(Object param) {
		// param is an Integer index into list; an out-of-range value throws.
		myAddress = list.get((Integer) param);
		// Only a non-default address is re-saved, with all its fields sent back unchanged except
		// is_default.
		if (!myAddress.is_default) {
			// 将该地址设为默认地址
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("address_id", myAddress.address_id);
			params.put("contact_name", myAddress.contact_name);
			params.put("phone", myAddress.phone);
			params.put("address", myAddress.address);
			params.put("community_id", myAddress.community_id);
			params.put("longitude", myAddress.longitude);
			params.put("latitude", myAddress.latitude);
			params.put("address_name", myAddress.address_name);
			params.put("is_default", true);
			HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/addresses/save", params, this, 1);
		}
		// In picker mode the choice is returned at once, without waiting for the save reply; in
		// profile mode the screen stays and reloads when the save succeeds.
		if (!fromProfile) {
			Intent intent = new Intent();
			intent.putExtra("address", myAddress);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getResponse();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionLeft:
			// When the reply preselected an in-scope default, back still returns it as the result
			// even if no row was tapped.
			if (myAddress == null) {
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("address", myAddress);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.llAddAddress:
			// 添加收货地址
			Intent intent = new Intent();
			intent.putExtra("fromProfile", fromProfile);
			Jump2Page.startActivity("7-10-2", this, intent, false, 0);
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
	public <T> void processData(T paramObject, boolean paramBoolean, int paramInt) {
		JSONObject response = Utils.toJson(paramObject);
		switch (paramInt) {
		case 0:
			if (response != null) {
				try {
					addressModel = new Gson().fromJson(response.toString(), MyAddressModel.class);
					// A missing or empty list also clears the view, so addresses removed elsewhere
					// disappear.
					if (addressModel.getAddObj() != null && addressModel.getAddObj().size() != 0) {
						list.clear();
						list.addAll(addressModel.getAddObj());
						adapter.notifyDataSetChanged();
						if (!fromProfile) {
							// Only the first default in the list is considered, because of the
							// break.
							for (MyAddressModel.MyAddress address : list) {
								if (address.is_default) {
									// 只有当默认送货地址在配送范围内，才把定位自动设为此地址
									if (address.in_shop_scope) {
										myAddress = address;
									} else {
										// This unflags only the local copy, so a later tap on it
										// passes the is_default check in upDateData and re-saves
										// it as default.
										address.is_default = false;
									}
									break;
								}
							}
						}
					} else {
						list.clear();
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (response != null) {
				try {
					if (response.getBoolean("success")) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "保存成功！");
						// Reloading picks up the new default flags.
						getResponse();
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "保存失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

}
