/*
 * Wraps the one order returned after a pay order is submitted: shop name and phone, the original
 * and final totals as strings, and the payment method.
 */
package com.lz.beauty.compare.shop.support.model.privilege;

import java.io.Serializable;

/**
 * 优惠买单：已提交的订单
 */
public class SubmitPayOrderModel {
	private Order order;

	public class Order implements Serializable {
		public String order_id;
		public String order_date;
		public String shop_name;
		public String shop_phone;
		public String original_total;
		public String total;
		public String payment_method;
	}

	public Order getOrder() {
		return order;
	}
}
