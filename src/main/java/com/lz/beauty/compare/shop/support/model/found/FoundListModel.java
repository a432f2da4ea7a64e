/*
 * Models a page of posts for a list view. Each item carries its title, flags for official and best
 * posts, author, and image entries. getUrls flattens an item's images into their URLs.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.util.ArrayList;
import java.util.List;

public class FoundListModel  {

	private List<FoundItem> addObj;

	public List<FoundItem> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<FoundItem> addObj) {
		this.addObj = addObj;
	}

	public class FoundItem {
		public String title ;
	    public boolean is_official ;
	    public String post_time ;
	    public int article_id ;
	    public boolean is_best ;

	    public Customer customer ;

	    /**
	     * images must be non-null before getUrls is called.
	     */
	    public List<FoundImage> images ;

		public class FoundImage {
			public int image_id ;
	    	public String image_url ;
	    	public String image_size_type ;
		}

		public class Customer {
			public int customer_id ;
	    	public String nickname ;
	    	public String avatar ;
		}

		/**
		 * Builds a fresh list on each call, in the same order as images. For images [x, y] it
		 * returns [x.image_url, y.image_url], and an empty list gives an empty result.
		 */
		public ArrayList<String> getUrls(){

			ArrayList<String> list = new ArrayList<>();

			for (FoundImage fImage : images){
				list.add(fImage.image_url);
			}

			return list;
		}
	}




}
