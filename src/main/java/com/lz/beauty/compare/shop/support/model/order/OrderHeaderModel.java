/*
 * Holds a shop detail header: shop name, cart count, table name and a Filter with three lists of
 * options for category, other and price range. Each get*Names method copies the filter_text of one
 * list into a new list, in order. All three read through filters, so setFilters must have been
 * given a non-null Filter whose chosen list is also non-null; otherwise the loop throws
 * NullPointerException.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺详情头
 */
public class OrderHeaderModel {
    private String shop_name;
    private String meal_cart_count;
    private String table_name;

    /**
     * Filters stays null until setFilters runs; every get*Names call depends on it.
     */
    private Filter filters;

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getMeal_cart_count() {
        return meal_cart_count;
    }

    public void setMeal_cart_count(String meal_cart_count) {
        this.meal_cart_count = meal_cart_count;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public Filter getFilters() {
        return filters;
    }

    public void setFilters(Filter filters) {
        this.filters = filters;
    }

    /**
     * For category_filters holding texts "All" and "Noodles", this returns ["All", "Noodles"]; an
     * empty list gives an empty result, and a new list is built on every call.
     */
    public List<String> getCategoryNames() {
        List<String> categoryNames = new ArrayList<>();
        for (Filter.FilterInFilter category :
                filters.category_filters) {
            categoryNames.add(category.filter_text);
        }
        return categoryNames;
    }

    /**
     * Works the same way over other_filters, keeping only filter_text and dropping filter_name and
     * filter_value.
     */
    public List<String> getOtherNames() {
        List<String> otherNames = new ArrayList<>();
        for (Filter.FilterInFilter other :
                filters.other_filters) {
            otherNames.add(other.filter_text);
        }
        return otherNames;
    }

    /**
     * Works the same way over price_range_filters; the values sent back for a chosen range are in
     * filter_value, not in the returned texts.
     */
    public List<String> getPriceRangeNames() {
        List<String> priceRangeNames = new ArrayList<>();
        for (Filter.FilterInFilter price_range :
                filters.price_range_filters) {
            priceRangeNames.add(price_range.filter_text);
        }
        return priceRangeNames;
    }

    public class Filter {
        public List<FilterInFilter> category_filters;
        public List<FilterInFilter> other_filters;
        public List<FilterInFilter> price_range_filters;

        public class FilterInFilter {
            public String filter_name;
            public String filter_text;
            public String filter_value;
        }
    }
}
