/*
 * Gson fills this from the customer gifts response. Each gift keeps every value, amounts and date
 * ranges included, as a string.
 */
package com.lz.beauty.compare.shop.support.model.red;

import java.util.List;

/**
 * 我的红包
 */
public class RedPackageModel {
	private List<Gift> addObj;

	public class Gift {
		public String title;
		public String amount;
		/** 使用条件 */
		public String min_limin_amount;
		public String valid_date_range;
		/** 为空表示未过期 */
		public String status;
	}

	public List<Gift> getAddObj() {
		return addObj;
	}
}
