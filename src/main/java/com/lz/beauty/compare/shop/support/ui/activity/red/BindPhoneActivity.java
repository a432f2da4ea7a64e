/*
 * Binds a phone number to the stored account: the number is validated, then posted with the
 * customer id. On success the account object is marked as having a phone, saved back through
 * PrefController, and the screen closes; otherwise the server's message is toasted.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号Activity
 */
public class BindPhoneActivity extends BaseActivity{

	private EditText etBind;
	private Button btnBind;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.bind_phone);

		etBind = (EditText) findViewById(R.id.etBind);
		btnBind = (Button) findViewById(R.id.btnBind);
		
		btnBind.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBind:
			final String phone = etBind.getText().toString();
			// StringHelper does the validation; invalid input only shows a toast and nothing is
			// sent.
			if (!StringHelper.getInstance().isPhoneNumber(phone, true))
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的手机号码");
			else {
				Map<String, Object> postParams = new HashMap<String, Object>();
				// Expects a signed-in account, because unlike the queue and exchange screens this
				// one has no login redirect.
				postParams.put("customer_id", PrefController.getAccount().getCustomer_id());
				postParams.put("phone_number", phone);
				HttpRequestClient.doPost(this, "https://www.shop-api.example/merchants/api/front/1.9/customers/cell_phone_number/bind", postParams, this, 0);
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
	public <T> void processData(T object, final boolean callbackFlag, final int type){
    	JSONObject response = Utils.toJson(object);
    	
    	// An unparseable reply is ignored without a toast.
    	if(null == response)
    		return;
    	
    	try {
			// getBoolean accepts either a JSON true or the string "true".
			if (response.getBoolean("success")) {
				PrefController.getAccount().setHas_cell_phone_number(true);
				// The flag is changed on the account and then the account is stored, so the change
				// persists beyond this screen.
				PrefController.storageAccount(PrefController.getAccount());
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "绑定成功！");
				finish();
			}
			else {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, response.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public void onFinish(int type) {
		super.onFinish(type);
	}
	
	@Override
	public void onFailed(int type) {
		super.onFailed(type);
	}
}
