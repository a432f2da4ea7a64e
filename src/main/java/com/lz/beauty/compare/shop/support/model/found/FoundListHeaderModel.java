/*
 * Holds the header data for a post list: the current channel and the filter options offered above
 * the list.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.io.Serializable;
import java.util.List;

/**
 * 列表帖子头部的数据
 */
public class FoundListHeaderModel implements Serializable {

	private HeaderChannel channel;
	private List<HeaderFilter> filters;


	public HeaderChannel getChannel() {
		return channel;
	}

	public void setChannel(HeaderChannel channel) {
		this.channel = channel;
	}

	public List<HeaderFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<HeaderFilter> filters) {
		this.filters = filters;
	}

	/**
	 * Pairs the text shown to the user with the value a caller sends back when that filter is
	 * chosen.
	 */
	public class HeaderFilter implements Serializable{
		public String filter_text ;
	    public String filter_value ;
	}

	/**
	 * Identifies the channel by an int id, with its display name and image.
	 */
	public class HeaderChannel implements Serializable{
		public int channel_id;
	    public String name ;
	    public String image_url ;
	}

}
