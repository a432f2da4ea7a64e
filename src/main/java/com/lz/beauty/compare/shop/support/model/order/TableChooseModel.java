/*
 * Holds table selection for a shop: the shop's name, address and phone, and its tables, each with
 * an id and a name. Both classes are Serializable, and each inner instance keeps a reference to
 * its enclosing model.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺桌位选择
 */
public class TableChooseModel implements Serializable {
    private Shop shop;
    private List<Table> tables;

    public class Shop implements Serializable {
        public String name;
        public String address;
        public String phone;
    }

    /**
     * Table_id is a string, and a Table can only be created through an enclosing TableChooseModel
     * instance.
     */
    public class Table implements Serializable {
        public String table_id;
        public String name;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }
}
