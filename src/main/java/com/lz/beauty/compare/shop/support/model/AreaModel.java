/*
 * Holds a shop's list of residential communities and tracks which one is the default, so a caller
 * can read the current default or switch it. getDefaultArea scans addObj for the flagged entry,
 * and setDefault rewrites the flag on every entry. addObj must be set through setAddObj before
 * either method runs.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商户小区模型，用于切换默认选中的小区
 */
public class AreaModel implements Serializable {

	/**
	 * 商户小区列表
	 */
	private List<AreaInfo> addObj;
	/**
	 * 获取默认的小区，为Null，则表示没有获取到默认
	 */
	public AreaInfo getDefaultArea() {
		// Returns the first entry whose isDefault is true. If none is flagged it returns null, and
		// an empty list also gives null.
		for (AreaInfo a : addObj) {
			if (a.isDefault)
				return a;
		}
		return null;
	}
	/**
	 * 根据传入的area去改变原有的List中的默认小区
	 */
	public void setDefault(AreaInfo area) {
		for (AreaInfo areaInfo : addObj) {
			// Matching is by community_id, so the argument can be a separate object. area and its
			// community_id must not be null. For ids [a, b, c] and area b, only b ends up true;
			// any entry that shares b's id would also be set true.
			if (area.community_id.equals(areaInfo.community_id)) {
				areaInfo.isDefault = true;
			} else {
				areaInfo.isDefault = false;
			}
		}
	}

	public List<AreaInfo> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<AreaInfo> addObj) {
		this.addObj = addObj;
	}

	/**
	 * Inner (non-static) class, so each instance needs an enclosing AreaModel.
	 */
	public class AreaInfo implements Serializable {
		/**
		 * 距离
		 */
		public String distance;
		/**
		 * 商户小区ID
		 */
		public String community_id;
		/**
		 * 商户小区名称
		 */
		public String name;
		/**
		 * 商户店铺ID
		 */
		public String shop_id;
		/**
		 * 是否 为默认小区
		 */
		public boolean isDefault;
	}
}
