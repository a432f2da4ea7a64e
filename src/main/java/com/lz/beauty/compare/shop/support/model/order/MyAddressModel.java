/*
 * Holds the user's saved delivery addresses, each with contact, phone, address text, string
 * coordinates, shop and community ids, and flags for default address and shop coverage; both outer
 * and inner classes are Serializable.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 我的地址
 */
public class MyAddressModel implements Serializable {
    private List<MyAddress> addObj;

    /**
     * A non-static inner class keeps a reference to its MyAddressModel, so serializing one
     * MyAddress also writes the enclosing model and its whole list.
     */
    public class MyAddress implements Serializable {
        public String address_id;
        public String contact_name;
        public String phone;
        public String address_name;
        public String address;
        /**
         * Latitude and longitude are strings and must be parsed before any distance or map math.
         */
        public String latitude;
        public String longitude;
        public String shop_id;
        public boolean in_shop_scope;
        public boolean is_default;
        public String community_id;
        public String community_name;
    }

    public List<MyAddress> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<MyAddress> addObj) {
        this.addObj = addObj;
    }
}
