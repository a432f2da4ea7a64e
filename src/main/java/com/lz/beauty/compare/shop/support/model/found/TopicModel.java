/*
 * Holds a list of the user's topics with visit counts, ids, channel and author.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.util.List;

public class TopicModel {

	private List<MyTopic> addObj;

	public List<MyTopic> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<MyTopic> addObj) {
		this.addObj = addObj;
	}

	/**
	 * One topic. channel_id links it to a ChannelItemModel.Channel by the same int id.
	 */
	public class MyTopic {
		public int visits_count ;
	    public int article_id ;
	    public String title ;
	    public String post_time ;
	    public int channel_id ;
	    public TopicCustomer customer;

	    public class TopicCustomer{
	    	public int customer_id ;
	    	public String nickname ;
	    }

	}
}
