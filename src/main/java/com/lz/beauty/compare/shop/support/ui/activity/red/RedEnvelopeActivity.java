/*
 * Lists the logged-in customer's gifts, reloading on every onResume. Without an account it opens
 * login instead and closes itself if login does not succeed. The right action button opens the
 * exchange screen, and the list refreshes when the user returns to it.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.red.RedEnvelopeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.red.RedPackageModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的红包，右上角兑换红包
 */
public class RedEnvelopeActivity extends BaseActivity {
	/**
	 * Shared with the adapter; processData refills it in place before notifying.
	 */
	private List<RedPackageModel.Gift> list = new ArrayList<RedPackageModel.Gift>();
	private RedEnvelopeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_envelope);
		initActionBar(R.drawable.xt_ico44, true, R.drawable.sub_icon, true, 0, false, R.string.red_packet);
		actionRight.setOnClickListener(this);
		adapter = new RedEnvelopeAdapter(this, list);
		((ListView) findViewById(R.id.lvRedEnvelope)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the exchange screen or from login shows the
		// current gifts.
		getResponse();
	}

	private void getResponse() {
		// Not logged in: no request is sent. After a successful login the activity resumes again
		// and this runs with an account.
		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/customers/gifts", params, this, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login failed or was cancelled. Finishing here stops onResume from opening login again
		// straight away.
		if (requestCode == LoginActivity.LOGIN_REQUESTCODE && resultCode != RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.actionRight) {
			startActivity(new Intent(this, ExchangeRedEnvelopeActivity.class));
		}
	}

	@Override
	public <T> void processData(T data, boolean isSuccess, int type) {
		JSONObject response = Utils.toJson(data);
		// A null response leaves the current list as it is. A parsed response replaces the list
		// entirely, even when addObj is null.
		if (response != null) {
			RedPackageModel model = new Gson().fromJson(response.toString(), RedPackageModel.class);
			list.clear();
			if (model.getAddObj() != null) {
				list.addAll(model.getAddObj());
			}
			adapter.notifyDataSetChanged();
		}
	}
}
