/*
 * Carries a list of candidate shops together with one default shop, each described by id, name,
 * scope flag and distance.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

public class ShopLocationModel implements Serializable {

	/**
	 * 所有的店铺
	 */
	private List<ShopInfo> addObj;
	/**
	 * 默认店铺
	 */
	private ShopInfo defShop;

	/**
	 * defShop is stored on its own field and is not looked up from addObj, so it need not be one
	 * of the list's objects.
	 */
	public ShopInfo getDefShop() {
		return defShop;
	}

	public void setDefShop(ShopInfo defShop) {
		this.defShop = defShop;
	}

	public List<ShopInfo> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<ShopInfo> addObj) {
		this.addObj = addObj;
	}

	/**
	 * in_scope and distance are strings, so callers must interpret or parse them.
	 */
	public class ShopInfo implements Serializable {

		/**
		 * 店铺ID
		 */
		public String shop_id;
		/**
		 * 展示名称
		 */
		public String name;
		/**
		 * 是否在范围之内
		 */
		public String in_scope;
		/**
		 * 距离
		 */
		public String distance;
	}

}
