/*
 * Describes one group-buy campaign team: product and sku ids, campaign name, prices, joined and
 * required people counts, share code, buy limit, remaining seconds, image, status, tips, and the
 * customers already joined. Every scalar is kept as a String, including counts, prices, seconds
 * and the joined flag, so callers parse before comparing or doing arithmetic. Each field has a
 * plain getter and setter that store and return the value as given, with no checks or conversion.
 * The joined customers are a separate inner type listed at the end.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 拼团详情
 */
public class MyGroupDetailModel {
    private String product_id;
    private String product_sku_id;
    private String campaign_name;
    /**
     * The field is spelled compaign_price, while its accessors are getCampaign_price and
     * setCampaign_price; code that reaches the field by name, rather than through the accessors,
     * must use this spelling.
     */
    private String compaign_price;
    private String original_price;
    /**
     * Both people counts are strings; comparing them as text orders "10" before "9", so parse them
     * to numbers before working out how many places are left.
     */
    private String joined_people_count;
    private String campaign_people_count;
    private String share_code;
    /**
     * Joined is a string rather than a boolean, so test it by text comparison.
     */
    private String joined;
    private String group_campaign_team_id;
    private String buy_limit;
    /**
     * Seconds_left is a string count; a countdown must parse it to a number before decrementing.
     */
    private String seconds_left;
    private String image_url;
    private String status;
    private String tips;
    /**
     * This field stays null until the setter is called, and the getter returns the stored list
     * itself, so changes made through it show in this model.
     */
    private List<JoinedCustomer> joined_customers;

    public String getGroup_campaign_team_id() {
        return group_campaign_team_id;
    }

    public void setGroup_campaign_team_id(String group_campaign_team_id) {
        this.group_campaign_team_id = group_campaign_team_id;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    /**
     * This getter returns compaign_price; the property name and the field name differ by one
     * letter.
     */
    public String getCampaign_price() {
        return compaign_price;
    }

    public void setCampaign_price(String campaign_price) {
        this.compaign_price = campaign_price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getJoined_people_count() {
        return joined_people_count;
    }

    public void setJoined_people_count(String joined_people_count) {
        this.joined_people_count = joined_people_count;
    }

    public String getCampaign_people_count() {
        return campaign_people_count;
    }

    public void setCampaign_people_count(String campaign_people_count) {
        this.campaign_people_count = campaign_people_count;
    }

    public String getShare_code() {
        return share_code;
    }

    public void setShare_code(String share_code) {
        this.share_code = share_code;
    }

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    public String getBuy_limit() {
        return buy_limit;
    }

    public void setBuy_limit(String buy_limit) {
        this.buy_limit = buy_limit;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_sku_id() {
        return product_sku_id;
    }

    public void setProduct_sku_id(String product_sku_id) {
        this.product_sku_id = product_sku_id;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSeconds_left() {
        return seconds_left;
    }

    public void setSeconds_left(String seconds_left) {
        this.seconds_left = seconds_left;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<JoinedCustomer> getJoined_customers() {
        return joined_customers;
    }

    public void setJoined_customers(List<JoinedCustomer> joined_customers) {
        this.joined_customers = joined_customers;
    }

    /**
     * This is a non-static inner class, so each JoinedCustomer needs an enclosing
     * MyGroupDetailModel; it holds only id, nickname and avatar as strings.
     */
    public class JoinedCustomer {
        public String customer_id;
        public String nickname;
        public String avatar;
    }
}
