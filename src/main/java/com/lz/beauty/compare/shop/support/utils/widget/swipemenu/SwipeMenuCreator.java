/*
 * Callback that fills a new SwipeMenu each time a row's view is produced.
 */
package com.lz.beauty.compare.shop.support.utils.widget.swipemenu;

/**
 * 为每一行创建滑动菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
