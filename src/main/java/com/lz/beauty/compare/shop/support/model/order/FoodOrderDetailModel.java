/*
 * Holds the detail of one dine-in food order: the order header, the table, the amounts and the
 * line items. Amounts and counts are strings, so callers must parse them before doing arithmetic.
 * Only credit_total has a setter, which lets it be replaced after the object is filled.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 点餐订单详情
 */
public class FoodOrderDetailModel {
	private String order_id;
	private String order_date;
	private String status;
	private String shop_name;
	private String dining_table_id;
	private String dining_table_name;
	private String line_items_count;
	private String subtotal;
	private String total;
	private boolean total_updated;
	private String total_updated_diff;
	private String credit_total;
	private String price_reduction_amount;
	private List<LineItem> line_items;

	/**
	 * One ordered product with its SKU name, image, quantity and subtotal as strings. Its boolean
	 * flags are read straight from the public fields: free, cancelled, delivered, and whether the
	 * item counts toward the start amount or can use credit.
	 */
	public class LineItem {
		public String product_name;
		public String product_sku_name;
		public String image_url;
		public String quantity;
		public String subtotal;
		/** 是否计入起送金额 */
		public boolean attend_shipping_start_amount;
		/** 是否可用红包 */
		public boolean attend_credit;
		public boolean is_free_item;
		public boolean is_cancelled;
		public boolean is_delivered;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_date() {
		return order_date;
	}

	public String getStatus() {
		return status;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getDining_table_id() {
		return dining_table_id;
	}

	public String getDining_table_name() {
		return dining_table_name;
	}

	public String getLine_items_count() {
		return line_items_count;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public String getTotal() {
		return total;
	}

	public boolean isTotal_updated() {
		return total_updated;
	}

	public String getTotal_updated_diff() {
		return total_updated_diff;
	}

	public String getCredit_total() {
		return credit_total;
	}

	/**
	 * This is the only setter in the class, so credit_total is the one value a caller can change
	 * after loading.
	 */
	public void setCredit_total(String credit_total) {
		this.credit_total = credit_total;
	}

	public String getPrice_reduction_amount() {
		return price_reduction_amount;
	}

	public List<LineItem> getLine_items() {
		return line_items;
	}
}
