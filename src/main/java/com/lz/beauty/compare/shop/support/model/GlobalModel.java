/*
 * Holds one shop's global settings as a serializable bean: discount level and mode, full-reduction
 * tiers, minimum order amount, open and orderable flags, notices, opening hours, phone numbers and
 * feature switches. Each field is reached only through a getter and setter pair that returns or
 * stores the value unchanged, with no validation or conversion. Amounts and several flags are kept
 * as text, so any numeric or yes/no reading happens in callers. Two inner classes, PriceReduction
 * and OpenTime, hold the list entries.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance writes every field, including both lists and the elements in them, so
 * list entries must be serializable for writing to succeed.
 */
public class GlobalModel implements Serializable {
	/**
	 * Changing this value makes previously serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Non-static inner class, so each instance is bound to an enclosing GlobalModel, can only be
	 * created through one, and serializing it also writes that enclosing model.
	 */
	public class PriceReduction implements Serializable {
		/**
		 * 达到金额
		 */
		public String start_amount;
		/**
		 * 减去金额
		 */
		public String reduce_amount;
	}
	/**
	 * 原价折扣
	 */
	private String discount_level;
	/**
	 * 折扣模式
	 */
	private String shop_discount_mode;

	/**
	 * 满减设置
	 */
	private List<PriceReduction> price_reductions;
	/**
	 * 满减折扣等级
	 */
	private String price_reduction_discount_level;

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller alter this model;
	 * null until a list is set.
	 */
	public List<PriceReduction> getPrice_reductions() {
		return price_reductions;
	}

	/**
	 * Keeps the caller's list reference as given, null included.
	 */
	public void setPrice_reductions(List<PriceReduction> price_reductions) {
		this.price_reductions = price_reductions;
	}

	public String getPrice_reduction_discount_level() {
		return price_reduction_discount_level;
	}

	public void setPrice_reduction_discount_level(String price_reduction_discount_level) {
		this.price_reduction_discount_level = price_reduction_discount_level;
	}

	/**
	 * 起送额
	 */
	private String shipping_start_amount;
	/**
	 * 是否打烊
	 */
	private String is_closed;
	/**
	 * 是否可以订餐
	 */
	private String is_orderable;
	/**
	 * 打烊提示通知
	 */
	private String close_notice;
	/**
	 * 公共通知
	 */
	private String global_notice;
	/**
	 * 超出范围通知
	 */
	private String beyond_shipping_scope_notice;
	/**
	 * 营业时间
	 */
	private List<OpenTime> open_times;
	/**
	 * 低于起送额时是否可下单
	 */
	private String orderable_when_under_shipping_start_amount;
	/**
	 * 低于起送额时的配送费
	 */
	private String shipping_fee_under_shipping_start_amount;

	/**
	 * The amount is text, so numeric comparison needs the caller to parse it; null when never set.
	 */
	public String getShipping_start_amount() {
		return shipping_start_amount;
	}

	public void setShipping_start_amount(String shipping_start_amount) {
		this.shipping_start_amount = shipping_start_amount;
	}

	public String getIs_closed() {
		return is_closed;
	}

	public void setIs_closed(String is_closed) {
		this.is_closed = is_closed;
	}

	public String getIs_orderable() {
		return is_orderable;
	}

	public void setIs_orderable(String is_orderable) {
		this.is_orderable = is_orderable;
	}

	public String getClose_notice() {
		return close_notice;
	}

	public void setClose_notice(String close_notice) {
		this.close_notice = close_notice;
	}

	public String getGlobal_notice() {
		return global_notice;
	}

	public void setGlobal_notice(String global_notice) {
		this.global_notice = global_notice;
	}

	public String getBeyond_shipping_scope_notice() {
		return beyond_shipping_scope_notice;
	}

	public void setBeyond_shipping_scope_notice(String beyond_shipping_scope_notice) {
		this.beyond_shipping_scope_notice = beyond_shipping_scope_notice;
	}

	/**
	 * Returns the stored list, not a copy; each OpenTime in it holds its start and end as unparsed
	 * text.
	 */
	public List<OpenTime> getOpen_times() {
		return open_times;
	}

	public void setOpen_times(List<OpenTime> open_times) {
		this.open_times = open_times;
	}

	public String getOrderable_when_under_shipping_start_amount() {
		return orderable_when_under_shipping_start_amount;
	}

	public void setOrderable_when_under_shipping_start_amount(String orderable_when_under_shipping_start_amount) {
		this.orderable_when_under_shipping_start_amount = orderable_when_under_shipping_start_amount;
	}

	public String getShipping_fee_under_shipping_start_amount() {
		return shipping_fee_under_shipping_start_amount;
	}

	public void setShipping_fee_under_shipping_start_amount(String shipping_fee_under_shipping_start_amount) {
		this.shipping_fee_under_shipping_start_amount = shipping_fee_under_shipping_start_amount;
	}

	/**
	 * Plain text with no label, kept apart from merchant_phone.
	 */
	private String shop_phone;
	/**
	 * 商户电话
	 */
	private String merchant_phone;
	/**
	 * 是否有自取服务
	 */
	private boolean support_self_take;
	/**
	 * 主营
	 */
	private String main_business;
	/**
	 * 是否有第三方登陆
	 */
	private boolean third_party_login_ready;
	/**
	 * 是否显示技术支持
	 */
	private boolean show_tech_support;

	/**
	 * Also a non-static inner class with public fields that are filled directly after creation
	 * through an enclosing model; it declares its own serialVersionUID, while PriceReduction does
	 * not.
	 */
	public class OpenTime implements Serializable {

		private static final long serialVersionUID = 1L;

		public String start_time;
		public String end_time;
	}

	public String getShop_phone() {
		return shop_phone;
	}

	public void setShop_phone(String shop_phone) {
		this.shop_phone = shop_phone;
	}

	public String getMerchant_phone() {
		return merchant_phone;
	}

	public void setMerchant_phone(String merchant_phone) {
		this.merchant_phone = merchant_phone;
	}

	/**
	 * The three boolean switches are primitives, so they read false until set, while the String
	 * fields start as null.
	 */
	public boolean isSupport_self_take() {
		return support_self_take;
	}

	public void setSupport_self_take(boolean support_self_take) {
		this.support_self_take = support_self_take;
	}


	public String getMain_business() {
		return main_business;
	}

	public void setMain_business(String main_business) {
		this.main_business = main_business;
	}

	public boolean isThird_party_login_ready() {
		return third_party_login_ready;
	}

	public void setThird_party_login_ready(boolean third_party_login_ready) {
		this.third_party_login_ready = third_party_login_ready;
	}

	public boolean  isShow_tech_support() {
		return show_tech_support;
	}

	public void setShow_tech_support(boolean  show_tech_support) {
		this.show_tech_support = show_tech_support;
	}

	public String getDiscount_level() {
		return discount_level;
	}

	public void setDiscount_level(String discount_level) {
		this.discount_level = discount_level;
	}

	public String getShop_discount_mode() {
		return shop_discount_mode;
	}

	/**
	 * Accepts any text, null included; no set of modes is checked here.
	 */
	public void setShop_discount_mode(String shop_discount_mode) {
		this.shop_discount_mode = shop_discount_mode;
	}
}
