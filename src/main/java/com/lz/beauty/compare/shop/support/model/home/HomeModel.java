/*
 * Describes the home page: the main business string, a list of named regions that each hold
 * display components, and a list of recommended products. Every field is read through getters, and
 * nothing here sets them.
 */
package com.lz.beauty.compare.shop.support.model.home;

import java.util.List;

/**
 * 首页：各区域的组件及推荐商品
 */
public class HomeModel {
	/** 主营业务：0点餐，其它为外卖 */
	private String main_business;
	private List<Region> regions;
	private List<RecommendProduct> recommend_products;

	public class Region {
		public String name;
		public List<Component> components;

		/**
		 * Each component pairs its display text and images with the string ids app_page_id,
		 * entity_id and filter_category_id.
		 */
		public class Component {
			public String title;
			public String subtitle;
			public String image;
			public String icon;
			public int image_size_type;
			public String app_page_id;
			public String entity_id;
			public String filter_category_id;
		}
	}

	public class RecommendProduct {
		public String product_id;
		public String name;
		public String image_url;
		public String app_price;
		/** 0普通商品，1限时抢购，其它为拼团 */
		public String product_type;
	}

	public String getMain_business() {
		return main_business;
	}

	public List<Region> getRegions() {
		return regions;
	}

	public List<RecommendProduct> getRecommend_products() {
		return recommend_products;
	}
}
