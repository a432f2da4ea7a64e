/*
 * Holds spec choices for one product: the currently matched sku with its price and image, and a
 * list of named specs, each with options flagged as available and selected. All the nested types
 * are Serializable non-static inner classes, so serializing any of them also writes its enclosing
 * object.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 规格选项
 */
public class SpecificationModel implements Serializable {
    private ProductSku product_sku;
    private List<Specs> specs;

    public class ProductSku implements Serializable {
        /**
         * Product_sku_id is an int here while other models keep sku ids as strings, so a
         * comparison across models needs a conversion.
         */
        public int product_sku_id;
        public String price;
        public String image_url;
    }

    public class Specs implements Serializable {
        public String name;
        public List<Option> options;

        public class Option implements Serializable {
            public int option_id;
            public String name;
            /**
             * Available and selected are separate flags, so an option can be selected without
             * being available.
             */
            public boolean available;
            public boolean selected;
        }
    }

    public ProductSku getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(ProductSku product_sku) {
        this.product_sku = product_sku;
    }

    public List<Specs> getSpecs() {
        return specs;
    }

    public void setSpecs(List<Specs> specs) {
        this.specs = specs;
    }
}
