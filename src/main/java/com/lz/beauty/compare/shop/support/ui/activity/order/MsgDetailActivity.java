/*
 * Edits or creates one delivery address and posts it to the server, or removes an existing one.
 * onCreate reads an optional MyAddress and a fromProfile flag from the intent. With an address,
 * the form is prefilled and the right action-bar button deletes it; without one, that button is
 * hidden. The chosen community is kept as an AddressModel in the tag of tvDetailAddr, set either
 * from the passed address or from the community picker's result, and save refuses to post until
 * that tag exists. Save and delete use request codes 0 and 1, which processData uses to choose the
 * matching success or failure toast; either success closes the screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.address.ChooseAddressModel;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends BaseActivity {
	private EditText etName;
	private EditText etPhone;
	private EditText etDetailAddr;
	private LinearLayout llChooseCommunity;
	private TextView tvDetailAddr;
	private Button btnSave;
	// 传过来的地址
	private MyAddressModel.MyAddress address;
	// 是否来自个人资料页
	private boolean fromProfile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico31a, true, 0, false, R.string.my_address);
		// A null address means a new address is being added; it decides whether delete is offered
		// and whether address_id is sent on save.
		address = (MyAddressModel.MyAddress) getIntent().getSerializableExtra("address");
		fromProfile = getIntent().getBooleanExtra("fromProfile", false);
		if (address == null) {
			// A new address has nothing to delete, so the button is hidden and this activity sets
			// no listener on it.
			actionRight.setVisibility(View.GONE);
		} else {
			actionRight.setOnClickListener(this);
		}
		// init must run after address is read, because it prefills the form from it.
		init();
	}

	private void init() {
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etDetailAddr = (EditText) findViewById(R.id.etDetailAddr);
		llChooseCommunity = (LinearLayout) findViewById(R.id.llChooseCommunity);
		tvDetailAddr = (TextView) findViewById(R.id.tvDetailAddr);
		etName.setOnKeyListener(onKeyListener);
		etPhone.setOnKeyListener(onKeyListener);
		etDetailAddr.setOnKeyListener(onKeyListener);
		btnSave = (Button) findViewById(R.id.btnSave);
		if (address != null) {
			etName.setText(address.contact_name);
			etPhone.setText(address.phone);
			etDetailAddr.setText(address.address);
			tvDetailAddr.setText(address.address_name);
			// AddressModel is an inner class, so an enclosing ChooseAddressModel instance is
			// created just to build it, in the same shape the picker returns, so that save can
			// read the tag the same way in both cases.
			ChooseAddressModel.AddressModel addressModel = new ChooseAddressModel().new AddressModel();
			addressModel.location_name = address.address_name;
			addressModel.latitude = address.latitude;
			addressModel.longitude = address.longitude;
			// The tag, not the visible text, is what save checks and reads coordinates from.
			tvDetailAddr.setTag(addressModel);
		}
		llChooseCommunity.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionRight:
			// Login is checked at click time; with no account, getCustomer_id would be called on
			// null.
			if (PrefController.getAccount() == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// 删除地址
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount().getCustomer_id());
				params.put("address_id", address.address_id);
				// Request code 1 routes the reply to the delete branch of processData.
				HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/addresses/remove", params, this, 1);
			}
			break;
		case R.id.llChooseCommunity:
			// 选择小区
			startActivityForResult(new Intent(this, ChooseAddressWithLocationActivity.class).putExtra("fromProfile", fromProfile), 10);
			break;
		case R.id.btnSave:
			if (PrefController.getAccount() == null) {
				// 未登陆则跳转到登陆页面
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// 保存个人地址信息
				if (!StringHelper.getInstance().isPhoneNumber(etPhone.getText().toString(), true)) {
					// Phone is checked before the community, and only the first failing check is
					// reported.
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请正确填写手机号码！");
				} else if (tvDetailAddr.getTag() == null) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择小区！");
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("customer_id", PrefController.getAccount().getCustomer_id());
					// address_id is sent only when editing an existing address; without it the
					// save is for a new one.
					if (address != null) {
						params.put("address_id", address.address_id);
					}
					params.put("contact_name", etName.getText().toString());
					params.put("phone", etPhone.getText().toString());
					params.put("address", etDetailAddr.getText().toString());
					// Every save from this screen marks the address as the default.
					params.put("is_default", true);
					// The location fields come from the tag, so they reflect the latest picker
					// result if there was one, and otherwise the passed address.
					params.put("latitude", ((ChooseAddressModel.AddressModel) tvDetailAddr.getTag()).latitude);
					params.put("longitude", ((ChooseAddressModel.AddressModel) tvDetailAddr.getTag()).longitude);
					params.put("address_name", ((ChooseAddressModel.AddressModel) tvDetailAddr.getTag()).location_name);
					HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/addresses/save", params, this, 0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous tag and text unchanged.
		if (RESULT_OK == resultCode) {
			// 选择小区返回值
			if (requestCode == 10) {
				ChooseAddressModel.AddressModel addressModel = (ChooseAddressModel.AddressModel) data.getSerializableExtra("address");
				tvDetailAddr.setText("收货地址  " + addressModel.location_name);
				// The picker's street address overwrites whatever was typed in the detail field.
				etDetailAddr.setText(addressModel.address);
				// Setting the tag is what lets save proceed for a new address.
				tvDetailAddr.setTag(addressModel);
			}
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int paramInt) {
		// If the reply cannot be converted, response is null and neither branch shows anything,
		// leaving the screen open.
		JSONObject response = Utils.toJson(paramObject);
		switch (paramInt) {
		case 0:
			if (response != null) {
				try {
					// getBoolean throws JSONException if success is missing or cannot be read as a
					// boolean; that is only logged and no toast is shown.
					if (response.getBoolean("success")) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "保存成功！");
						finish();
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "保存失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (response != null) {
				try {
					if (response.getBoolean("success")) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除成功！");
						finish();
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

}
