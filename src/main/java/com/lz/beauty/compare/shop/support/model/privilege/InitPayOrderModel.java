/*
 * Holds the current shop's single discount for pay orders. All rule amounts, including
 * start_amount, amount and top_amount, are strings for callers to parse.
 */
package com.lz.beauty.compare.shop.support.model.privilege;

/**
 * 优惠买单：当前店铺的优惠
 */
public class InitPayOrderModel {
	private Discount discount;

	public class Discount {
		public String discount_id;
		public String name;
		/** 限制条件 */
		public String limitations;
		/** 每满start_amount减amount，最多减top_amount */
		public String start_amount;
		public String amount;
		public String top_amount;
	}

	public Discount getDiscount() {
		return discount;
	}
}
