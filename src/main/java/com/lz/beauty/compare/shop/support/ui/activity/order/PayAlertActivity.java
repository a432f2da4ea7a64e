/*
 * Shows a payment alert whose behaviour depends on the type, from and isBuy extras read from the
 * launching intent before any click. Confirm returns RESULT_OK and closes. Pay opens
 * PayBillActivity carrying isBuy. The detail link passes order_id to Jump2Page with a page code
 * chosen by type.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;

public class PayAlertActivity extends BaseActivity {

	private TextView tvJump2Detail;
	private Button btnConfirm, btnPay;

	private boolean isBuy;

	private int type = 0;
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_alert);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.order_alert);
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		init();
	}

	private void init() {
		// Missing extras default to 0, so a launch without type behaves as type 0 and shows the
		// pay button.
		type = getIntent().getIntExtra("type", 0);
		from = getIntent().getIntExtra("from", 0);
		tvJump2Detail = (TextView) findViewById(R.id.tvJump2Detail);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnPay = (Button) findViewById(R.id.btnPay);

		// Other types leave the pay button with whatever visibility the layout gives it.
		if (type == 0) {
			btnPay.setVisibility(View.VISIBLE);
		}

		tvJump2Detail.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnPay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnConfirm:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btnPay:
			// 跳支付
			startActivity(new Intent(this, PayBillActivity.class).putExtra("isBuy", isBuy));
			// Unlike confirm, this branch sets no result before finishing.
			finish();
			break;
		case R.id.tvJump2Detail:
			// 跳转订单支付明细
			Intent intent = new Intent();
			intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
			// Types 0 and 2 route to "7-3-2"; type 1 or any other value routes to "7-5-2-1".
			if (type == 0 || type == 2) {
				Jump2Page.startActivity("7-3-2", this, intent, false, 0);
			} else {
				Jump2Page.startActivity("7-5-2-1", this, intent, false, 0);
			}
			finish();
			break;
		}
	}

}
