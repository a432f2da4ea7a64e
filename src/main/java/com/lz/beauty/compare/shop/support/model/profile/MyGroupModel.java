/*
 * Lists the user's group-buy teams, each with an id, name, image, a price as a string, and whether
 * the user created it.
 */
package com.lz.beauty.compare.shop.support.model.profile;

import java.util.List;

/**
 * 我的拼团列表
 */
public class MyGroupModel {
	private List<GroupItem> addObj;

	public class GroupItem {
		public String group_campaign_team_id;
		public String name;
		public String image_url;
		public String price;
		public boolean is_created_by_me;
	}

	public List<GroupItem> getAddObj() {
		return addObj;
	}
}
