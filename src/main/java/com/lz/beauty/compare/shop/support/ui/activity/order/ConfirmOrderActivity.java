package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;

/**
 * 确认订单并支付：即买单界面，调用方以order_id传入订单，买单界面以meal_id读取
 */
public class ConfirmOrderActivity extends PayBillActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("meal_id", getIntent().getStringExtra("order_id"));
        super.onCreate(savedInstanceState);
    }
}
