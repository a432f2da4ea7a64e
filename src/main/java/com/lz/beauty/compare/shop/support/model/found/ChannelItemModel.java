/*
 * Carries the data for the channel list: a list of channel ads and a list of channels. The two
 * lists are independent and each is set and read through its own accessors.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.io.Serializable;
import java.util.List;

/**
 * 频道列表数据Model
 */
public class ChannelItemModel implements Serializable {
	
	private List<ChannelAds> channel_ads;
	private List<Channel> channels;
	
	
	public List<ChannelAds> getChannel_ads() {
		return channel_ads;
	}
	public void setChannel_ads(List<ChannelAds> channel_ads) {
		this.channel_ads = channel_ads;
	}
	public List<Channel> getChannels() {
		return channels;
	}
	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}



	/**
	 * selected is an int, not a boolean. alreadyHas is extra client state: nothing in this class
	 * sets it, so it stays false until a caller marks the channel as already present.
	 */
	public class Channel implements Serializable {
		public int channel_id ;
	    public String image_url ;
	    public String name ;
	    public String comment;
	    public int selected ;
	    
	    
	    
	    /**
	     * 是否存在于当前 fragment中
	     */
	    public boolean alreadyHas;
	    
		
	}
	
	/**
	 * An ad entry: an image plus string ids, entity_id and app_page_id, that point at what the ad
	 * opens.
	 */
	public class ChannelAds implements Serializable {
		public String image;
	    public String entity_id;
	    public String app_page_id;
	}


}
