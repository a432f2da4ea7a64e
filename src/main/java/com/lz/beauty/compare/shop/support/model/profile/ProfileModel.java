/*
 * Holds the profile menu entries, each with a name, an image file name and a page id.
 */
package com.lz.beauty.compare.shop.support.model.profile;

import java.util.List;

/**
 * 个人中心菜单
 */
public class ProfileModel {
	private List<ProfileItem> addObj;

	public class ProfileItem {
		public String name;
		public String image_name;
		public String app_page_id;

		/**
		 * 图标的drawable名称，如 profile-1.png 对应 _profile_1
		 */
		public String getImageName() {
			// Every hyphen becomes an underscore, and every ".png" in the name is removed.
			return "_" + image_name.replace("-", "_").replace(".png", "");
		}
	}

	public List<ProfileItem> getAddObj() {
		return addObj;
	}
}
