/*
 * Holds a list of order comments, each with a boxed Float rating, a time string, text, the
 * commenting customer and attached images; getUrls flattens the images into their URLs.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情评论
 */
public class OrderDetailCommentsModel {
    private List<OrderComment> addObj;

    public class OrderComment {
        public Float rating;
        public String rating_time;
        public String content;
        public Customer customer;
        public List<Image> images;

        /**
         * Builds a new list on each call by walking images in order and copying each image_url, so
         * two images give two URLs in the same order. An empty images list gives an empty result,
         * a null image_url is added as null, and a null images field throws NullPointerException
         * from the for-each loop.
         */
        public ArrayList<String> getUrls() {
            ArrayList<String> imageUrls = new ArrayList<>();
            for (Image image :
                    images) {
                imageUrls.add(image.image_url);
            }
            return imageUrls;
        }

        /**
         * Image_size_type is kept here but getUrls ignores it.
         */
        public class Image {
            public String image_url;
            public String image_size_type;
        }

        public class Customer {
            public String name;
            public String avatar;
            public String gender;
            public String age_range;
        }
    }

    public List<OrderComment> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<OrderComment> addObj) {
        this.addObj = addObj;
    }
}
