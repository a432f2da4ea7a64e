/*
 * Holds the buttons of one row's swipe menu together with that row's view type, so a creator can
 * build different menus for different row types.
 */
package com.lz.beauty.compare.shop.support.utils.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表一行左滑后露出的菜单
 */
public class SwipeMenu {
	private final int viewType;
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	/** 该行在adapter中的类型(getItemViewType) */
	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the live list, which the list view reads when it builds the buttons.
		return menuItems;
	}
}
