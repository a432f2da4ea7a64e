/*
 * Holds the user's food orders; each entry keeps type, id, status, date, shop name and total as
 * strings, so any arithmetic on totals or dates needs parsing first.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 我的订单(美食)
 */
public class FoodOrderModel {
    private List<FoodOrder> addObj;

    public class FoodOrder {
        public String order_type;
        public String order_id;
        public String status;
        public String order_date;
        public String shop_name;
        public String total;
        public String is_self_take;
        /**
         * This is the only real boolean in an entry; is_self_take, though yes/no by name, is a
         * string and must be compared as text.
         */
        public boolean removable;


    }

    public List<FoodOrder> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<FoodOrder> addObj) {
        this.addObj = addObj;
    }
}
