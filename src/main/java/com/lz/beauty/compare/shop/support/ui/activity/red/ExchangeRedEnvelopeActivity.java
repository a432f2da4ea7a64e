/*
 * Redeems a code typed by the user. The button either sends the user to login or posts the
 * customer id and code, and processData toasts the outcome and closes the screen after a
 * successful redeem.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 兑换红包Activity
 */
public class ExchangeRedEnvelopeActivity extends BaseActivity{

	private EditText etExchangeNumber;
	private Button btnExchange;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_red_envelope);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.exchange_red);

		init();
    }
    
	private void init(){
		etExchangeNumber = (EditText) findViewById(R.id.etExchangeNumber);
		btnExchange = (Button) findViewById(R.id.btnExchange);
		
		etExchangeNumber.setOnKeyListener(onKeyListener);
		btnExchange.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnExchange) {
			// Login is started for a result, but this class has no onActivityResult override, so
			// after signing in the user taps again.
			if (PrefController.getAccount() == null)
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			else {
				Map<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("customer_id", PrefController.getAccount().getCustomer_id());
				// The code is sent as typed, including empty text.
				postParams.put("redeem_code", etExchangeNumber.getText().toString());
				HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/customers/gifts/redeem", postParams, this, 0);
			}
		}
	}
	
    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }
    @Override
	public <T> void processData(T object, final boolean callbackFlag, final int type){
    	JSONObject response = Utils.toJson(object);
    	
    	// Unlike BindPhoneActivity, an unparseable reply counts as a failure and is toasted.
    	if (null == response) {
    		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "兑换失败！");
    		return;
		}
    	try {
			// Any value other than "true" shows the same fixed failure toast; the server's message
			// is not shown.
			if (response.getString("success").equals("true")) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "兑换成功！");
				finish();
			}
			else
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "兑换失败！");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
