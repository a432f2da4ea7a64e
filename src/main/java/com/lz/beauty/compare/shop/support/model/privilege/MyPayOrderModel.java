/*
 * Lists the user's pay orders, reusing SubmitPayOrderModel.Order for each element.
 */
package com.lz.beauty.compare.shop.support.model.privilege;

import java.util.List;

/**
 * 我的优惠买单
 */
public class MyPayOrderModel {
	private List<SubmitPayOrderModel.Order> orders;

	public List<SubmitPayOrderModel.Order> getOrders() {
		return orders;
	}
}
