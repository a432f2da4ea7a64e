package com.lz.beauty.compare.shop.support.ui.activity.order;

/**
 * 外卖订单详情：与点餐订单详情是同一个界面(按order_id读取订单)
 */
public class TakeOutOrderDetailActivity extends FoodOrderDetailActivity {
}
