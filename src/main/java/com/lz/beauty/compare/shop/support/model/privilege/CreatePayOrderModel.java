/*
 * Holds a created pay order: its id, total, Alipay out-trade number and the list of payment
 * methods. The element type of that list is reused from PayBillModel.PaymentMethod.
 */
package com.lz.beauty.compare.shop.support.model.privilege;

import com.lz.beauty.compare.shop.support.model.order.PayBillModel;

import java.util.List;

/**
 * 优惠买单：待支付的订单及可用的支付方式
 */
public class CreatePayOrderModel {
	private String order_id;
	private String total;
	private String alipay_out_trade_no;
	private List<PayBillModel.PaymentMethod> payment_methods;

	public String getOrder_id() {
		return order_id;
	}

	public String getTotal() {
		return total;
	}

	public String getAlipay_out_trade_no() {
		return alipay_out_trade_no;
	}

	public List<PayBillModel.PaymentMethod> getPayment_methods() {
		return payment_methods;
	}
}
