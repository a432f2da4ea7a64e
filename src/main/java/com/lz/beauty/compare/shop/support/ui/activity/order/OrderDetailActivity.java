package com.lz.beauty.compare.shop.support.ui.activity.order;

/**
 * 商品详情：与限时抢购的商品详情是同一个界面(读取相同的extra，使用R.layout.order_detail)
 */
public class OrderDetailActivity extends SaleDetailActivity {
}
