/*
 * Holds one unpaid meal order of the current shop: meal, shop and table ids and names. It
 * implements Serializable, so an instance can be passed as an Intent or Bundle extra.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;

/**
 * 当前店铺未支付的点餐订单
 */
public class UnpaidMealModel implements Serializable {
	private String meal_id;
	private String shop_id;
	private String shop_name;
	private String table_id;
	private String table_name;

	public String getMeal_id() {
		return meal_id;
	}

	public void setMeal_id(String meal_id) {
		this.meal_id = meal_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getTable_id() {
		return table_id;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
}
