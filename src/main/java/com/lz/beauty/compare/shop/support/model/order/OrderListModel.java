/*
 * Holds a sortable list of shop products, each with ids, name, image, string rating and prices,
 * plus discount, full-cut, credit, group and flash-sale flags. Each Order also carries selection
 * state for choosing a quantity and a check mark, and the outer and inner classes are
 * Serializable.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺排序列表
 */
public class OrderListModel implements Serializable {
    private List<Order> addObj;

    public class Order implements Serializable {
        public String product_id;
        public String product_sku_id;
        public String name;
        public String image_url;
        public String rating;
        public String recommended;
        public String original_price;//原价
        public String price;//折后价
        public String app_price;
        public String discount_num;
        public boolean is_discount;
        public boolean attend_full_cut;
        public boolean attend_discount;
        public boolean is_full_cut;
        public boolean attend_credit;
        public boolean attend_shipping_start_amount;
        public String order_count;
        public String sold_out;
        public String product_sku_name;
        public boolean available;
        public boolean price_changed;
        public boolean is_group_campaign;
        public boolean is_flash_sale;
        public String default_product_sku_id;

        /**
         * Field initializers give each new Order a chosen quantity of 1, a checked state and
         * has_image true, so a fresh entry starts selected with one unit.
         */
        public int chooseNum = 1;
        public boolean isCheck = true;
        /**
         * Specs reuses SpecificationModel.Specs; that type is Serializable too, so serializing an
         * Order also writes its specs.
         */
        public List<SpecificationModel.Specs> specs;
        public boolean has_image = true;
    }

    public List<Order> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<Order> addObj) {
        this.addObj = addObj;
    }
}
