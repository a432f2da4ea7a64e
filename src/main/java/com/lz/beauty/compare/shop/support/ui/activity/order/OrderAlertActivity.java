/*
 * Shows an order alert with two buttons, and both return RESULT_OK to the caller and close the
 * screen. The arrive button first opens NewOrderDetailActivity and forwards the order_id extra
 * this screen was launched with. Clicks pass through BaseActivity's onClick before the switch
 * handles them.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

public class OrderAlertActivity extends BaseActivity {

	private Button btnNotArrive, btnArrive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_alert);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.order_alert);
		init();
	}

	private void init() {
		btnNotArrive = (Button) findViewById(R.id.btnNotArrive);
		btnArrive = (Button) findViewById(R.id.btnArrive);

		// The activity itself is the listener, so init must run after setContentView; otherwise
		// findViewById finds no buttons.
		btnNotArrive.setOnClickListener(this);
		btnArrive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnNotArrive:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btnArrive:
			Intent intent = new Intent(this, NewOrderDetailActivity.class);
			// The order_id is forwarded unchanged, so a launch without it gives the detail screen
			// null.
			intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
