/*
 * Holds a product's picture-and-text detail as an ordered list of blocks. Each block is either an
 * image with a string width and height or a piece of text content.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 商品图文详情
 */
public class OrderPicTextDetailModel {
	private List<Description> descriptions;

	public class Description {
		/** 0图片，其它为文字 */
		public String description_type;
		public String image_url;
		public String image_width;
		public String image_height;
		public String content;
	}

	public List<Description> getDescriptions() {
		return descriptions;
	}
}
