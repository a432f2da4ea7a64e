/*
 * Models the detail list of an article's comments. Each comment carries its author, an optional
 * image, a reply count and a nested list of replies. Every nested type is a non-static inner class
 * tied to its enclosing instance.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.util.List;

public class FoundDetailListModel{

	private List<ArticleDetail> addObj;

	public List<ArticleDetail> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<ArticleDetail> addObj) {
		this.addObj = addObj;
	}

	/**
	 * One comment on the article. image_size_type travels with image_url and describes that
	 * image's shape.
	 */
	public class ArticleDetail {
		public String post_time ;
	    public int comment_id ;
	    public String content ;
	    public int replies_count ;
	    public String image_size_type ;
	    public String image_url ;

		public ArticleCustomer customer ;
	    /**
	     * replies_count is a separate field from replies. The list may hold fewer entries than the
	     * count, so a UI should not derive the count from the list size.
	     */
	    public List<ArticleReplie> replies ;


	    public class ArticleCustomer {
	    	public String nickname;
	    	public String avatar;
	    	public int customer_id;
	    }


		/**
		 * A single reply. It records who wrote it and whom it answers.
		 */
		public class ArticleReplie {

			public int reply_id ;
			public Customer customer;
			public ReplyToCustomer reply_to_customer ;
			public String content ;


			/**
			 * ReplyToCustomer and Customer have identical fields but are distinct types, so one
			 * cannot be assigned to the other.
			 */
			public class ReplyToCustomer {
		    	public int customer_id ;
			    public String nickname ;
		    }

		    public class Customer {
		    	public int customer_id ;
			    public String nickname ;
		    }
		}
	}
}
