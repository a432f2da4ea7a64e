/*
 * Data from a scanned code, holding the app page to open, the shop and the queue for each table
 * type that QueueAdapter displays. It can only be read through getters, and Shop and Queue are
 * inner classes with public fields.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

/**
 * 扫码结果：跳转的页面及店铺排队信息
 */
public class ScanModel implements Serializable {
	private String app_page_id;
	private Shop shop;
	/**
	 * This can be null if the data has no queues. QueueAdapter treats null as an empty list.
	 */
	private List<Queue> queues;

	public class Shop implements Serializable {
		public String shop_id;
		public String name;
		public String address;
		public String phone;
	}

	public class Queue implements Serializable {
		public String table_type;
		public String waiting_number;
		public String waiting_time;
	}

	public String getApp_page_id() {
		return app_page_id;
	}

	public Shop getShop() {
		return shop;
	}

	public List<Queue> getQueues() {
		return queues;
	}
}
