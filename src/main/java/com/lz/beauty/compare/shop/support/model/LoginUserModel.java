/*
 * Serializable bean for the logged-in user, holding the profile, VIP status, login type and the
 * openid, access token and expiry from QQ or WeChat, plus any unpaid meal orders. Gson fills it
 * from JSON using the field names, except that age is read from the age_range key. Some fields,
 * such as age_range_id, has_cell_phone_number, type, access_token and expires_in, have setters but
 * no getters here.
 */
package com.lz.beauty.compare.shop.support.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户
 */
public class LoginUserModel implements Serializable {
	private String customer_id;
	private String nickname;
	private String avatar;
	private String gender;
	/** 年龄段：登录、注册的返回里为age_range */
	@SerializedName("age_range")
	private String age;
	private String age_range_id;
	private boolean has_cell_phone_number;
	private String vip;
	/** 登录类型：Login、QQ、WeChat */
	private String type;
	private String openid;
	private String access_token;
	private String expires_in;
	/** 未支付的点餐订单 */
	private List<UnpaidMeal> unpaid_meals;

	/**
	 * This is a non-static inner class, so each instance holds a hidden reference to its
	 * LoginUserModel. Java serialization of a meal therefore writes out that outer model as well.
	 */
	public class UnpaidMeal implements Serializable {
		public String meal_id;
		public String shop_id;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAge_range_id(String age_range_id) {
		this.age_range_id = age_range_id;
	}

	public void setHas_cell_phone_number(boolean has_cell_phone_number) {
		this.has_cell_phone_number = has_cell_phone_number;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	/**
	 * Returns the stored list itself, so any change the caller makes also changes this model.
	 */
	public List<UnpaidMeal> getUnpaid_meals() {
		return unpaid_meals;
	}

	public void setUnpaid_meals(List<UnpaidMeal> unpaid_meals) {
		this.unpaid_meals = unpaid_meals;
	}
}
