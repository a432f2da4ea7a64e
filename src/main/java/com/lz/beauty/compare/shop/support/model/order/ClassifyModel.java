/*
 * Holds second-level shop categories, each with a name, logo, entity id and page id, all kept as
 * strings and exposed as one list through the getter and setter.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 二级店铺分类
 */
public class ClassifyModel {
    private List<Classify> addObj;

    public class Classify {
        public String category_name;
        public String logo;
        public String entity_id;
        public String app_page_id;
    }

    public List<Classify> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<Classify> addObj) {
        this.addObj = addObj;
    }
}
