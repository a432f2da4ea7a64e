/*
 * Carries the list of shop locations. Every field, including the distance in metres and the
 * coordinates, is kept as a string.
 */
package com.lz.beauty.compare.shop.support.model.profile;

import java.util.List;

/**
 * 门店地址列表
 */
public class ShopLocationModel {
	private List<ShopLocation> addObj;

	public class ShopLocation {
		public String name;
		public String phone;
		public String address;
		public String image_url;
		/** 距离(米) */
		public String distance;
		public String latitude;
		public String longitude;
	}

	public List<ShopLocation> getAddObj() {
		return addObj;
	}
}
