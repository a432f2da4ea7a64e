/*
 * Lists the user's queue tickets. The queue number, table type, waiting count, waiting time and
 * cancelled flag are all strings.
 */
package com.lz.beauty.compare.shop.support.model.queue;

import java.util.List;

/**
 * 我的排队
 */
public class MyQueueModel {
	private List<MyQueue> addObj;

	public class MyQueue {
		public String queue_position_id;
		public String shop_name;
		public String queue_number;
		public String table_type;
		public String waiting_number;
		public String waiting_time;
		public String cancelled;
	}

	public List<MyQueue> getAddObj() {
		return addObj;
	}
}
