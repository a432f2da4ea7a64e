/*
 * Lets a signed-in customer submit a complaint or suggestion. The submit button runs sendRequest.
 * If no account is stored, sendRequest first sends the user to LoginActivity, and the same
 * submission is retried when login returns RESULT_OK. Otherwise it posts the trimmed text together
 * with the customer id. The server's JSON reply comes back through processData, which closes the
 * screen on success. A false success flag, a null reply or any parse error instead leaves the
 * screen open with a failure toast.
 */
package com.lz.beauty.compare.shop.support.ui.activity.setting;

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
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComplainActivity extends BaseActivity {
	private EditText etComplain;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_complain);

		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.complain);
		init();
	}

	private void init() {
		etComplain = (EditText) findViewById(R.id.etComplain);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		// The activity itself is the click listener; onClick routes this button's id to
		// sendRequest.
		btnSubmit.setOnClickListener(this);
	}

	private void sendRequest() {
		// No stored account means not logged in; the request code lets onActivityResult recognise
		// the return from login.
		if (PrefController.getAccount() == null) {
			startActivityForResult(
					new Intent(ComplainActivity.this, LoginActivity.class),
					LoginActivity.LOGIN_REQUESTCODE);
		} else {
			String content = etComplain.getText().toString().trim();
			// Whitespace-only input is trimmed to empty and rejected here, with a toast and no
			// network call.
			if (StringUtils.isEmpty(content)) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
						"请输入投诉和建议内容");
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params.put("content", content);
				// The activity is passed as the callback, so the reply arrives in processData;
				// flag 0 is the only request this screen makes.
				HttpRequestClient
						.doPost(ComplainActivity.this,
								"http://www.shop-service.example/merchants/api/front/1.9/customer-suggestions/create",
								params, ComplainActivity.this,
								0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmit:
			sendRequest();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed login does nothing, so the typed text stays in place for a later
		// attempt.
		if (resultCode == RESULT_OK) {
			if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
				sendRequest();
			}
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
					ToastCtrl.getInstance().showToast(
							Toast.LENGTH_SHORT,"您的投诉或建议已经提交！");
					finish();
				}else{
					ToastCtrl.getInstance().showToast(
							Toast.LENGTH_SHORT,"提交失败！");
				}
			} else {
				ToastCtrl.getInstance().showToast(
						Toast.LENGTH_SHORT,"提交失败！");
			}
		} catch (Exception e) {
			ToastCtrl.getInstance().showToast(
					Toast.LENGTH_SHORT,"提交失败！");
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(int flag) {
		super.onFinish(flag);
	}

	@Override
	public void onFailed(int flag) {
		super.onFailed(flag);
	}
}
