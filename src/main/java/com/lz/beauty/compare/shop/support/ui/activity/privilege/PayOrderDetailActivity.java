/*
 * Shows the details of one paid order and lets the user phone its shop. The order arrives as a
 * serialized SubmitPayOrderModel.Order in the launching Intent under "order". onCreate sets the
 * layout and action bar, then stores the order and calls init. init wires the right action-bar
 * button to the dialer and copies the order's fields into the text views.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.privilege.SubmitPayOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 买单详情页面
 */
public class PayOrderDetailActivity extends BaseActivity {
	
	private TextView tvShopName;
	private TextView tvOrderId;
	private TextView tvOrderDate;
	private TextView tvOldAmount;
	private TextView tvNewAmount;
	private TextView tvPayMethod;
	private SubmitPayOrderModel.Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order_detail);
		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22b, true, 0, false,
				R.string.pay_order_detail);
		
		// If the extra is absent, order is null, and the catch blocks below absorb the resulting
		// exceptions.
		order = (SubmitPayOrderModel.Order)getIntent().getSerializableExtra("order");
		
		init();
	}
	
	private void init(){
		
		// 右上角按钮拨打商家电话
		actionRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// ACTION_DIAL only opens the dialer with the number filled in, so no call is
					// placed without the user.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + order.shop_phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvOrderId = (TextView) findViewById(R.id.tvOrderId);
		tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
		tvOldAmount = (TextView) findViewById(R.id.tvOldAmount);
		tvNewAmount = (TextView) findViewById(R.id.tvNewAmount);
		tvPayMethod = (TextView) findViewById(R.id.tvPayMethod);
		
		// All fields share one try, so if one setText throws, the remaining views keep their
		// layout defaults.
		try {
			tvShopName.setText(order.shop_name);
			tvOrderId.setText(order.order_id);
			tvOrderDate.setText(order.order_date);
			tvOldAmount.setText(order.original_total);
			tvNewAmount.setText(order.total);
			tvPayMethod.setText(order.payment_method);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
