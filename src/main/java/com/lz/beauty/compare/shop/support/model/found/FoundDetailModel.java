/*
 * Carries the detail of one post: title, content, post time, the author's nickname and avatar, and
 * a list of images, each with a URL and a float width and height. It has getters only, so nothing
 * in this class sets these values.
 */
package com.lz.beauty.compare.shop.support.model.found;

import java.util.List;

/**
 * 帖子详情
 */
public class FoundDetailModel {
	private String title;
	private String content;
	private String post_time;
	private DetailCustomer customer;
	private List<DetailImage> images;

	public class DetailCustomer {
		public String nickname;
		public String avatar;
	}

	public class DetailImage {
		public String image_url;
		public float image_width;
		public float image_height;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPost_time() {
		return post_time;
	}

	public DetailCustomer getCustomer() {
		return customer;
	}

	public List<DetailImage> getImages() {
		return images;
	}
}
