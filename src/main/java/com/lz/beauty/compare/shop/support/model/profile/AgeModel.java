/*
 * Holds the age-range options, each an int id and its display text.
 */
package com.lz.beauty.compare.shop.support.model.profile;

import java.util.List;

/**
 * 年龄段选项
 */
public class AgeModel {
	private List<Age> addObj;

	public class Age {
		public int age_range_id;
		public String text;
	}

	public List<Age> getAddObj() {
		return addObj;
	}

	/**
	 * 各年龄段的文字，供滚轮显示
	 */
	public String[] getAgeArr() {
		// A missing list gives null and an empty list gives an empty array; otherwise the texts
		// keep the list's order.
		if (addObj == null) {
			return null;
		}
		String[] arr = new String[addObj.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = addObj.get(i).text;
		}
		return arr;
	}
}
