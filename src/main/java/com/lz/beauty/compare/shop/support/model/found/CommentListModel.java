/*
 * Holds a list of comment replies, each naming its author and the customer it answers.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.util.List;

public class CommentListModel {

	private List<CommentDetail> addObj;

	public List<CommentDetail> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<CommentDetail> addObj) {
		this.addObj = addObj;
	}

	public class CommentDetail {
		public int reply_id ;
	    public String content ;
	    /**
	     * customer and reply_to_customer share the CommentCustomer type. Either may be null if
	     * that side is absent.
	     */
	    public CommentCustomer customer;
	    public CommentCustomer reply_to_customer ;

	    /**
	     * Nested inner class, so instances need an enclosing CommentDetail.
	     */
	    public class CommentCustomer {
	    	public int customer_id ;
		    public String nickname ;
	    }
	}


}
