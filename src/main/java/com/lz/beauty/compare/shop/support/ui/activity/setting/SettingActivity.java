/*
 * Builds the settings screen from three controls. A contact row dials the merchant phone, and a
 * cache row shows and clears the size of the app's file directory. A single button either logs in
 * or logs out, depending on whether an account is stored. The merchant phone comes from the cached
 * global data for the default shop, read once in init. Logout is a POST whose reply reaches
 * processData, and only a successful reply wipes the local account and cart preferences and
 * returns RESULT_OK to the caller.
 */
package com.lz.beauty.compare.shop.support.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private LinearLayout llContactUs, llClearCache;

	private Button btnLogout;

	private TextView tvContactUs, tvCache;

	private GlobalModel globalModel;

	private boolean isFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);

		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.setting);
		init();
	}

	private void init() {
		llContactUs = (LinearLayout) findViewById(R.id.llContactUs);
		llClearCache = (LinearLayout) findViewById(R.id.llClearCache);
		tvContactUs = (TextView) findViewById(R.id.tvContactUs);
		tvCache = (TextView) findViewById(R.id.tvCache);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		// With no stored account the same button acts as a login entry, which onClick checks again
		// at click time.
		if(PrefController.getAccount()==null){
			btnLogout.setText("登录");
		}
		// Any failure looking up the default shop or its cached data leaves globalModel null, so
		// the contact row keeps its layout text.
		try {
			globalModel = Utils.globalDBManager
					.getGlobalResponse(PrefController.getShopLocation()
							.getDefShop().shop_id);
		} catch (Exception e) {
			globalModel = null;
			e.printStackTrace();
		}
		try {
			if (globalModel != null) {
				tvContactUs.setText("联系我们   " + globalModel.getMerchant_phone());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The label is the clear-cache text, then the computed size of BEAUTY_PATH, then a closing
		// string; the same expression is rebuilt after clearing.
		tvCache.setText(ResLoader.getString(R.string.clear_cache)
				+ Utils.getAutoFileOrFilesSize(Contants.BEAUTY_PATH)
				+ ResLoader.getString(R.string.get_the_order_right_kh));

		llContactUs.setOnClickListener(this);
		llClearCache.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llContactUs:
			try {
				// ACTION_DIAL only opens the dialer with the number filled in; a null globalModel
				// throws here and the exception is only logged.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ globalModel.getMerchant_phone()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llClearCache:
			File file = new File(Contants.BEAUTY_PATH);
			if (file.exists()) {
				// Deletes each child but keeps the directory itself, so the size shown afterwards
				// reflects whatever remains.
				for (File f : file.listFiles()) {
					Utils.delete(f);
				}

				tvCache.setText(ResLoader.getString(R.string.clear_cache)
						+ Utils.getAutoFileOrFilesSize(Contants.BEAUTY_PATH)
						+ ResLoader.getString(R.string.get_the_order_right_kh));
			} else {
				// A missing directory is created rather than reported, and the label is left
				// unchanged.
				file.mkdirs();
			}
			break;
		case R.id.btnLogout:
			if(PrefController.getAccount() == null){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请登录");
				// Without an account the screen hands over to login and closes, instead of sending
				// a logout request.
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}else{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount().getCustomer_id());
				HttpRequestClient.doPost(SettingActivity.this,
						"http://www.shop-service.example/merchants/api/front/1.9/customers/logout",
						params, SettingActivity.this, 0);
			}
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
	public <T> void processData(T data, boolean isCache, int flag) {
		JSONObject response = Utils.toJson(data);
		try {
			if (response != null) {
				if (response.getBoolean("success")) {
					// Besides the helper clears, the raw order_car and Waimai preference files are
					// wiped; commit writes synchronously before the screen finishes.
					PrefController.clearAccout();
					PrefController.clearOrderCar();
					PrefController.sharedPref("order_car").edit().clear().commit();
					PrefController.clearShoppingCar();
					PrefController.sharedPref("Waimai").edit().clear().commit();

					// RESULT_OK tells a caller that started this screen for a result that the user
					// is now logged out.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastCtrl.getInstance().showToast(
							Toast.LENGTH_SHORT, "退出登录失败！");
				}
			} else {
				ToastCtrl.getInstance().showToast(
						Toast.LENGTH_SHORT, "退出登录失败！");
			}
		} catch (Exception e) {
			ToastCtrl.getInstance().showToast(
					Toast.LENGTH_SHORT, "退出登录失败！");
			e.printStackTrace();
		}
	}

}
