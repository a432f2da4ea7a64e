/*
 * Holds a product detail page: one Product plus three rating breakdowns, by age range, by score
 * and by level. The breakdowns by age and by score carry a boxed Float percentage per group name,
 * while the level breakdown carries a count as a string. Each list and the product stay null until
 * their setters run, and the getters return the stored objects themselves.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 产品详情
 */
public class OrderDetailModel {

    private Product product;
    /**
     * The by-age and by-score lists share a shape but are separate inner types, so their elements
     * cannot be mixed in one typed list.
     */
    private List<RatingByAgeRange> ratings_by_age_range;
    private List<RatingByScore> ratings_by_score;
    private List<RatingByLevel> ratings_by_level;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<RatingByAgeRange> getRatings_by_age_range() {
        return ratings_by_age_range;
    }

    public void setRatings_by_age_range(List<RatingByAgeRange> ratings_by_age_range) {
        this.ratings_by_age_range = ratings_by_age_range;
    }

    public List<RatingByScore> getRatings_by_score() {
        return ratings_by_score;
    }

    public void setRatings_by_score(List<RatingByScore> ratings_by_score) {
        this.ratings_by_score = ratings_by_score;
    }

    public List<RatingByLevel> getRatings_by_level() {
        return ratings_by_level;
    }

    public void setRatings_by_level(List<RatingByLevel> ratings_by_level) {
        this.ratings_by_level = ratings_by_level;
    }

    public class RatingByAgeRange {
        public String group_name;
        /**
         * Rating_percentage is a boxed Float, so it can be null; unboxing a null into a float
         * throws NullPointerException.
         */
        public Float rating_percentage;
    }

    public class RatingByScore {
        public String group_name;
        public Float rating_percentage;
    }

    public class RatingByLevel {
        public String group_name;
        /**
         * Unlike the percentage fields, ratings_count is a string and needs parsing before it is
         * summed.
         */
        public String ratings_count;
    }

    public class Product {
        public String product_id;
        public String name;
        public String image_url;
        public String app_price;
        public String original_price;
        public String membership_price;
        public String tips;
        public String discount_num;
        /**
         * Flags such as is_discount are real booleans, but sold_out and is_flash_sale below are
         * strings and must be compared as text.
         */
        public boolean is_discount;
        public boolean is_full_cut;
        public boolean attend_credit;
        public boolean attend_shipping_start_amount;
        public String default_product_sku_id;
        public String sold_out;
        public boolean has_descriptions;
        public String share_url;
        /**
         * Uses SpecificationModel.Specs, the same spec type that the order list entries use, so
         * spec options look the same across both screens.
         */
        public List<SpecificationModel.Specs> specs;
        public String is_flash_sale;
        public String flash_sale_time_left;
        /**
         * Group-campaign price, buy limit, people count and seconds left are all strings, matching
         * the string fields in MyGroupDetailModel.
         */
        public String group_campaign_id;
        public String group_campaign_price;
        public String group_campaign_buy_limit;
        public String group_campaign_people_count;
        public String group_campaign_seconds_left;
        public String merchant_phone;
        public String merchant_qq;
    }
}
