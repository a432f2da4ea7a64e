/*
 * Holds a list of shops, each with id, address, phone, logo and name as strings, exposed through a
 * plain getter and setter.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 店铺列表数据
 */
public class ShopListModel {
    private List<ShopDetail> addObj;

    public class ShopDetail {
        public String shop_id;
        public String address;
        public String phone;
        public String logo;
        public String name;
    }

    public List<ShopDetail> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<ShopDetail> addObj) {
        this.addObj = addObj;
    }
}
